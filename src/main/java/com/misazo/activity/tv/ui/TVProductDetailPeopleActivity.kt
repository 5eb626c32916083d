/*
 * Shows a TV detail screen for one product: a banner, a title line and a grid that lists actors,
 * directors, genres or tags, depending on which of four buttons holds focus. onCreate binds the
 * views in setupUI and then runs setupData, which reads the banner URL from the intent and parses
 * the product from the static productJsonString. A caller must set that field before launch, and
 * onDestroy clears it. Moving focus onto a button rebuilds the grid for that mode, and clicking
 * the button moves focus into the grid. D-pad left from the grid sends focus back to the actor
 * button.
 */
package com.misazo.activity.tv.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.presenter.PeopleItemPresenter
import com.misazo.activity.util.Utils
import com.misazo.ui.base.BaseFragmentActivity
import com.google.gson.Gson
import jp.wasabeef.blurry.Blurry
import timber.log.Timber

class TVProductDetailPeopleActivity : BaseFragmentActivity() {
    companion object {
        val TAG = TVSubListActivity::class.java.getSimpleName()
        const val REQUEST_CODE = 44444
        var kBannerUrl = "EpisodeListBannerUrlKey"
        /**
         * Passes the product JSON through a static field instead of the intent. It must be set
         * before the activity starts, because setupData parses it during onCreate.
         */
        var productJsonString: String? = null
    }

    lateinit var titleTextView: TextView
    lateinit var typeTextView: TextView
    lateinit var yearTextView: TextView
    lateinit var lengthTextView: TextView
    lateinit var mBannerImageView: ImageView
    lateinit var mPeopleTitleTextView: TextView
    lateinit var mVerticalGridView: VerticalGridView
    lateinit var mActorButton: Button
    lateinit var mDirectorButton: Button
    lateinit var mGenreButton: Button
    lateinit var mTagsButton: Button


    var mProductString: String? = null
    var mProductElement: ProductElement? = null

