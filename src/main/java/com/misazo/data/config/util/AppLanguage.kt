/*
 * Resolves the app language from a stored user choice, falling back to the default locale when
 * that choice is Auto. getISO2AppLanguage turns the language into a language list string and
 * caches the code, which getDeviceLanguage returns. setupLocale applies the chosen locale to a
 * Context's configuration.
 */
package com.misazo.data.config.util

import android.content.Context
import com.misazo.activity.util.AppLanguageElement
import android.content.res.Configuration
import java.util.Locale
import timber.log.Timber

object AppLanguage {

    private var currentDeviceLanguage: String? = null

    fun getISO2AppLanguage(context: Context): String {
        val iso2 = getAppLanguageConfig(context).let {
            if(it == AppLanguageElement.Auto) {
                Locale.getDefault().language
            } else {
                it.code
            }
        }
        Timber.d("App language $iso2")
        currentDeviceLanguage = iso2
        // Thai, English, mmr and my keep their code with English appended. The match ignores case,
        // but the code is returned as stored, so "th" gives "th,en". Any other code, such as "fr",
        // collapses to "en".
        return when {
            iso2.equals("th", true) -> {
                iso2 + ",en"
            }
            iso2.equals("en", true) || iso2.equals("mmr", true) || iso2.equals("my", true) -> {
                iso2 + ",en"
            }
            else -> {
                "en"
            }
        }
    }

    fun getAppLanguageConfig(context: Context): AppLanguageElement {
        // An unset key reads as 0, which is passed to getByKey like any stored value. Auto is used
        // only when this chain yields null.
        return context.getSharedPreferences("!!Config", Context.MODE_PRIVATE)?.let { pref ->
            // get user set
            val code = pref.getInt("AppLanguageSelectedLanguageElement", 0)
            AppLanguageElement.getByKey(code)
        } ?: AppLanguageElement.Auto
    }

    /**
     * Renames the getter on the JVM, because its default name would clash with the
     * getDeviceLanguage function.
     */
    @get:JvmName("deviceLanguageValue")
    val deviceLanguage: String get() = getDeviceLanguage()

    fun getDeviceLanguage(): String {
        // Until getISO2AppLanguage has run once, this reads the default locale on every call.
        return currentDeviceLanguage ?: Locale.getDefault().language
    }

    fun setupLocale(context: Context): Context {
        val localeLang = getAppLanguageConfig(context)
        val newLocale = Locale(localeLang.code)
        // take the current configuration of the context
        val config: Configuration = context.resources.configuration
        // set the locale to the configuration
        if(localeLang != AppLanguageElement.Auto) {
            config.setLocale(newLocale)
        } else {
            config.setLocale(Locale.getDefault())
        }

        // return the updated context with the new configuration
        return context.createConfigurationContext(config)
    }
}
