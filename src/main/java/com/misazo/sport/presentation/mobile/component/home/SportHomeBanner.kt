/*
 * Holds the sport home's banner row, together with the card dimensions and skeleton placeholders
 * used by its cards and loading states. SportHomeBanner lays fixed-size banner cards in a
 * horizontal lazy row and reports each tap with the banner's position, page and tracking data,
 * leaving navigation to the caller. The loading views draw skeleton boxes, and the banner
 * placeholder uses the same width and height as a banner card.
 */
package com.misazo.sport.presentation.mobile.component.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.misazo.sport.domain.model.SportHomeBannerItemUiModel
import com.misazo.ui.compose.component.DisplayImageComponent
import com.misazo.ui.compose.component.skeletonloading.ImageSkeletonLoading
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.misazo.ui.model.sport.Event2TrackDataModel

// The sizes of the sport home's cards and of their loading placeholders.
val SPORT_BANNER_WIDTH = 300.dp
/**
 * Together with the width this gives about 16:9, since 300 × 9 / 16 = 168.75, which is rounded to
 * 169.
 */
val SPORT_BANNER_HEIGHT = 169.dp
val SPORT_PERFORM_CARD_HEIGHT = 240.dp
val SPORT_LOGO_IMAGE_HEIGHT = 180.dp
val HOME_WHERE_IMAGE_HEIGHT = 120.dp
val SPORT_CONTENT_WHERE_HEIGHT = 28.dp
val SPORT_WHERE_WIDTH = 120.dp
val SPORT_WHO_TARGET_HEIGHT = 24.dp
val SPORT_WHO_TARGET_WIDTH = 200.dp
val SPORT_DESC_HEIGHT = 20.dp
val SPORT_IMAGE_HEIGHT = 20.dp

/** The banners across the top of the sport home; a tap reports the banner's place, the page it opens and its tracking data. */
@Composable
fun SportHomeBanner(
    items: List<SportHomeBannerItemUiModel>,
    onClick: (index: Int, page: String, trackData: Event2TrackDataModel?) -> Unit,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The index passed to onClick is the banner's position in items, counting from 0 at the
        // left.
        itemsIndexed(items) { index, item ->
            Box(modifier = Modifier.width(SPORT_BANNER_WIDTH).height(SPORT_BANNER_HEIGHT).clickable { onClick(index, item.page, item.track) }) {
                // The title Text comes after the image in the same Box, so it is drawn over the
                // image at the bottom-left corner.
                DisplayImageComponent(imageUrl = item.imageUrl)
                Text(
                    modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
                    text = item.title, style = MonomaxTextStyle.h5Bold, color = MonomaxColor.onPrimary
                )
            }
        }
    }
}

@Composable
fun SportBannerLoadingView() {
    ImageSkeletonLoading(modifier = Modifier.width(SPORT_BANNER_WIDTH).height(SPORT_BANNER_HEIGHT))
}

@Composable
fun SportFilterLoadingView() {
    ImageSkeletonLoading(modifier = Modifier.size(48.dp))
}

@Composable
fun SportHomeImageLoadingView() {
    // Size comes before padding, so the 4dp end padding is taken inside the 20dp square rather
    // than added to it.
    ImageSkeletonLoading(modifier = Modifier.size(SPORT_IMAGE_HEIGHT).padding(end = 4.dp))
}
