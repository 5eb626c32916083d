/*
 * Selects the episode adapter's cell layout; any value except Vertical inflates the select layout.
 */
package com.misazo.activity.mobile.ui.adapter

enum class MBEpisodeListAdapterMode {
    Vertical,
    Horizontal
}
