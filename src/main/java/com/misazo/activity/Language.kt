package com.misazo.activity

/** The audio language codes the player offers: the Thai dub and the original soundtrack. */
object Language {
    const val thai = "th"
    const val soundTrack = "soundtrack"
}
