/*
 * Supplies an Event2Tracker on demand by resolving it from the Koin scope of an Android component,
 * using an optional qualifier and parameter factory.
 */
package com.misazo.activity.mobile.ui.activity.product

import android.content.ComponentCallbacks
import com.misazo.data.eventtracker.Event2Tracker
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Because it implements Function0, an instance can be handed to a lazy initializer or to anything
 * else that expects a no-argument supplier.
 */
class EventTrackerInjector(private val callbacks: ComponentCallbacks,
                      private val qualifier: Qualifier?,
                      private val function: (() -> ParametersHolder)?) : Function0<Event2Tracker> {

    /**
     * Each call does a new Koin lookup, so whether it returns a shared or a fresh instance depends
     * on how Event2Tracker is declared; the call throws if no definition matches.
     */
    override fun invoke(): Event2Tracker = callbacks.getKoinScope().get(qualifier = qualifier, parameters = function)
}
