/*
 * Answers search-suggestion queries by sending the first selection argument to the search API and
 * returning the results as a MatrixCursor with the same 21-column layout as the new-release
 * provider. query picks the term and getSuggestion fetches and converts the results. The cursor is
 * then given a notification URI equal to the request URI. Writes are not supported: update, insert
 * and delete return 0 or null without changing anything.
 */
package com.misazo.activity.provider

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import android.util.Log

import com.misazo.activity.api.MonoMaxAPI

import java.util.Random

import timber.log.Timber

class SearchContentProvider : ContentProvider() {

    private var mContentResolver: ContentResolver? = null

    override fun onCreate(): Boolean {
        Timber.d("Search content provider on create!!!!!!!!!!!!!!!")
        val context = context
        mContentResolver = context?.contentResolver

        return true
    }
    /**
     * Only the selection arguments drive the result. The uri, projection, selection and sortOrder
     * are only logged, so every column comes back whatever projection is asked for. With null or
     * empty arguments, the term stays null and the result is null.
     */
    override fun query(uri : Uri , projection: Array<out String>? , selection : String? ,
             searchTermArray : Array<out String>? , sortOrder : String?) : Cursor? {
        Timber.d("We got query : $uri,$projection,$selection,$searchTermArray,$sortOrder")
        Timber.d("Listing p3 :")
        var searchTerm: String? = null
        if (searchTermArray != null && searchTermArray.isNotEmpty()) {
            // Any further arguments are only logged.
            searchTerm = searchTermArray[0] // deal with one term only
            searchTermArray.forEach {
                Timber.d("->$it")
            }
        }
        // The notification URI is set only when a cursor exists; it uses the provider's current
        // resolver rather than mContentResolver.
        return getSuggestion(searchTerm)?.apply { setNotificationUri(context?.contentResolver, uri) }

    }

    /**
     * The type is chosen by the substring "suggest" anywhere in the URI, ignoring case; a path
     * ending in search_suggest_query gets the directory type, and any other URI gets the item
     * type.
     */
    override fun getType(uri: Uri): String? {
        Log.wtf("SearchContentProvider" , "get type  : $uri");
        return if (uri.toString().contains("suggest", true)) "vnd.android.cursor.dir/vnd.android.search.suggest"
        else "vnd.android.cursor.item/vnd.android.search.suggest"
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * Returns null when the query, the response or its data is null, or when the list is empty;
     * otherwise it returns one row per result, in API order.
     */
    private fun getSuggestion(query: String?): Cursor? {
        Timber.d("Getting suggestion for query : $query")
        if (query == null) {
            Timber.d("query is null , returning")
            return null
        }
        val response = MonoMaxAPI.getSearchResultSynchronous(query)
        val searchList = response?.data
        if (searchList == null) {
            Timber.e("search is null ")
            return null
        }
        if (searchList.isNotEmpty()) {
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
            for (item in searchList) {
                // The banner is preferred unless it is null or blank, in which case the poster is
                // used. For example, banner "a.webp" and poster "b.jpg" first give "a.webp", and
                // the check below then switches to "b.jpg".
                var cover = when {
                    !item.banner.isNullOrBlank() -> item.banner
                    else -> item.poster
                }
                // Fall back to the poster when the cover is not a jpg/png image
                if (cover != null && !cover.contains("jpg", true) && !cover.contains("png", true)) {
                    cover = item.poster
                }
                Timber.d("result -> ${item.title}")
                // Unlike the new-release rows, video_url is a fixed sample address, the chosen
                // cover fills both image columns, and the intent action is "GLOBALSEARCH". Missing
                // ids and years become 0 and duration is scaled by 60000.
                matrixCursor.addRow(arrayOf(item.id ?: 0,
                    item.title ?: "",
                    "video",
                    item.description ?: "",
                    "https://storage.googleapis.com/android-tv/Sample%20videos/April%20Fool's%202013/Explore%20Treasure%20Mode%20with%20Google%20Maps.mp4",
                    cover ?: "",
                    "MONOMAX",
                    cover ?: "",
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
                    "GLOBALSEARCH",
                    item.id ?: 0))
            }
            Timber.d("matrix cursor : ${DatabaseUtils.dumpCursorToString(matrixCursor)}")
            return matrixCursor
        }
        return null
    }

    /**
     * Builds a single-row cursor with only four columns, a random number in the title and fixed
     * strings for the year and duration, without calling the API.
     */
    private fun getSuggestion_test(query: String?): Cursor? {
        val matrixCursor = MatrixCursor(arrayOf(
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE ,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION))
        matrixCursor.addRow(
            arrayOf("movie : ${Random().nextInt()}" , "https://storage.googleapis.com/android-tv/Sample%20videos/Zeitgeist/Zeitgeist%202012_%20Year%20In%20Review/card.jpg" , "2014" , "0"))
        Timber.d("matrix cursor : ${DatabaseUtils.dumpCursorToString(matrixCursor)}")
        return matrixCursor
    }
}
