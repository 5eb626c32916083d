/*
 * Skeleton placeholders for the sport home screen while it loads, held as composable lambdas for
 * lazy list items and card bodies. The item lambdas take the lazy list's Int index but never read
 * it, so every placeholder item draws the same. One item lambda passes a card-body lambda as a
 * Card's content.
 */
package com.misazo.sport.presentation.mobile.component.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.misazo.ui.compose.component.skeletonloading.SkeletonLoadingBox
import com.misazo.ui.compose.component.skeletonloading.TextSkeletonLoading
import com.misazo.ui.compose.theme.MonomaxTextStyle

/**
 * Each lambda is stored once as a val on this object, so callers reuse the same instance instead
 * of building a new lambda.
 */
internal object `ComposableSingletons$SportHomeLoadingKt` {
    // Card content: placeholder image box
    internal val `lambda$-560722405`: @Composable ColumnScope.() -> Unit = {
        SkeletonLoadingBox(
            modifier = Modifier
                .width(270.dp)
                .height(152.dp),
        )
    }

    /**
     * A 270dp-wide card with 4dp rounded corners whose height wraps its content, which is the
     * 152dp image box from `lambda$-560722405`.
     */
    internal val `lambda$-879307827`: @Composable LazyItemScope.(Int) -> Unit = {
        Card(
            modifier = Modifier
                .width(270.dp)
                .wrapContentHeight(),
            shape = RoundedCornerShape(4.dp),
            content = `lambda$-560722405`,
        )
    }

    // Circular avatar with a caption line below it
    internal val `lambda$470427417`: @Composable LazyItemScope.(Int) -> Unit = {
        Column {
            // The 72dp size is set before clip, so the clip cuts that square into a 72dp circle.
            SkeletonLoadingBox(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape),
            )
            // It has the same 72dp width as the avatar, so the caption lines up under it, with a
            // 4dp gap above.
            TextSkeletonLoading(
                modifier = Modifier
                    .width(72.dp)
                    .padding(
                        top = 4.dp,
                    ),
                textStyle = MonomaxTextStyle.h6Bold,
            )
        }
    }

    // Card content: image box followed by three text lines
    internal val `lambda$-454899071`: @Composable ColumnScope.() -> Unit = {
        Column {
            // It fills whatever width the card gives it, at the same 152dp height as the other
            // card's image box.
            SkeletonLoadingBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(152.dp),
            )
            Column(
                modifier = Modifier
                    .padding(8.dp),
            ) {
                // The fractions apply after the 8dp padding. A 270dp column leaves 254dp, so this
                // line is about 63.5dp and the 0.55 line is about 139.7dp.
                TextSkeletonLoading(
                    modifier = Modifier
                        .fillMaxWidth(0.25f),
                    textStyle = MonomaxTextStyle.h6Bold,
                )
                TextSkeletonLoading(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 2.dp,
                        ),
                    textStyle = MonomaxTextStyle.h6Bold,
                )
                TextSkeletonLoading(
                    modifier = Modifier
                        .fillMaxWidth(0.55f)
                        .padding(
                            top = 2.dp,
                        ),
                    textStyle = MonomaxTextStyle.h6Bold,
                )
            }
        }
    }

    /**
     * This delegates to SportHomeListItemLoadingView with no arguments.
     */
    internal val `lambda$465063669`: @Composable LazyItemScope.(Int) -> Unit = {
        SportHomeListItemLoadingView()
    }
}
