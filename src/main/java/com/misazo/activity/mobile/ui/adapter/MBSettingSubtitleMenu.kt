/*
 * Subtitle setting rows with fixed row indices 0 to 4.
 */
package com.misazo.activity.mobile.ui.adapter

enum class MBSettingSubtitleMenu(val position: Int) {
    Text(0),
    Background(1),
    Window(2),
    FontSize(3),
    TextEdgeStyle(4)
}
