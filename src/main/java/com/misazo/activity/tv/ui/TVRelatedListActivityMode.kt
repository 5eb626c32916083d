/*
 * Two mode values: a related listing or an episode list.
 */
package com.misazo.activity.tv.ui

enum class TVRelatedListActivityMode {
    ModeRelated, ModeEpisodeList
}
