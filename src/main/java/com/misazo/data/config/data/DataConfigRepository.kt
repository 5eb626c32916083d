/*
 * Declares the session accessors CommonConfig forwards to: strings come back non-null, the
 * sub-profile id may be null.
 */
package com.misazo.data.config.data

interface DataConfigRepository {
  fun getAccessToken(): String
  fun getSelectedSubProfileId(): Int?
  fun getAuthorization(): String
  fun getUserAgent(): String
  fun getAppLanguage(): String
  fun isLogin(): Boolean
  fun getSelectedCompetitionsByProfile(): Map<String, Set<String>>

  fun savePersistence()
  fun clearConfigCached()
}
