/*
 * Serves a read-only content provider that turns the home feed into a cursor of new movies, new
 * series or both. query maps the request URI through the matcher to a mode code. getNewRelease
 * fetches the whole feed, keeps only the items from sections whose titles the two name checks
 * accept, and copies them into a MatrixCursor laid out with search-suggestion columns. update,
 * insert and delete only log, then return 0 or null, so nothing can be written through this
 * provider.
 */
package com.misazo.activity.provider

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.HomeItem

import timber.log.Timber

class NewReleaseContentProvider : ContentProvider() {

    /**
     * The Int codes serve both as UriMatcher match codes and as the mode passed to getNewRelease;
     * UriMatcher.NO_MATCH is -1, so 0 to 2 never clash with it.
     */
    companion object {
        const val AUTHORITY = "com.misazo.dtv.new_release"
        const val NEW_RELEASE_ALL: Int = 0
        const val NEW_RELEASE_MOVIE: Int = 1
        const val NEW_RELEASE_SERIES: Int = 2
    }
    private var mContentResolver: ContentResolver? = null
    /**
     * Matches only the exact paths all, movies and series under AUTHORITY; a path with extra
     * segments gives NO_MATCH.
     */
    private val sUriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(AUTHORITY, "all", NEW_RELEASE_ALL)
        addURI(AUTHORITY, "movies", NEW_RELEASE_MOVIE)
        addURI(AUTHORITY, "series", NEW_RELEASE_SERIES)
    }

    override fun onCreate(): Boolean {
        Timber.d("New release content provider on create!!")
        val context = context
        mContentResolver = context?.contentResolver

        return true
    }
    override fun query(uri : Uri , projection: Array<out String>? , selection : String? ,
             selectionArgs : Array<out String>? , sortOrder : String?) : Cursor? {
        Timber.d("New release content provider , We got query : $uri,$projection,$selection,$selectionArgs,$sortOrder")

        // Each matched code is passed straight through as the mode, so adding a path means adding
        // both a constant and a branch here.
        return when (sUriMatcher.match(uri)) {
            NEW_RELEASE_ALL -> getNewRelease(NEW_RELEASE_ALL)
            NEW_RELEASE_MOVIE -> getNewRelease(NEW_RELEASE_MOVIE)
            NEW_RELEASE_SERIES -> getNewRelease(NEW_RELEASE_SERIES)
            else -> {
                Timber.d("Url not match!!")
                getNewRelease(NEW_RELEASE_SERIES)
            }
        }
    }

    /**
     * Returns the same directory MIME type for every URI, whether or not the matcher accepts it.
     */
    override fun getType(uri: Uri): String? {
        return "vnd.android.cursor.dir/vnd.com.misazo.dtv.new_release"
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        Timber.d("New Release content provider , update not implemented")
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Timber.d("New Release content provider , insert not implemented")
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        Timber.d("New Release content provider , delete not implemented")
        return 0
    }

    /**
     * Returns null when the feed is missing or empty, or when no section fits the mode. For
     * example, with mode NEW_RELEASE_MOVIE and sections "New Series" with 3 items and "Newly
     * Added" with 2, only the 2 movie items become rows.
     */
    private fun getNewRelease(mode: Int): Cursor? {
        Timber.d("Getting new release for mode : $mode")
        val response = MonoMaxAPI.getHomeFeedSynchronous()
        val sections = response?.data
        if (sections == null || sections.isEmpty()) {
            Timber.e("Home feed is null")
            return null
        }

        val resultList = mutableListOf<HomeItem>()
        for (section in sections) {
            // A null title becomes an empty string, which neither name check accepts, so untitled
            // sections are skipped.
            val title = section.title ?: ""
            if (isSeriesSection(title)) {
                if (mode == NEW_RELEASE_ALL || mode == NEW_RELEASE_SERIES) {
                    section.items?.forEach { 
                        Timber.d("Adding to result: ${it.title}")
                        resultList.add(it)
                    }
                }
            }
            // Each section is tested against both checks independently. In NEW_RELEASE_ALL mode,
            // items are appended in feed order, and an item listed in two accepted sections is
            // added twice.
            if (isMoviesSection(section.title ?: "")) {
                if (mode == NEW_RELEASE_ALL || mode == NEW_RELEASE_MOVIE) {
                    section.items?.forEach { 
                        Timber.d("Adding to result : ${it.title}")
                        resultList.add(it)
                    }
                }
            }
        }
        
        Timber.d("result list : $resultList")
        if (resultList.isNotEmpty()) {
            // There are 21 columns, and their order must line up one-to-one with the value array
            // in addRow below.
            val matrixCursor = MatrixCursor(arrayOf(
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                "category",
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "video_url",
                "bg_image_url",
                "studio",
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE ,
                SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
                SearchManager.SUGGEST_COLUMN_IS_LIVE ,
                SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
                SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT,
                SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG,
                SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE,
                SearchManager.SUGGEST_COLUMN_RENTAL_PRICE,
                SearchManager.SUGGEST_COLUMN_RATING_STYLE,
                SearchManager.SUGGEST_COLUMN_RATING_SCORE,
                SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
                SearchManager.SUGGEST_COLUMN_DURATION,
                SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID ))
            for (item in resultList) {
                val cover = when {
                    !item.banner.isNullOrBlank() -> item.banner
                    else -> item.poster
                }
                if (cover != null && !cover.contains("jpg", true) && !cover.contains("png", true)) {
                    item.poster
                }
                Timber.d("result -> ${item.title}")
                // A missing id or year becomes 0 and missing text becomes "". The banner fills
                // bg_image_url and the poster fills the card image, and the id is repeated as the
                // intent data id. Duration is multiplied by 60000, so 90 becomes 5,400,000, as for
                // minutes turned into milliseconds.
                matrixCursor.addRow(arrayOf(item.id ?: 0,
                    item.title ?: "",
                    "video",
                    item.description ?: "",
                    "",
                    item.banner ?: "",
                    "MONOMAX",
                    item.poster ?: "",
                    "video/mp4",
                    false,
                    1920,
                    1080,
                    "2.0",
                    "0.0",
                    "0.0",
                    5,
                    5f,
                    item.year ?: 0,
                    (item.duration ?: 0) * 60000,
                    "VIEW",
                    item.id ?: 0))
            }
            Timber.d("matrix cursor : ${DatabaseUtils.dumpCursorToString(matrixCursor)}")
            return matrixCursor
        }

        return null
    }

    /**
     * Whole-title matches only, ignoring case, so a title such as "New Series 2024" is not
     * accepted.
     */
    private fun isSeriesSection(name: String): Boolean {
        return name.equals("New Series", ignoreCase = true) || name.equals("ซีรีส์มาใหม่", ignoreCase = true)
    }

    /**
     * Accepts either of two fixed titles, compared whole and ignoring case, like isSeriesSection.
     */
    private fun isMoviesSection(name: String): Boolean {
        return name.equals("Newly Added", ignoreCase = true) || name.equals("หนังเข้าล่าสุด", ignoreCase = true)
    }
}
