package com.misazo.ui.compose.component.error

import com.misazo.ui.R

/** What MBErrorView shows: an image, a title and a description (its defaults when null) and the button's text. */
data class ErrorDisplayModel(
    val image: Int = R.drawable.baseline_error_24,
    val title: String? = null,
    val description: String? = null,
    val buttonText: String = ""
)
