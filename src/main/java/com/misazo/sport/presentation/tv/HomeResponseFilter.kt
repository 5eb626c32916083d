/*
 * Keeps only the home sections whose layoutType is competition, match or vod, ignoring case and
 * keeping their order, and wraps them in a new SportsHomeResponse built from that list alone. A
 * null response, null data or an empty list gives null.
 */
package com.misazo.sport.presentation.tv

import com.misazo.sport.data.model.home.SportsHomeData
import com.misazo.sport.data.model.home.SportsHomeResponse
import timber.log.Timber

object HomeResponseFilter {

    fun reArrangeSportHomeSectionList(inputResponse: SportsHomeResponse?): SportsHomeResponse?{

        inputResponse?.data?.let {list ->

            if(list.isNotEmpty()){

                Timber.d("Re arranging : ")

                var outputList = ArrayList<SportsHomeData>(0)
                list.forEach {
                    // A section with a null layoutType is dropped, since equals on a null receiver
                    // is false here.
                    if (it.layoutType.equals("competition", true) ||
                        it.layoutType.equals("match", true) ||
                        it.layoutType.equals("vod", true)){
                        outputList.add(it)
                    }
                }
                // If no section matches, the result is a response with an empty list, not null.
                val response = SportsHomeResponse(data = outputList)
                Timber.d("output response :")
                return response
            } else {
                return null
            }
        } ?: run {
            return null
        }
    }
}
