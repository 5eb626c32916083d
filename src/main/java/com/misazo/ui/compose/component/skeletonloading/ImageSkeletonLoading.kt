package com.misazo.ui.compose.component.skeletonloading

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** The placeholder of an image still loading: a rounded shimmering box of the modifier's size. */
@Composable
fun ImageSkeletonLoading(modifier: Modifier = Modifier) {
    SkeletonLoadingBox(modifier = modifier.clip(RoundedCornerShape(4.dp)))
}
