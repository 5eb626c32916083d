/*
 * Saves and reads a competition filter as a list of strings.
 */
package com.misazo.sport.data.datasource.local

interface SportLocalDataSource {
    fun saveFilterCompetitionList(list: List<String>)
    fun getFilterCompetitionList(): List<String>
}
