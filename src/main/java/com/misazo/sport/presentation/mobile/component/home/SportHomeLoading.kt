/*
 * Draws placeholder skeletons for the sport home screen while its content loads.
 * SportHomeLoadingView stacks a top spacer, a banner row, a filter row and several horizontal card
 * lists. Each row helper lays out a given number of identical placeholders in a LazyRow, and each
 * card is built from the shared image and text skeleton components. The card's section heights
 * come from constants, so the skeleton keeps a fixed size whatever the count.
 */
package com.misazo.sport.presentation.mobile.component.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.misazo.sport.presentation.mobile.screen.home.TOP_BAR_SPACING
import com.misazo.ui.compose.component.skeletonloading.ImageSkeletonLoading
import com.misazo.ui.compose.component.skeletonloading.TextSkeletonLoading

@Composable
fun SportHomeBannerLoadingView(count: Int) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp, horizontal = 0.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // A count of 0 leaves the row empty, with only its 8dp vertical padding.
        items(count) {
            SportBannerLoadingView();
        }
    }
}

@Composable
fun SportHomeFilterLoadingView(count: Int) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp, horizontal = 0.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        items(count) {
            SportFilterLoadingView();
        }
    }
}

@Composable
fun SportHomeListItemLoadingView() {
    Card(
        modifier = Modifier.width(270.dp).wrapContentHeight(),
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF1A1B1F)
        ),
    ) {
        // The outer column has a fixed height, so the weighted footer row below receives whatever
        // height the sections above leave over.
        Column(modifier = Modifier.fillMaxWidth().height(SPORT_PERFORM_CARD_HEIGHT)) {
            // This block's height comes from SPORT_LOGO_IMAGE_HEIGHT and must fit both the image
            // skeleton and the text row inside it.
            Column(modifier = Modifier.fillMaxWidth().height(SPORT_LOGO_IMAGE_HEIGHT)) {
                ImageSkeletonLoading(
                    modifier = Modifier.fillMaxWidth().height(HOME_WHERE_IMAGE_HEIGHT)
                )
                Row(modifier = Modifier.fillMaxWidth().height(SPORT_CONTENT_WHERE_HEIGHT).padding(vertical = 4.dp, horizontal = 0.dp)) {
                    TextSkeletonLoading(
                        modifier = Modifier.width(SPORT_WHERE_WIDTH)
                    )
                }
            }
            Column(modifier = Modifier.fillMaxWidth().height(SPORT_WHO_TARGET_HEIGHT).padding(vertical = 4.dp, horizontal = 0.dp)) {
                TextSkeletonLoading(
                    modifier = Modifier.width(SPORT_WHO_TARGET_WIDTH)
                )
            }
            Column(modifier = Modifier.fillMaxWidth().height(SPORT_DESC_HEIGHT).padding(vertical = 4.dp, horizontal = 0.dp)) {
                TextSkeletonLoading(
                    modifier = Modifier.width(SPORT_WHO_TARGET_WIDTH)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().height(SPORT_IMAGE_HEIGHT).padding(vertical = 8.dp, horizontal = 0.dp), horizontalArrangement =
                    Arrangement.spacedBy(4.dp)
            ) {
                // Three fixed thumbnail placeholders spaced 4dp apart in a row of height
                // SPORT_IMAGE_HEIGHT.
                SportHomeImageLoadingView();
                SportHomeImageLoadingView();
                SportHomeImageLoadingView();
            }
            // weight(1f) works here because this row is a direct child of the fixed-height column.
            Row(
                modifier = Modifier.weight(1f)
                    .fillMaxWidth()
                    .padding(vertical = 8.dp, horizontal = 0.dp), horizontalArrangement =
                    Arrangement.spacedBy(4.dp)
            ) {
                ImageSkeletonLoading(
                    modifier = Modifier.width(20.dp).height(20.dp)
                )
                // The text skeleton takes the width left after the 20dp icon and the 4dp gap.
                Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
                    TextSkeletonLoading(
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

@Composable
fun SportHomeListLoadingView(count: Int = 0) {
    Column(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp)) {
        // Padding is applied after width, so the 254dp includes the 16dp insets on each side,
        // leaving a 222dp bar.
        TextSkeletonLoading(
            modifier = Modifier.width(254.dp).padding(horizontal = 16.dp, vertical = 0.dp),
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // With the default count of 0, only the title skeleton is shown and the row has no
            // cards.
            items(count) {
                SportHomeListItemLoadingView();
            }
        }

    }
}

@Composable
fun SportHomeContentListLoadingView(count: Int = 0) {
    Column(modifier = Modifier) {
        // The range 0..count includes count, so count = 4 builds five lists with 1, 2, 3, 4 and 5
        // cards, and count = 0 still builds one list with one card.
        for (i in 0..count) {
            SportHomeListLoadingView(i + 1)
        }
    }

}

@Composable
fun SportHomeLoadingView() {
    // Emits its children straight into the caller's layout, so how they stack depends on the
    // caller. The spacer reserves TOP_BAR_SPACING above the banners.
    Spacer(modifier = Modifier.height(TOP_BAR_SPACING))
    SportHomeBannerLoadingView(count = 3)
    SportHomeFilterLoadingView(count = 5)
    SportHomeContentListLoadingView(count = 4)
}
