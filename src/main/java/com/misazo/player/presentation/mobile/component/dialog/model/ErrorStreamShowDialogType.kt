/*
 * Lists the license-denial messages that get a dialog, with a lookup from a raw response message.
 */
package com.misazo.player.presentation.mobile.component.dialog.model

enum class ErrorStreamShowDialogType(val errorMessage:String = "") {
    LIMIT_EXCEEDED(errorMessage = "License denied. Concurrency limit exceeded."),
    ACCOUNT_SUSPENDED(errorMessage = "License denied. The user has been blocked from receiving licenses.");

    companion object {
        /**
         * Needs an exact, case-sensitive match; any other string gives null.
         */
        fun getStreamError(responseMessage: String): ErrorStreamShowDialogType? {
            return entries.findLast { it.errorMessage == responseMessage}
        }
    }
}
