package com.misazo.ui.compose.component.sport.home.model

/** How a section of sport items is laid out: matches or videos. */
enum class SportLayoutType {
    MATCH, VOD;

    companion object {
        /** The layout of that name, ignoring case; null for one the app does not lay out. */
        fun fromString(value: String): SportLayoutType? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
