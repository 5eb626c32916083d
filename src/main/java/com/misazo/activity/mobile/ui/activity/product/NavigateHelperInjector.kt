/*
 * Supplies a NavigateHelper on demand by resolving it from the Koin scope of an Android component,
 * with an optional qualifier and parameter factory.
 */
package com.misazo.activity.mobile.ui.activity.product

import android.content.ComponentCallbacks
import com.misazo.ui.util.NavigateHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * As a Function0, an instance can back a lazy property or any other no-argument supplier.
 */
class NavigateHelperInjector(private val callbacks: ComponentCallbacks,
                      private val qualifier: Qualifier?,
                      private val function: (() -> ParametersHolder)?) : Function0<NavigateHelper> {

    /**
     * Every call repeats the Koin lookup, so instance sharing follows the Koin definition, and the
     * call throws when no definition matches.
     */
    override fun invoke(): NavigateHelper = callbacks.getKoinScope().get(qualifier = qualifier, parameters = function)
}
