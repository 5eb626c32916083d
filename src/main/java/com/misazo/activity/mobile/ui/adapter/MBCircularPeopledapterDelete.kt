package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.PeoplePosterElement

/**
 * Receives the person the user tapped in a people strip.
 */
interface MBCircularPeopledapterDelete {
    fun onPeopleClick(peoplePosterElement: PeoplePosterElement)
}
