/*
 * Adapts the local data source to the repository contract, turning null strings into empty ones
 * and deriving the bearer header and login state from the access token.
 */
package com.misazo.data.config.data

class DataConfigRepositoryImpl(private val localDataSource: DataConfigLocalDataSource): DataConfigRepository {
  override fun getAppLanguage(): String {
    return localDataSource.getAppLanguage() ?: ""
  }

  override fun getUserAgent(): String {
    return localDataSource.getUserAgent() ?: ""
  }

  override fun getAuthorization(): String {
    // With no token this yields "Bearer " with a trailing space.
    return "Bearer ${localDataSource.getAccessToken() ?: ""}"
  }

  override fun getAccessToken(): String {
    return localDataSource.getAccessToken() ?: ""
  }

  override fun getSelectedSubProfileId(): Int? {
    return localDataSource.getSelectedSubProfileId()
  }

  override fun clearConfigCached() {
    localDataSource.reset()
  }

  override fun isLogin(): Boolean {
    // True only when the token is both non-null and non-empty.
    return !(localDataSource.getAccessToken().isNullOrEmpty())
  }

  override fun getSelectedCompetitionsByProfile(): Map<String, Set<String>> {
    return localDataSource.getSelectedCompetitionsByProfile()
  }

  override fun savePersistence() {
    return localDataSource.savePersistence()
  }
}
