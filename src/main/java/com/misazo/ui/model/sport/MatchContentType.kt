package com.misazo.ui.model.sport

/** Whether a match's content is live now or still to come, with the name the API uses. */
enum class MatchContentType(val nameValue: String) {
    LIVE("live"),
    UPCOMING("upcoming")
}
