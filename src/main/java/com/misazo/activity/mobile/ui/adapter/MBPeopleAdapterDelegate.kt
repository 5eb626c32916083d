package com.misazo.activity.mobile.ui.adapter

import java.util.HashMap

/** What MBPeopleAdapter tells the screen that owns it. */
interface MBPeopleAdapterDelegate {
    fun onPeopleClicked(data: String, mode: String, peopleDict: HashMap<String, String>)
}
