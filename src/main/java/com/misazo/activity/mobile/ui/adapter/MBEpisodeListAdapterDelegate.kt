/*
 * Callback the episode adapter invokes when an available episode is tapped.
 */
package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.EpisodeElement

interface MBEpisodeListAdapterDelegate {
    fun onEpisodeSelect(episodeElement : EpisodeElement)
}
