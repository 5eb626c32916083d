/*
 * Keeps the sports competition filter for each sub-profile. When a sub-profile is selected, all
 * lists are stored as one JSON map in shared preferences, keyed by sub-profile id. With no
 * sub-profile, the list lives only in this instance's memory. A read parses the stored map again
 * each time, and a save merges the stored map into filterMap before writing the whole map back.
 */
package com.misazo.sport.data.datasource.local

import android.content.Context

import com.misazo.data.config.data.DataConfigLocalDataSource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SportLocalDataSourceImpl(private val context: Context, private val dataConfigLocalDataSource: DataConfigLocalDataSource) : SportLocalDataSource {
    companion object {
        private const val CONFIG_TAG = "!!Config"
        private const val SPORT_FILTER_PREFERENCE_KEY = "SPORT_FILTER_PREFERENCE_KEY"
    }

    /**
     * The filter used when no sub-profile is selected. A read made while a sub-profile is selected
     * clears it.
     */
    private var noneSavedFilterList: List<String>? = null
    /**
     * Saving writes this whole map after loading the stored entries for other sub-profiles
     * into it.
     */
    private var filterMap: MutableMap<Int, List<String>> = mutableMapOf()

    override fun getFilterCompetitionList(): List<String> {
        val subProfileId = dataConfigLocalDataSource.getSelectedSubProfileId()
        if (subProfileId != null) {
            noneSavedFilterList = null
            // When nothing is stored yet, the result is an empty list even if filterMap holds
            // entries.
            val loadedMap = readStoredFilterMap() ?: return emptyList()
            filterMap.putAll(loadedMap)
            return findFilterCompetitionListFromSubId(subProfileId = subProfileId, filterMap = loadedMap)
        }
        return noneSavedFilterList ?: emptyList()
    }

    override fun saveFilterCompetitionList(list: List<String>) {
        val subProfileId = dataConfigLocalDataSource.getSelectedSubProfileId()
        if (subProfileId != null) {
            val prefs = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
            val mapString = getFilterCompetitionMapString(list, subProfileId)
            val editor = prefs.edit()
            editor.putString(SPORT_FILTER_PREFERENCE_KEY, mapString)
            // apply writes to disk in the background. A read that follows still sees the new
            // string, because the preferences object updates in memory at once.
            editor.apply()
        } else {
            noneSavedFilterList = list
        }
    }

    private fun findFilterCompetitionListFromSubId(filterMap: Map<Int, List<String>>, subProfileId: Int): List<String> {
        return filterMap[subProfileId] ?: emptyList()
    }

    /**
     * The stored map, or null when none is stored. JSON object keys are strings. The token turns
     * them back into Int, so {"3":["12"]} gives sub-profile 3 the list ["12"].
     */
    private fun readStoredFilterMap(): HashMap<Int, List<String>>? {
        val filterPreference = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)?.getString(SPORT_FILTER_PREFERENCE_KEY, "")
        if (filterPreference.isNullOrEmpty()) return null
        val filterMapType = object : TypeToken<HashMap<Int, List<String>>>() {}.type
        return Gson().fromJson<HashMap<Int, List<String>>>(filterPreference, filterMapType)
    }

    /**
     * For example, with {"3":["12"]} stored, saving ["7"] for sub-profile 5 returns
     * {"3":["12"],"5":["7"]}; Gson writes the Int keys as strings.
     */
    private fun getFilterCompetitionMapString(list: List<String>, subProfileId: Int): String {
        readStoredFilterMap()?.let { filterMap.putAll(it) }
        // This replaces any earlier list for the sub-profile. An empty list is stored as an empty
        // entry and not removed.
        filterMap[subProfileId] = list
        return Gson().toJson(filterMap) ?: ""
    }
}
