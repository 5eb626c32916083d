package com.misazo.activity.mobile.ui.fragment

import androidx.fragment.app.Fragment

/**
 * The main screen's sport tab. MBMainActivity creates it but shows it in no tab yet, so it has
 * no view of its own until the sport module's home screen comes into the build.
 */
class MBSportFragment : Fragment()
