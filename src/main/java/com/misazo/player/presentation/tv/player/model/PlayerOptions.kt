package com.misazo.player.presentation.tv.player.model

import java.io.Serializable

/** What the TV player shows of a live channel: its title, description and whether its logo shows. */
data class PlayerOptions(
    val title: String,
    val description: String,
    val isDisplayLogo: Boolean
) : Serializable
