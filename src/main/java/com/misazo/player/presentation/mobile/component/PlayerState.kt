/*
 * Closed set of UI playback states; Error carries a code, -1 by default, and a message.
 */
package com.misazo.player.presentation.mobile.component

sealed class PlayerState {
    data object Ready: PlayerState()
    data object Loading: PlayerState()
    data object End: PlayerState()
    data class Error(val errorCode: Int = -1, val message: String = "") : PlayerState()
}
