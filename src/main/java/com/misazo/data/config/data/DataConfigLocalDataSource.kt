/*
 * Declares local reads of session values and per-profile competition selections, plus reset and
 * persist calls.
 */
package com.misazo.data.config.data

interface DataConfigLocalDataSource {
  fun getAccessToken(): String?
  fun getSelectedSubProfileId(): Int?
  fun getUserAgent(): String?
  fun getAppLanguage(): String?
  fun getSelectedCompetitionsByProfile(): Map<String, Set<String>>
  fun reset()
  fun savePersistence()
}
