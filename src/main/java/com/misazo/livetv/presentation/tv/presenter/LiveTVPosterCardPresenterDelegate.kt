/*
 * Callback the poster presenter invokes with the clicked card's channel.
 */
package com.misazo.livetv.presentation.tv.presenter

import com.misazo.livetv.domain.model.LiveTVHomeUiModel

interface LiveTVPosterCardPresenterDelegate {
    fun onClicked(homeChannel: LiveTVHomeUiModel?)
}
