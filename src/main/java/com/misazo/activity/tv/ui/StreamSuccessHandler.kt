/*
 * Passes possibly null stream metadata straight to the detail activity's stream success method.
 */
package com.misazo.activity.tv.ui

import com.misazo.activity.api.model.StreamMeta

internal class StreamSuccessHandler(val activity: TVDetailActivity) : (StreamMeta?) -> Unit {
    override fun invoke(meta: StreamMeta?) {
        activity.onGetStreamSuccess(meta)
    }
}
