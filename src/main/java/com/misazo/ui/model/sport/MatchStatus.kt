package com.misazo.ui.model.sport

/** A match's status, as the API names it in lower case. */
enum class MatchStatus {
    UPCOMING, LIVE, COMPLETED, POSTPONED, CANCELLED, SUSPENDED;

    companion object {
        /** The status of that name, ignoring case; null for one the app does not know. */
        fun getMatchStatus(value: String): MatchStatus? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
