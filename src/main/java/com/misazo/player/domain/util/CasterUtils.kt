package com.misazo.player.domain.util

import android.content.Context
import com.misazo.activity.util.Utils

object CasterUtils {
    /** Casting goes through Google Play services, so a device without them gets no cast button. */
    fun checkToCanCast(context: Context): Boolean = Utils.isGooglePlayServicesAvailable(context)
}
