package com.misazo.activity.mobile.ui.fragment

/** Which feed a home tab shows. */
enum class MBHomeFragmentMode {
    MBHomeFragmentModeHome,
    MBHomeFragmentModeMovie,
    MBHomeFragmentModeSeries
}
