/*
 * Lets the user pick a genre and hands the choice back to the activity that launched this one as
 * an activity result. The product type comes from the launching intent, and each resume fetches
 * the genre list for that type and rebuilds the list adapter. The adapter calls onGenreSelect
 * through the delegate interface. That method packs the chosen fields into a result intent under
 * the companion keys and logs a browse event. It then closes the screen after a short delay.
 * Callers read the result using the same companion key constants.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.GenresResponse
import com.misazo.activity.mobile.ui.adapter.MBGenreListAdapter
import com.misazo.activity.mobile.ui.adapter.MBGenreListAdapterDelegate
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.google.android.material.floatingactionbutton.FloatingActionButton
import timber.log.Timber

class MBGenreSelectActivity : AppCompatActivity(), MBGenreListAdapterDelegate {

    /**
     * Starts as "movie", but onCreate always overwrites it from the launching intent.
     */
    private var mProductType: String = "movie"

    private lateinit var mCloseButton: FloatingActionButton
    private lateinit var mRecyclerView: RecyclerView

    companion object {
        val TAG = MBGenreSelectActivity::class.java.simpleName
        val code = 4555
        const val kGenreID = "kGenreID"
        const val kGenreName = "kGenreName"
        const val kProductType = "kProductType"
        const val kGenrePage = "kGenrePage"
        const val kTagName = "kTagName"
        const val kCategoryName = "kCategoryName"
        const val kGenre = "kGenre"
        const val kTitleType = "kTitleType"
        const val kOriginName = "kOriginName"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_genre_select)

        mCloseButton = findViewById(R.id.mb_genre_select_close_button)
        // The close button routes through onBackPressed, so it gets the same fade animation as the
        // system back key.
        mCloseButton.setOnClickListener { onBackPressed() }

        mRecyclerView = findViewById(R.id.mb_genre_select_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // If the extra is missing, the type becomes an empty string rather than "movie", and that
        // empty value is sent with the genre request.
        mProductType = intent.getStringExtra(kProductType) ?: ""

    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )

    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again on every resume, not just once in onCreate.
        loadGenreList()
    }

    override fun onGenreSelect(
        genreID: Int,
        genreName: String,
        productType: String,
        genrePage: String,
        value: String,
        titleType: String,
        genre: String,
        origin: String
    ) {

        val intent = Intent()
        intent.putExtra(kGenreID, genreID)
        intent.putExtra(kGenreName, genreName)
        intent.putExtra(kProductType, productType)
        intent.putExtra(kGenrePage, genrePage)
        intent.putExtra(kTagName, value)
        // The tag and category keys both carry the same value, so a caller can read it under
        // either name.
        intent.putExtra(kCategoryName, value)
        intent.putExtra(kTitleType, titleType)

        intent.putExtra(kGenre, genre)
        intent.putExtra(kOriginName, origin)
        // The result is set before the delayed finish, so it is already in place when the screen
        // closes.
        setResult(Activity.RESULT_OK, intent)
        // Only the exact string "movie" counts as a movie. Anything else, such as "series" or an
        // empty string, is logged as SeriesGenreViewed.
        if (productType == "movie") {
            MonoTracker.log(
                this, MonoTrackerCategory.Browse,
                MonoTrackerAction.MovieGenreViewed, genreName
            )
        } else {
            MonoTracker.log(
                this, MonoTrackerCategory.Browse,
                MonoTrackerAction.SeriesGenreViewed, genreName
            )
        }
        runOnUiThread {
            // Closing waits 300 ms after the tap; the exit uses the scale-up and slide-out
            // animations instead of the fades used for back.
            Handler().postDelayed({
                finish()
                overridePendingTransition(
                    R.anim.scale_up,
                    R.anim.slide_out_exit
                )
            }, 300)

        }
    }

    private fun loadGenreList() {
        Timber.d("Loading genre list")
        MonoMaxAPI.getGenresNavList(
            this, mProductType,
            { genresResponse -> onLoadGenreSuccess(genresResponse) },
            { code, message -> onLoadGenreFailed(code, message) }
        )
    }

    internal fun onLoadGenreSuccess(genresResponse: GenresResponse) {
        Timber.d("on load genre success")
        // A response with null data leaves the current adapter, if any, in place, and nothing else
        // happens.
        val data = genresResponse.data ?: return
        mRecyclerView.adapter = MBGenreListAdapter(data, mProductType, this)
    }

    internal fun onLoadGenreFailed(code: Int, message: String) {
        Timber.d("genre load failed")
        // On failure the user only sees a generic toast; the code and message are written to the
        // log and not shown.
        Toast.makeText(this, R.string.genre_load_failed, Toast.LENGTH_SHORT)
            .show()
    }


}
