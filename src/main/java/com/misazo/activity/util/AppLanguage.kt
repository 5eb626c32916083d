/*
 * Switches the app's resource locale and reports the language code list for the current choice.
 * setApplicationLocale writes the resolved language into Config, and getISO2AppLanguage reads it
 * from there when the selection is Auto.
 */
package com.misazo.activity.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

import com.misazo.activity.Config

import timber.log.Timber

object AppLanguage {
    /** Puts the app's resources in the chosen language; Auto follows the device. */
    fun setApplicationLocale(context: Context, language: AppLanguageElement) {
        // Auto takes the device's first system locale, while any other element builds a Locale
        // from its code.
        val locale = if (language == AppLanguageElement.Auto) Resources.getSystem().configuration.locales[0] else Locale(language.code)
        Locale.setDefault(locale)
        // Both the given context's resources and the application context's resources are updated,
        // so strings loaded through either one follow the new locale.
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        Config.getInstance(context).currentLanguage = locale.language
    }

    /**
     * Returns the chosen code plus ",en" for th, en, mmr or my, and plain "en" for any other code;
     * for example "th" gives "th,en" and "ja" gives "en".
     */
    fun getISO2AppLanguage(): String {
        val selectedLanguage = if (Config.instanceRef.selectedLanguageElement == AppLanguageElement.Auto)
            Config.instanceRef.currentLanguage
        else
            Config.instanceRef.selectedLanguageElement.code
        Timber.d("App language : $selectedLanguage")
        return if(selectedLanguage.equals("th", ignoreCase = true)) {
            "$selectedLanguage,en"
        } else if (selectedLanguage.equals("en", ignoreCase = true) || selectedLanguage.equals("mmr", ignoreCase = true) || selectedLanguage.equals("my", ignoreCase = true)) {
            "$selectedLanguage,en"
        } else {
            return "en"
        }
    }
}
