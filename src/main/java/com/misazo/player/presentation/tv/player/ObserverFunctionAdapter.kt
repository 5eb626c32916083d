/*
 * Wraps a lambda as an Observer that forwards every onChanged value to it. Through
 * FunctionAdapter, equality and the hash code rest on the wrapped function, so two adapters around
 * the same lambda compare equal.
 */
package com.misazo.player.presentation.tv.player

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
