/*
 * Shows one horizontal row of genres for the product type given in the launching intent, and hands
 * the picked genre back to the caller as an activity result. Each resume shows a loading view and
 * asks MonoMaxAPI for the genre list. The success callback fills a one-row Leanback adapter, and
 * the failure callback shows a toast; both do nothing once the activity is finishing.
 * GenreItemPresenter reports a pick through onGenreSelected, which logs a tracking event, packs
 * the genre's fields into an Intent under the companion keys, and finishes with RESULT_OK.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.GenresElement
import com.misazo.activity.api.model.GenresResponse
import com.misazo.activity.tv.presenter.GenreItemPresenter
import com.misazo.activity.tv.presenter.GenreItemPresenterDelegate
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class TVGenreSelectActivity : Activity(), GenreItemPresenterDelegate {

    // constants
    companion object {

        /**
         * Keys for the result Intent; kProductType is also the key read from the launching intent
         * in onCreate.
         */
        const val kProductType = "TVGenreSelectProductType"
        const val kGenreID = "TVGenreSelectGenreID"
        const val kGenreName = "TVGenreSelectGenreName"

        /**
         * Optional result extras, present only when the matching value in the genre's "more" data
         * is non-null, so callers must treat each one as possibly absent.
         */
        const val kGenrePage = "kGenrePage"
        const val kGenreValue = "kGenreValue"
        const val kTitleType = "kTitleType"
        const val kGenre = "kGenre"
        const val kOrigin = "kOrigin"
    }

    // variables
    private lateinit var mVerticalGridView: VerticalGridView
    /**
     * Picks the tracking action in onGenreSelected: exactly "movie" logs a movie genre event, and
     * any other value logs a series one.
     */
    private var mProductType: String = "movie"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_genre_select)

        mVerticalGridView = findViewById(R.id.tv_genre_select_vertical_gridview)

        // A missing extra falls back to "movie", the same value as the field's initial one.
        mProductType = intent.getStringExtra(kProductType) ?: "movie"
    }

    /**
     * Loading here rather than in onCreate refetches the list on every return to the screen and
     * rebuilds the row from fresh data.
     */
    override fun onResume() {
        super.onResume()

        // load genre
        loadGenre()
    }

    /**
     * load genre
     */
    private fun loadGenre() {
        ViewUtil.showLoadingProgressViewForActivity(this)
        MonoMaxAPI.getGenresNavList(this, mProductType, this::onGenreLoadSuccess, this::onGenreLoadFailed)
    }

    fun onGenreLoadSuccess(genresResponse: GenresResponse) {
        // The response can arrive after finish(), for example after a genre was already picked, so
        // UI updates are skipped then.
        if (this.isFinishing)
            return

        ViewUtil.hideLoadingProgressViewForActivity(this)

        Timber.d("Genre loaded : $genresResponse")

        // adapter
        val adapter = ArrayObjectAdapter(ListRowPresenter())
        val listRowAdapter = ArrayObjectAdapter(GenreItemPresenter(this))

        // Null data gives a count of 0, so the row is still built but holds no items.
        val count = genresResponse.data?.size ?: 0
        for (i in 0 until count) {
            val movie = genresResponse.data?.get(i)
            listRowAdapter.add(movie)
        }

        // A null header means the single row is shown without a title.
        adapter.add(ListRow(null, listRowAdapter))
        val itemBridgeAdapter = ItemBridgeAdapter(adapter)
        mVerticalGridView.adapter = itemBridgeAdapter
    }

    fun onGenreLoadFailed(code: Int, message: String) {
        if (this.isFinishing)
            return

        ViewUtil.hideLoadingProgressViewForActivity(this)
        Toast.makeText(this, R.string.genre_load_failed, Toast.LENGTH_LONG).show()
    }

    /**
     * Called by GenreItemPresenter when the user picks a genre; this screen ends here, and the
     * caller receives the choice through onActivityResult.
     */
    override fun onGenreSelected(genresElement: GenresElement) {
        Timber.d("on genre select : $genresElement")

        // tracking event
        if (mProductType == "movie") {
            MonoTracker.log(this, MonoTrackerCategory.Browse, MonoTrackerAction.MovieGenreViewed, genresElement.name)
        } else {
            MonoTracker.log(this, MonoTrackerCategory.Browse, MonoTrackerAction.SeriesGenreViewed, genresElement.name)
        }

        val i = Intent()
        i.putExtra(kProductType, mProductType)
        i.putExtra(kGenreID, genresElement.id)
        i.putExtra(kGenreName, genresElement.name)

        // Each extra is written only when its source is non-null, so an absent value leaves the
        // key out of the Intent instead of storing null.
        if (genresElement.more!!.page != null)
            i.putExtra(kGenrePage, genresElement.more!!.page)
        if (genresElement.more!!.value != null)
            i.putExtra(kGenreValue, genresElement.more!!.value)
        if (genresElement.more!!.params?.type != null)
            i.putExtra(kTitleType, genresElement.more!!.params?.type)
        if (genresElement.more!!.params?.genre != null)
            i.putExtra(kGenre, genresElement.more!!.params?.genre)
        if (genresElement.more!!.params?.origin != null)
            i.putExtra(kOrigin, genresElement.more!!.params?.origin)

        setResult(RESULT_OK, i)
        finish()
    }

}
