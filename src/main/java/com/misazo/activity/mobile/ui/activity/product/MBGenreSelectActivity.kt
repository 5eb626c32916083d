/*
 * Lets the user pick a genre from a list fetched for a product type supplied by the caller, and
 * hands the pick back as an activity result. onCreate reads the product type, and every onResume
 * requests the genre list again; a successful response installs a new adapter that reports taps
 * back to this activity as its delegate. A tap packs the genre fields into a result Intent under
 * the companion keys, then finishes with a custom transition after a short delay. A failed load
 * only shows a toast.
 */
package com.misazo.activity.mobile.ui.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.GenresResponse
import com.misazo.activity.mobile.ui.adapter.MBGenreListAdapter
import com.misazo.activity.mobile.ui.adapter.MBGenreListAdapterDelegate
import com.misazo.ui.base.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import timber.log.Timber

class MBGenreSelectActivity : BaseActivity(), MBGenreListAdapterDelegate {
    private lateinit var mCloseButton: FloatingActionButton
    private lateinit var mRecyclerView : RecyclerView
    private var mProductType = "movie"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_genre_select)

        mCloseButton = findViewById(R.id.mb_genre_select_close_button)
        mCloseButton.setOnClickListener { onBackPressed() }

        mRecyclerView = findViewById(R.id.mb_genre_select_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The extra replaces the "movie" default; if the caller omits it, an empty string is used
        // and is later sent to the API as the product type.
        mProductType = intent.getStringExtra(kProductType) ?: ""
    }

    /**
     * The close button also routes through here, so both exits use the fade transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Reloading on each resume replaces the adapter whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        loadGenreList()
    }

    override fun onGenreSelect(genreID: Int, genreName: String, productType : String,
                               genrePage : String,
                               value : String,
                               titleType : String,
                               genre : String,
                               origin : String) {
        val intent = Intent()
        intent.putExtra(kGenreID, genreID)
        intent.putExtra(kGenreName, genreName)
        intent.putExtra(kProductType, productType)
        intent.putExtra(kGenrePage, genrePage)
        // The same value is stored under both the tag and the category keys, so the caller may
        // read either one.
        intent.putExtra(kTagName, value)
        intent.putExtra(kCategoryName, value)
        intent.putExtra(kTitleType, titleType)
        intent.putExtra(kGenre, genre)
        intent.putExtra(kOriginName, origin)
        // The result is set before the delayed finish so that it is already in place when the
        // activity closes.
        setResult(Activity.RESULT_OK, intent)

        runOnUiThread {
            // Finishing waits 300 ms after the tap.
            Handler().postDelayed({
                finish()
                overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
            }, 300)
        }
    }

    // Private
    private fun loadGenreList() {
        Timber.d("Loading genre list")
        MonoMaxAPI.getGenresNavList(
            this,
            mProductType,
            ::onLoadGenreSuccess,
            ::onLoadGenreFailed
        )
    }

    private fun onLoadGenreSuccess(genresResponse: GenresResponse) {
        Timber.d("on load genre success")
        // A response without data leaves the current adapter, if any, in place.
        if(genresResponse.data == null) return
        val adapter = MBGenreListAdapter(genresResponse.data,
            mProductType,
            this)
        mRecyclerView.adapter = adapter
    }

    private fun onLoadGenreFailed(code: Int, message: String) {
        Timber.d("genre load failed")
        Toast.makeText(this, R.string.genre_load_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * These keys are shared with callers, which use them to pass the product type in and read the
     * chosen genre fields back out.
     */
    companion object {
        val TAG: String = MBGenreSelectActivity::class.java.simpleName
        val code = 4555

        const val kProductType = "kProductType"
        const val kGenreID = "kGenreID"
        const val kGenreName = "kGenreName"
        const val kGenrePage = "kGenrePage"
        const val kTagName = "kTagName"
        const val kCategoryName = "kCategoryName"
        const val kTitleType = "kTitleType"
        const val kGenre = "kGenre"
        const val kOriginName = "kOriginName"
    }
}
