/*
 * Reorders API home payloads before display. The home pass walks the sections once into a new
 * list: banners go to the front, and a history section is held back and placed after the next
 * product section. It also records hot-movie product ids in Top10 as a side effect. The sport pass
 * keeps only competition, match and vod layouts, in their original order. Both return null when
 * the input or its data is null or empty.
 */
package com.misazo.activity.util

import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.api.model.HomeSection
import com.misazo.activity.api.model.SportHomeData
import com.misazo.activity.api.model.SportHomeResponse

import timber.log.Timber

object HomeResponseFilter {
    val TAG = HomeResponseFilter::class.java.simpleName

    //re-arrange the list. Make sure that banner is first element
    fun reArrangeHomeSectionList(inputResponse: HomeResponse?): HomeResponse? {
        val homeResponse = inputResponse?.data
        if(!homeResponse.isNullOrEmpty()) {
            Timber.d("Re arranging : ")
            val homeSectionListNew = ArrayList<HomeSection>(0)
            var watchingSection: HomeSection? = null
            for (item in homeResponse) {
                if (item.type.equals("banner", ignoreCase = true)) {
                    Timber.d("found banner")
                    // Inserting at index 0 means that, with several banners, the last one seen
                    // ends up first.
                    homeSectionListNew.add(0, item)

                } else if (item.type.equals("history", ignoreCase = true)) {
                    // Only the latest history section is held; if no product section follows it,
                    // it does not appear in the output.
                    watchingSection = item
                } else if (item.type.equals("product", ignoreCase = true)) {
                    if(item.slug.equals("hot-movie", ignoreCase = true)) {
                        homeSectionListNew.add(item)
                        //mark the hot movies as top 10
                        if (!item.items.isNullOrEmpty()) {
                            item.items?.forEach {
                                // A missing id is recorded as 0.
                                Top10.addProductId(it.id ?: 0)
                            }
                        }
                    } else {
                        homeSectionListNew.add(item)
                    }

                    if(watchingSection != null) {
                        //Insert watching history section
                        homeSectionListNew.add(watchingSection)
                        watchingSection = null
                    }
                } else if (item.type.equals("sport-matches", ignoreCase = true)) {
                    homeSectionListNew.add(item)
                } else {
                    homeSectionListNew.add(item)
                }
            }
            // Wraps only the rebuilt list in a new response; the input's data list is not
            // modified.
            val outputResponse = HomeResponse(homeSectionListNew)
            Timber.d("output response :")
            return outputResponse
        }
        return null
    }

    fun reArrangeSportHomeSectionList(inputResponse: SportHomeResponse?): SportHomeResponse? {
        val sportHomeResponse = inputResponse?.data
        if(!sportHomeResponse.isNullOrEmpty()) {
            Timber.d("Re arranging : ")
            val sportHomeSectionList = ArrayList<SportHomeData>(0)

            for (item in sportHomeResponse) {
                // The match ignores case, and sections with any other layout_type are dropped.
                if (item.layout_type.equals("competition", ignoreCase = true) ||
                    item.layout_type.equals("match",       ignoreCase = true) ||
                    item.layout_type.equals("vod",         ignoreCase = true)) {

                    sportHomeSectionList.add(item)
                }
            }
            val outputResponse = SportHomeResponse(sportHomeSectionList)
            Timber.d("output response :")
            return outputResponse
        }
        return null
    }
}
