/*
 * Two screen modes, each tied to the int code carried in the intent's mode extra.
 */
package com.misazo.activity.mobile.ui.activity

enum class MBOriginGenreHomeActivityMode(val value: Int) {
    OriginMode(0), GenreMode(1)
}
