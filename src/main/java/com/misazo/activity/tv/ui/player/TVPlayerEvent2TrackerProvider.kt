/*
 * Supplies an Event2Tracker lazily. Each invoke asks the Koin scope tied to the given component
 * for one, passing the optional qualifier and parameter factory through unchanged.
 */
package com.misazo.activity.tv.ui.player

import android.content.ComponentCallbacks

import com.misazo.data.eventtracker.Event2Tracker

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class TVPlayerEvent2TrackerProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<Event2Tracker> {
    override fun invoke(): Event2Tracker = callbacks.getKoinScope().get<Event2Tracker>(Event2Tracker::class, qualifier, parameters)
}
