package com.misazo.activity.util

enum class AppLanguageElement(var key :Int, var language : String, var code : String) {
  /**
   * Auto has an empty code; callers use the device locale instead.
   */
  Auto(0, "Auto", ""),
  Thai(1, "ไทย", "th"),
  English(2, "English", "en");

  companion object {
    /** The element stored under this key; Auto for an unknown one. */
    fun getByKey(key: Int): AppLanguageElement = values().firstOrNull { it.key == key } ?: Auto
  }
}
