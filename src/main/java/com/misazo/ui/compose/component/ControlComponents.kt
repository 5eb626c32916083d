package com.misazo.ui.compose.component

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import com.misazo.ui.compose.theme.MonomaxColor

/** The player's loading indicator, shown where the play button stands while the stream loads. */
@Composable
fun GeometricProgressComposeView(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = MonomaxColor.primary)
}

/** A slider standing upright: the lowest value at the bottom. */
@Composable
fun VerticalSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
) {
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .graphicsLayer { rotationZ = 270f }
            .layout { measurable, constraints ->
                // Measured lying down with the width and height swapped, then turned upright.
                val placeable = measurable.measure(
                    Constraints(constraints.minHeight, constraints.maxHeight, constraints.minWidth, constraints.maxWidth)
                )
                layout(placeable.height, placeable.width) {
                    placeable.place((placeable.height - placeable.width) / 2, (placeable.width - placeable.height) / 2)
                }
            },
        valueRange = valueRange,
        colors = SliderDefaults.colors(thumbColor = MonomaxColor.onPrimary, activeTrackColor = MonomaxColor.primary),
    )
}
