/*
 * Sorts a stream failure into no error, a full-screen error or a dialog error.
 */
package com.misazo.player.presentation.mobile.component.dialog.model

sealed class StreamErrorType {
    data object None : StreamErrorType()

    data class Screen(val errorCode: Int, val errorMessage: String) : StreamErrorType()
    data class Dialog(val errorMessage: String) : StreamErrorType()

    companion object {
        fun getStreamError(responseCode: Int, responseMessage: String): StreamErrorType {
            // For example, the concurrency-limit message yields Dialog with that same text,
            // whatever the response code.
            ErrorStreamShowDialogType.getStreamError(responseMessage)?.run {
                return mapToStreamErrorType()
            }

            // Any unmatched message, including an empty one, keeps both its code and text here.
            return Screen(responseCode, responseMessage)
        }

        fun ErrorStreamShowDialogType.mapToStreamErrorType(): Dialog {
            return Dialog(this.errorMessage)
        }
    }
}
