/*
 * Supplies the Google Cast framework with options naming a receiver application id and no extra
 * session providers.
 */
package com.misazo.activity.mobile.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * Provides Google Cast options.
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder().setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID").build()
    }

    override fun getAdditionalSessionProviders(p0: Context): MutableList<SessionProvider>? {
        // Returning null adds no session providers beyond the framework's own.
        return null
    }
}
