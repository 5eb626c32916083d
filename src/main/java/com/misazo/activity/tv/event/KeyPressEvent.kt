package com.misazo.activity.tv.event

// A data class to encapsulate the key press event
data class KeyPressEvent(val keyCode: Int)
