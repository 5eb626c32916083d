/*
 * Makes ExoPlayer use one text renderer with legacy decoding enabled in place of the default text
 * renderers. Because super is not called, no other text renderer is added and
 * extensionRendererMode is ignored.
 */
package com.misazo.activity.tv.ui.player

import android.content.Context
import android.os.Looper

import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer

import java.util.ArrayList

class TVPlayerRenderersFactory(context: Context): DefaultRenderersFactory(context) {
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        val renderer = TextRenderer(output, outputLooper)
        renderer.experimentalSetLegacyDecodingEnabled(true)
        out.add(renderer)
    }
}
