/*
 * Reads session values from the private "!!Config" SharedPreferences file or derives them from the
 * device, and caches each in a field after the first successful read. String caches count empty as
 * unset, so a missing token is looked up again on every call. The competitions map is one mutable
 * object shared with callers: it is filled from stored JSON once, edited in place, and written
 * back by savePersistence. reset() only empties the in-memory caches and leaves stored preferences
 * untouched.
 */
package com.misazo.data.config.data

import android.content.Context
import android.os.Build
import com.misazo.data.config.util.AppLanguage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

class DataConfigLocalDataSourceImpl(private val context: Context): DataConfigLocalDataSource {

  companion object {
    const val CONFIG_TAG = "!!Config"
    private const val ACCESS_TOKEN_KEY = "access_token"
    private const val SELECTED_SUB_PROFILE_ID_KEY = "kSelectedSubProfileID"
    private const val SELECTED_COMPETITIONS_BY_PROFILE_KEY = "kSelectedCompetitionsByProfile"
  }

  private var mAccessToken: String? = null
  override fun getAccessToken(): String? {
    if (mAccessToken.isNullOrEmpty()) {
      val sharedPreferences = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
      mAccessToken = sharedPreferences?.getString(ACCESS_TOKEN_KEY, null)
    }
    Timber.d("DataInstanceLocalDataSource => accessToken ${if (mAccessToken.isNullOrEmpty()) "empty" else "present"}")
    return mAccessToken
  }

  private var mSelectedSubProfileId: Int? = null
  override fun getSelectedSubProfileId(): Int? {
    // A cached non-zero id is kept until reset; a stored 0 leaves the field null, so the
    // preferences are read again on the next call.
    if (mSelectedSubProfileId == null) {
      val sharedPreferences = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
      mSelectedSubProfileId = sharedPreferences?.getInt(SELECTED_SUB_PROFILE_ID_KEY, 0)
      // A stored 0 means no sub-profile is selected
      if (mSelectedSubProfileId == 0) mSelectedSubProfileId = null
    }
    Timber.d("DataInstanceLocalDataSource => selectedSubProfileId $mSelectedSubProfileId")
    return mSelectedSubProfileId
  }

  private var mUserAgent: String? = null
  override fun getUserAgent(): String? {
    if (mUserAgent.isNullOrEmpty()) {
      val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
      val systemUA = "${Build.MANUFACTURER} ${Build.MODEL}"
      val appName = "StreamApp"
      val osVersion = "${Build.VERSION.RELEASE}"
      // Gives, for example, StreamApp/<versionName> (<manufacturer> <model>,Android <release>)
      // from build and package values.
      mUserAgent = "$appName/$appVersion ($systemUA,Android $osVersion)"
    }
    Timber.d("DataInstanceLocalDataSource => UserAgent $mUserAgent")
    return mUserAgent
  }

  private var mAppLanguage: String? = null
  override fun getAppLanguage(): String? {
    if (mAppLanguage.isNullOrEmpty()) mAppLanguage = AppLanguage.getISO2AppLanguage(context)
    Timber.d("DataInstanceLocalDataSource => Language $mAppLanguage")
    return mAppLanguage
  }

  private var mSelectedCompetitionsByProfile = mutableMapOf<String, Set<String>>()
  private var mSelectedCompetitionsLoaded = false
  override fun getSelectedCompetitionsByProfile(): Map<String, Set<String>> {
    // The preferences are opened on every call, even once the map has been loaded.
    val sharedPreferences = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
    val json =
      sharedPreferences?.getString(SELECTED_COMPETITIONS_BY_PROFILE_KEY, null)
    // Stored JSON is loaded into the in-memory map on the first call only. Later calls return the
    // in-memory content, including edits not yet saved.
    if (json != null && !mSelectedCompetitionsLoaded) {
      val type = object : TypeToken<Map<String, Set<String>>>() {}.type
      mSelectedCompetitionsByProfile.clear()
      // Clearing and refilling keeps the same map object, so references that callers already hold
      // stay valid.
      mSelectedCompetitionsByProfile.putAll(Gson().fromJson(json, type))
      mSelectedCompetitionsLoaded = true
    }
    Timber.d("DataInstanceLocalDataSource => selectedCompetitionsByProfile $mSelectedCompetitionsByProfile")
    return mSelectedCompetitionsByProfile
  }

  override fun savePersistence() {
    val sharedPreferences = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()
    editor.putString(SELECTED_COMPETITIONS_BY_PROFILE_KEY, Gson().toJson(mSelectedCompetitionsByProfile))
    // apply() updates the in-memory preferences at once and writes to disk in the background.
    editor.apply()
  }

  override fun reset() {
    mAccessToken = null
    mUserAgent = null
    mAppLanguage = null
    mSelectedSubProfileId = null
    // Only the entry keyed "0" is dropped; other profiles' selections and the loaded flag stay, so
    // stored JSON is not reloaded on the next read.
    mSelectedCompetitionsByProfile.remove("0")
  }
}
