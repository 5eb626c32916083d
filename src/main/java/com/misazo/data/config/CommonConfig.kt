/*
 * Gathers build constants, HTTP header names and session values for the app in one object. Session
 * reads are computed properties and functions that forward on each call to a DataConfigRepository
 * that Koin injects lazily on first use, so nothing here caches; caching happens in the local data
 * source beneath it. Competition selections are edited in place on the returned map and only reach
 * storage when savePersistence is called afterwards.
 */
package com.misazo.data.config

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.misazo.data.config.data.DataConfigRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object CommonConfig: KoinComponent {
  const val BUILD_FLAVOR = "production"
  const val IS_DEV_ENV = false
  const val BASE_URL = "https://www.streamapp.example/api/v2/"
  const val UNLEASH_API_URL = "https://unleash.cdn.example/api/frontend"
  const val UNLEASH_CLIENT_KEY = "*:production.UNLEASH_CLIENT_KEY_PLACEHOLDER"

  const val ACCEPT_NAME = "Accept"
  const val AUTHORIZATION = "Authorization"
  const val USER_AGENT = "User-Agent"
  const val ACCEPT_LANGUAGE = "Accept-Language"
  const val SUBPROFILE = "X-Monomax-Subprofile"

  const val APPLICATION_JSON = "application/json"
  val MUX_DATA_ENV_KEY = "MUX_DATA_ENV_KEY_PLACEHOLDER"

  // region CommonConfigDataSource
  private val dataConfig: DataConfigRepository by inject()

  val accessToken get() = dataConfig.getAccessToken()

  /**
   * A missing selection comes back as 0, since the data source turns a stored 0 into null and this
   * maps it back.
   */
  val selectedSubProfileId get() = dataConfig.getSelectedSubProfileId() ?: 0

  fun getAuthorization() = dataConfig.getAuthorization()

  fun getUserAgent() = dataConfig.getUserAgent()

  fun getAppLanguage() = dataConfig.getAppLanguage()

  fun isLogin() = dataConfig.isLogin()

  fun clearConfigCached() = dataConfig.clearConfigCached()
    // endregion

  fun getAppVersionName(context: Context): String {
    // Falls back to an empty string when the package is not found or has no version name.
    return try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
      packageInfo.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      ""
    }
  }

  fun getApplicationName(context: Context): String {
    val packageManager: PackageManager = context.packageManager
    val applicationInfo: ApplicationInfo = context.applicationInfo
    return packageManager.getApplicationLabel(applicationInfo).toString()
  }

  /** The stored map itself, which callers change in place and then savePersistence() writes. */
  @Suppress("UNCHECKED_CAST")
  val selectedCompetitionsByProfile get() = dataConfig.getSelectedCompetitionsByProfile() as MutableMap<String, MutableSet<String>>
  fun savePersistence() = dataConfig.savePersistence()
}
