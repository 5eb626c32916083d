/*
 * Callback that receives the episode chosen from an episode card.
 */
package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.EpisodeElement

interface EpisodePresenterDelegate {
    fun onEpisodeSelect(episodeElement: EpisodeElement)
}
