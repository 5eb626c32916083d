package com.misazo.activity.util

import com.misazo.activity.Config

import timber.log.Timber

object AppLanguage {
    fun getISO2AppLanguage(): String {
        // Auto uses the current language; otherwise the user's chosen element's code is used.
        val selectedLanguage = if (Config.instanceRef.selectedLanguageElement == AppLanguageElement.Auto)
            Config.instanceRef.currentLanguage
        else
            Config.instanceRef.selectedLanguageElement.code
        Timber.d("App language : $selectedLanguage")
        // Returns a comma-separated list with "en" as fallback, e.g. "th" -> "th,en". Case is kept
        // ("TH" -> "TH,en"). Any other code gives just "en".
        return if(selectedLanguage.equals("th", ignoreCase = true)) {
            "$selectedLanguage,en"
        } else if (selectedLanguage.equals("en", ignoreCase = true) || selectedLanguage.equals("mmr", ignoreCase = true) || selectedLanguage.equals("my", ignoreCase = true)) {
            "$selectedLanguage,en"
        } else {
            return "en"
        }
    }
}
