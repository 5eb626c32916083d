/*
 * Draws shimmering skeleton placeholders for loading states. The modifier extension animates an
 * offset forever and uses it to paint a moving gradient band over the whole bounds. The box
 * overloads paint a solid background first and then apply that modifier, so the band is drawn on
 * top of the colour. The text placeholder puts such a box inside a rounded card, with an empty
 * one-line text that sets its height.
 */
package com.misazo.ui.compose.component.skeletonloading

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun Modifier.skeletonLoading(durationMillis: Int = 1000): Modifier {
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // The value runs linearly from 0 to 800 over each durationMillis and then jumps back to 0.
    // With the default 1000 ms, the band moves 0.8 px per ms.
    val translateAnimation = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 800f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = ""
    )

    // Shimmer gradient drawn behind the content, moving with the animated offset
    return drawBehind {
        // The start and end share a y value, so the gradient runs horizontally from x=v to
        // x=v+180. Its opaque peak is at v+90; at v=400 that puts it at x=490, and areas outside
        // the band stay at alpha 0.2.
        drawRect(
            brush = Brush.linearGradient(
                colors = listOf(
                    Color(0xFF363840).copy(alpha = 0.2f),
                    Color(0xFF363840).copy(alpha = 1.0f),
                    Color(0xFF363840).copy(alpha = 0.2f),
                ),
                start = Offset(translateAnimation.value, translateAnimation.value),
                end = Offset(translateAnimation.value + 180, translateAnimation.value)
            )
        )
    }
}

@Composable
fun SkeletonLoadingBox(
    modifier: Modifier,
    backgroundColor: Color = Color(0xFF26272D),
    content: @Composable BoxScope.() -> Unit,
) {
    // The background comes before skeletonLoading in the chain, so it draws first and the shimmer
    // lands on top of it.
    Box(
        modifier = modifier
            .background(backgroundColor)
            .skeletonLoading(),
        content = content
    )
}

@Composable
fun SkeletonLoadingBox(
    modifier: Modifier,
    backgroundColor: Color = Color(0xFF26272D),
) {
    Box(
        modifier = modifier
            .background(backgroundColor)
            .skeletonLoading()
    )
}


@Composable
fun TextSkeletonLoading(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0xFF26272D),
    textStyle: TextStyle = MonomaxTextStyle.h4Bold,
) {
    // The transparent container lets only the inner box's colours show, within the card's 4 dp
    // rounded shape.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
        )
    ) {
        SkeletonLoadingBox(modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)) {
            // The empty single-line text gives the box one line height of textStyle, while the
            // width comes from fillMaxWidth.
            Text(text = "", maxLines = 1, style = textStyle)
        }
    }
}
