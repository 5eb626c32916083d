/*
 * Each invoke resolves TVMonomaxPlayerViewModel through Koin, keyed to the activity's
 * ViewModelStore, so repeated calls and configuration changes reuse the stored instance. Creation
 * extras come from extrasProducer when one is given, or otherwise from the activity's defaults.
 * The qualifier and parameters pass through to the Koin definition, which is looked up in the
 * activity's own Koin scope.
 */
package com.misazo.player.presentation.tv.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class TVMonomaxPlayerViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<TVMonomaxPlayerViewModel> {
    @OptIn(KoinInternalApi::class)
    override operator fun invoke(): TVMonomaxPlayerViewModel =
        resolveViewModel(
            vmClass = TVMonomaxPlayerViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = activity.getKoinScope(),
            parameters = parameters
        )
}
