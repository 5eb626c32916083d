/*
 * Each invoke resolves a NavigateHelper from the component's Koin scope with the optional
 * qualifier and parameters; as a Function0, it can back a lazy delegate.
 */
package com.misazo.player.presentation.tv.player

import android.content.ComponentCallbacks
import com.misazo.ui.util.NavigateHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class NavigateHelperProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<NavigateHelper> {
    override operator fun invoke(): NavigateHelper =
        callbacks.getKoinScope().get(qualifier, parameters)
}