    var mBannerUrl: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_product_detail_people)
        setupUI()
        setupData()
    }


    override fun onDestroy() {
        // Clears the shared JSON so the static field does not keep the product after this screen
        // closes.
        productJsonString = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Removes any Blurry overlay on the window's root view so the screen is sharp again on
        // resume. Any exception, such as a failed cast to ViewGroup, is only logged.
        try {
            val rootView = window.decorView.rootView
            Blurry.delete(rootView as ViewGroup)
        } catch (e: Exception) {
            timber.log.Timber.e("Blurry error : $e")
        }
    }


    /**
     * Back is consumed here. D-pad left still returns false after moving focus, so the default key
     * handling runs as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (mVerticalGridView.hasFocus()) {
                    mActorButton.requestFocus()
                }
            }
        }
        return false
    }


    private fun setupUI() {
        Timber.d("Setting up ui()")
        titleTextView = findViewById(R.id.tv_detail_title_text_view)
        typeTextView = findViewById(R.id.tv_detail_type_text_view)
        yearTextView = findViewById(R.id.tv_detail_year_text_view)
        lengthTextView = findViewById(R.id.tv_detail_length_text_view)
        mBannerImageView = findViewById(R.id.tv_people_info_main_banner)
        mPeopleTitleTextView = findViewById(R.id.tv_people_title_text_view)
        mVerticalGridView = findViewById(R.id.tv_people_vertical_grid_view)


        mActorButton = findViewById(R.id.tv_detail_actor_button)
        // A click loads nothing itself; it only moves focus into the grid, which the focus
        // listener has already filled.
        mActorButton.setOnClickListener {
            mVerticalGridView.requestFocus()
        }
        // Each button fills the grid when it gains focus. Its mode string must match a branch in
        // createVerticalGridView, or the grid ends up empty.
        mActorButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                createVerticalGridView("actor")
            }
        }

        mDirectorButton = findViewById(R.id.tv_detail_director_button)
        mDirectorButton.setOnClickListener {
            mVerticalGridView.requestFocus()
        }
        mDirectorButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                createVerticalGridView("director")
            }
        }

        mGenreButton = findViewById(R.id.tv_detail_genre_button)
        mGenreButton.setOnClickListener {
            mVerticalGridView.requestFocus()
        }
        mGenreButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                createVerticalGridView("category")
            }
        }

        mTagsButton = findViewById(R.id.tv_detail_tags_button)
        mTagsButton.setOnClickListener {
            mVerticalGridView.requestFocus()
        }
        mTagsButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                createVerticalGridView("tag")
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setupData() {
        Timber.d("Setup data")
        // Glide shows black when the URL is null or the load fails.
        mBannerUrl = intent.getStringExtra(kBannerUrl)
        Glide.with(this)
            .load(mBannerUrl)
            .error(R.color.black)
            .into(mBannerImageView)
        Timber.d("banner url : $mBannerUrl")


        mProductString = productJsonString
        // Gson returns null for a null string. The safe calls below then leave every field without
        // product data.
        mProductElement = Gson().fromJson(mProductString, ProductElement::class.java)
        titleTextView.text = mProductElement?.title
        // The kind is compared ignoring case, so "Series" also matches. Any other kind, including
        // null, takes the movie branch.
        if(mProductElement?.kind.equals("series", true)) {
            lengthTextView.text = renderSeriesEpisodeDetail()
            yearTextView.text = mProductElement?.year.toString()
            typeTextView.text = this.getString(R.string.Series)
        } else {
            // A duration of 95 gives "95" followed by the localized Minutes string.
            lengthTextView.text = "${mProductElement?.duration} ${this.getString(R.string.Minutes)}"
            yearTextView.text = mProductElement?.year.toString()
            typeTextView.text = this.getString(R.string.Movie)
        }

        // The title starts with the actor label, but the grid stays empty until a button gains
        // focus.
        mPeopleTitleTextView.text = this.getString(R.string.mb_product_detail_actor)
        Timber.d("product element : $mProductElement")

    }

    /**
     * When every listed episode is available, only the total is shown. With 3 of 10 available, the
     * text is the updated_to string, "3/10" and the Episodes string. If new_ep_on is set, the
     * weekly weekday text is appended. A null num_episodes counts as 0 here, so the first branch
     * is taken.
     */
    private fun renderSeriesEpisodeDetail() : String {
        var displayText = ""
        val availableEpisodeCount = getAvailableEpisodeCount()
        val numEpisodeInData = mProductElement?.num_episodes ?: 0
        if (availableEpisodeCount >= numEpisodeInData) {
            displayText = "${mProductElement?.num_episodes} ${this.getString(R.string.Episodes)}"
        } else {
            // getAvailableEpisodeCount is called again here and walks the episode list a second
            // time.
            displayText = StringBuilder("").append(this.getString(R.string.updated_to)).append(' ').append(getAvailableEpisodeCount()).append('/')
                .append(mProductElement?.num_episodes).append(' ').append(this.getString(R.string.Episodes)).toString()

            val newEpOn = mProductElement?.new_ep_on
            if (!newEpOn.isNullOrEmpty()) {
                val newEpisodeOn = this.getString(R.string.new_episode_updated_every) + Utils.getLocalizedDayOfWeek(this, newEpOn)
                displayText = "$displayText $newEpisodeOn"
            }
        }
        return displayText
    }

    /**
     * Counts episodes whose availability status is exactly true. A null or missing availability
     * counts as unavailable, and a null or empty list gives 0.
     */
    private fun getAvailableEpisodeCount(): Int {
        return if (mProductElement?.episodes == null || mProductElement?.episodes!!.isEmpty()) {
            0
        } else {
            var count = 0
            mProductElement?.episodes!!.forEach {
                if (it.availability?.status == true) {
                    count++
                }
            }
            count
        }
    }

    /**
     * Builds new adapters on every call, so each focus change replaces the grid. A null mode does
     * nothing. An unknown mode installs an empty grid and leaves the title unchanged.
     */
    private fun createVerticalGridView(mode: String?) {
        if (mode != null) {
            val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
            val peopleCardPresenter = PeopleItemPresenter(
                this,
                resources.getDimensionPixelSize(R.dimen.tv_people_card_width),
                resources.getDimensionPixelSize(R.dimen.tv_people_card_height)
            )
            // Staging list only: its items are copied into separate rows below and never bound to
            // the grid directly.
            val listRowAdapter = ArrayObjectAdapter(peopleCardPresenter)

            when (mode) {
                "actor" -> {
                    mPeopleTitleTextView.text = this.getString(R.string.mb_product_detail_actor)
                    // Actor entries go to the presenter unchanged, and null entries are skipped.
                    // The director branch works the same way.
                    mProductElement?.actors_list?.forEach {
                        if (it != null) {
                            listRowAdapter.add(it)
                        } else {
                            Timber.d("skipping : $it")
                        }
                    }
                }

                "director" -> {
                    mPeopleTitleTextView.text = this.getString(R.string.mb_product_detail_director)
                    mProductElement?.directors_list?.forEach {
                        if (it != null) {
                            listRowAdapter.add(it)
                        } else {
                            Timber.d("skipping : $it")
                        }
                    }
                }

                "category" -> {
                    mPeopleTitleTextView.text = this.getString(R.string.genre)
                    mProductElement?.categories?.forEach {
                        if (it != null) {
                            // Each genre is wrapped in a one-entry map keyed by the mode, so a
                            // genre "Drama" becomes {category=Drama}. Tags get the same treatment
                            // under the key "tag".
                            val map = HashMap<String, String>()
                            map[mode] = it
                            listRowAdapter.add(map)
                        } else {
                            Timber.d("skipping : $it")
                        }
                    }
                }
                "tag" -> {
                    // The tag mode uses the this_movie string as its heading, not a tags label.
                    mPeopleTitleTextView.text = this.getString(R.string.this_movie)
                    mProductElement?.tags?.forEach {
                        if (it != null) {
                            val map = HashMap<String, String>()
                            map[mode] = it
                            listRowAdapter.add(map)
                        } else {
                            Timber.d("skipping : $it")
                        }
                    }
                }
            }

            // Each item gets a row of its own in the grid
            for (i in 1..listRowAdapter.size()) {
                // Each row gets its own adapter that shares the card presenter. With three items,
                // i runs from 1 to 3, reading indices 0 to 2, which makes three one-card rows. An
                // empty staging list makes no rows.
                val allItemRowAdapter = ArrayObjectAdapter(peopleCardPresenter)
                val item = listRowAdapter.get(i - 1)
                if (item != null) allItemRowAdapter.add(item)
                rowsAdapter.add(ListRow(allItemRowAdapter))
            }
            // ItemBridgeAdapter binds each ListRow through the ListRowPresenter. Assigning it
            // replaces whatever grid the previous mode built.
            val mAdapter = ItemBridgeAdapter(rowsAdapter)
            mVerticalGridView.adapter = mAdapter
        }
    }
}
