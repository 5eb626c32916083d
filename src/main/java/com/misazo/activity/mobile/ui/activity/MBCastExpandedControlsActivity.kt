package com.misazo.activity.mobile.ui.activity

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/** The full-screen Cast controller the player opens while a video plays on a Cast device. */
class MBCastExpandedControlsActivity : ExpandedControllerActivity()
