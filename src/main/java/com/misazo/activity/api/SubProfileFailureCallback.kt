/*
 * Wraps a failure callback and replaces any incoming code and message with 0 and a fixed
 * sub-profile text.
 */
package com.misazo.activity.api

class SubProfileFailureCallback(private val failedCallback: (Int, String) -> Unit ) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        failedCallback(0, "Can't get sub profile")
    }

}
