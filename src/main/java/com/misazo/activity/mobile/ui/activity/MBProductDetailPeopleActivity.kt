/*
 * Shows a product's directors, actors, categories and tags as one scrolling list, read from a
 * ProductElement that arrives as a JSON string extra and is decoded with Gson. parseData builds
 * three structures and hands them all to MBPeopleAdapter: a flat list of section headers and
 * entries, a map from a section key ("people", "category" or "tags") to that section's entries,
 * and a map from a person's name to their slug. When an entry is tapped, the adapter calls
 * onPeopleClicked with the entry text and its section key, which opens MBMovieGridListActivity in
 * the matching mode. initViews must run before parseData, because parseData writes into the title
 * view and the recycler view.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.ActorsElement
import com.misazo.activity.api.model.DirectorsElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.mobile.ui.adapter.MBPeopleAdapter
import com.misazo.activity.mobile.ui.adapter.MBPeopleAdapterDelegate
import com.google.gson.Gson
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap

class MBProductDetailPeopleActivity : AppCompatActivity(), MBPeopleAdapterDelegate {
    private lateinit var mToolbar: Toolbar
    private lateinit var mCloseButton: ImageButton
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTitleTextView: TextView


    private lateinit var mDirectorsElement: List<DirectorsElement>
    private lateinit var mActorsElement: List<ActorsElement>
    private var mProductElement: ProductElement? = null

    companion object {
        /**
         * Intent extra key under which the caller puts the product as a JSON string.
         */
        const val kProductElementString = "kProductElementString"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_product_detail_people)
        initViews()
        parseData(savedInstanceState)
    }


    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Up navigation goes through this override, so leaving that way also plays the custom exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition (R.anim.scale_up, R.anim.slide_out_exit)
    }


    private fun initViews() {
        mToolbar = findViewById(R.id.mb_people_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar.setTitleTextColor(Color.WHITE)
        mTitleTextView = findViewById(R.id.mb_product_title_text_view)
        mCloseButton = findViewById(R.id.mb_people_close_button)
        mCloseButton.setOnClickListener { onCloseButtonPressed() }
        mRecyclerView = findViewById(R.id.mb_people_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun parseData(savedInstanceState: Bundle?) {
        Timber.d("Product Success parsing data")
        // If the extra is absent, the let block below is skipped, so no adapter is set and the
        // list stays empty.
        var productElementJsonString = intent.getStringExtra(kProductElementString)

        // Keys here are the same section keys that onPeopleClicked switches on as its mode.
        var playLoad = HashMap<String, ArrayList<String>>()
        // Maps a display name to its slug; if two people share a name, the later one's slug wins.
        var peopleList = HashMap<String, String>()

        // Order is each header followed by its entries, for example director header, "A", "B",
        // actor header, "C"; a section whose source list is null adds neither header nor entries.
        var combineList = ArrayList<String>()
        var peopleList_sub = ArrayList<String>()
        var categoryList_sub = ArrayList<String>()
        var tagList_sub = ArrayList<String>()

        productElementJsonString?.let {
            try {
                mProductElement = Gson().fromJson(productElementJsonString, ProductElement::class.java)
                mTitleTextView.text = mProductElement?.title

                // Directors and actors share the "people" section
                if (mProductElement?.directors_list != null) {
                    combineList.add(getString(R.string.mb_product_detail_director))
                    var directorsList =  mProductElement?.directors_list!!
                    for (directorsElement in directorsList) {
                        combineList.add(directorsElement.name.toString())
                        peopleList_sub.add(directorsElement.name.toString())
                        peopleList[directorsElement.name.toString()] = directorsElement.slug.toString()
                    }
                    // Directors and actors both append to peopleList_sub, so after the actor block
                    // "people" holds directors followed by actors; the second assignment re-stores
                    // the same list.
                    playLoad["people"] = peopleList_sub
                }
                if (mProductElement?.actors_list != null) {
                    combineList.add(getString(R.string.mb_product_detail_actor))
                    var actorsList = mProductElement?.actors_list!!
                    for (actorsElement in actorsList) {
                        combineList.add(actorsElement.name.toString())
                        peopleList_sub.add(actorsElement.name.toString())
                        peopleList[actorsElement.name.toString()] = actorsElement.slug.toString()
                    }
                    playLoad["people"] = peopleList_sub
                }

                if (mProductElement?.categories != null) {
                    combineList.add(getString(R.string.genre))
                    var categories = mProductElement?.categories!!
                    for (category in categories) {
                        categoryList_sub.add(category)
                        combineList.add(category)
                    }
                    playLoad["category"] = categoryList_sub
                }

                if (mProductElement?.tags != null) {
                    combineList.add(getString(R.string.this_movie))
                    var tags = mProductElement?.tags!!
                    for (tag in tags) {
                        tagList_sub.add(tag)
                        combineList.add(tag)
                    }
                    playLoad["tags"] = tagList_sub
                }

                // Passing this as the first argument lets the adapter report taps back through
                // onPeopleClicked.
                mRecyclerView.adapter = MBPeopleAdapter(this, combineList, playLoad, peopleList)

            } catch (e: Exception) {
                // Any exception from decoding or from building the lists lands here; if it happens
                // before the adapter line, the screen is left with no adapter.
                mProductElement = null
                Timber.d("Product Success Failed to parse product element json : $e")
            }
        }
    }

    /**
     * Calls AppCompatActivity.finish directly, then applies the same exit animation that the
     * finish override uses.
     */
    private fun onCloseButtonPressed() {
        super.finish()
        overridePendingTransition (R.anim.scale_up, R.anim.slide_out_exit)
    }

    /**
     * The mode picks which list mode the grid screen opens in; a mode matching none of the three
     * keys does nothing. For "people", the slug is looked up by the tapped name, and it is null if
     * the name is not in the dictionary.
     */
    override fun onPeopleClicked(data: String, mode: String, peopleDict: HashMap<String, String>) {
        Timber.d("Product Success people: $data, mode: $mode Dict: $peopleDict")
        when (mode) {
            "people" -> {
                val intent = Intent(this, MBMovieGridListActivity::class.java)
                intent.apply {
                    putExtra("MBMovieGridListActivityMode", MBMovieGridListActivityMode.PeopleListMode.value)
                    putExtra("kPeopleName", data)
                    putExtra("kPeopleSlug", peopleDict[data])
                    startActivity(this)
                }
                // Called right after startActivity so that the transition into the grid screen
                // uses these enter and exit animations.
                overridePendingTransition (R.anim.slide_in_enter, R.anim.scale_down)
            }
            "category" -> {
                val intent = Intent(this, MBMovieGridListActivity::class.java)
                intent.apply {
                    putExtra("MBMovieGridListActivityMode", MBMovieGridListActivityMode.CategoryListMode.value)
                    putExtra("MBMovieGridListActivityCategoryName", data)
                    startActivity(this)
                }
                overridePendingTransition (R.anim.slide_in_enter, R.anim.scale_down)
            }
            "tags" -> {
                val intent = Intent(this, MBMovieGridListActivity::class.java)
                intent.apply {
                    putExtra("MBMovieGridListActivityMode", MBMovieGridListActivityMode.TagListMode.value)
                    putExtra("kTagName", data)
                    startActivity(this)
                }
                overridePendingTransition (R.anim.slide_in_enter, R.anim.scale_down)
            }
        }
    }
}
