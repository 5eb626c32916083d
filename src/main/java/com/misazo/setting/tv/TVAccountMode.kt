package com.misazo.setting.tv

/** Which of the account's packages a package list shows: the main packages or the add-ons. */
enum class TVAccountMode(private val mode: String) {
    Package("package"),
    AddonPackage("addon_package");

    fun getMode(): String = mode
}
