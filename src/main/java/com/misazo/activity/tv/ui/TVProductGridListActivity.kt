/*
 * Shows a leanback grid of product poster cards for one listing chosen by intent extras: genre,
 * tag, category, people or origin-genre. setupData copies the extras into the m* fields before the
 * layout is set, then onStart picks a loader from mList. Each loader calls MonoMaxAPI with the
 * shared success and failure callbacks, which hide the progress view. On success the products
 * become MovieElement cards packed into rows of COLUMN cards inside a VerticalGridView, and
 * mProductList keeps the result so the genre case skips reloading on later starts.
 */
package com.misazo.activity.tv.ui

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.presenter.GridItemPresenter
import com.misazo.activity.tv.presenter.MoviePosterCardPresenter
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class TVProductGridListActivity : FragmentActivity() {

    private lateinit var mTextView: TextView
    private lateinit var mVerticalGridView: VerticalGridView
    /**
     * Defaults used when an extra is absent; setupData overwrites them from the launching intent.
     */
    var mType = "movie"
    var mGenreID = 1
    var mGenreName = ""
    var mList = ""
    var mProductList: List<ProductElement>? = null
    var mGenreValue = ""
    var mProductType = ""
    var mOriginName = ""

    /**
     * Cards per row: renderVerticalGridView starts a new ListRow once the current one holds this
     * many.
     */
    val COLUMN = 7

    /**
     * Intent extra keys read by setupData; a caller must set kList to one of the values handled in
     * onStart or nothing is loaded.
     */
    companion object {
        const val kType = "TVListGenreActivityType"
        const val kGenreID = "TVListGenreActivityGenreID"
        const val kGenreName = "TVListGenreActivityGenreName"
        const val kList = "TVListGenreActivityList"
        const val kGenreValue = "TVListGenreActivityGenreValue"
        const val kProductType = "TVListGenreActivityProductType"
        const val kOriginName = "TVListGenreActivityOriginName"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupData()
        setContentView(R.layout.activity_tv_list_by_genre)
        mVerticalGridView = findViewById(R.id.tv_list_by_genre_vertical_grid_view)
        mTextView = findViewById(R.id.tv_list_by_genre_text_view)
        mTextView.text = mGenreName
    }

    override fun onStart() {
        super.onStart()
        Timber.d("type : ${mType},genre ID : ${mGenreID} List : ${mList}")
        // Runs on every onStart, so the people, tag, category and origin-genre cases refetch each
        // time the activity returns to the foreground. Any other mList value, including "" when
        // the extra is missing, loads nothing and leaves the grid empty.
        when (mList) {
            "people" -> loadProductListPeople()
            "tag" -> loadProductListTag()
            "category" -> loadProductListCategory()
            "genre" -> {
                //Load only when no product list has been loaded yet
                if (mProductList == null || mProductList!!.isEmpty()) {
                    loadProductList()
                }
            }
            "origin-genre" -> loadOriginGenre()
        }
    }

    private fun setupData() {
        // The null check keeps the "movie" default when no type extra was passed.
        if (intent?.getStringExtra(kType) != null) {
            mType = intent?.getStringExtra(kType) ?: "movie"
        }
        mGenreID = intent?.getIntExtra(kGenreID, 1) ?: 1
        mGenreName = intent?.getStringExtra(kGenreName) ?: ""
        mList = intent?.getStringExtra(kList) ?: ""
        mGenreValue = intent?.getStringExtra(kGenreValue) ?: ""
        mProductType = intent?.getStringExtra(kProductType) ?: ""
        mOriginName = intent?.getStringExtra(kOriginName) ?: ""
        Timber.d("type : ${mType},genre ID : ${mGenreID} List : ${mList}")
    }

    private fun loadTestData() {
        val gridRowAdapter = ArrayObjectAdapter(ListRowPresenter())
        for (j in 1..10) {
            val listRowAdapter = ArrayObjectAdapter(GridItemPresenter(this))
            for (i in 1..10) {
                listRowAdapter.add("Item $i")
            }
            gridRowAdapter.add(ListRow(listRowAdapter))
        }
        val adapter = ItemBridgeAdapter(gridRowAdapter)
        mVerticalGridView.adapter = adapter
    }

    private fun loadProductList() {
        Timber.d("Loading product list by type : ${mType} , genre id : ${mGenreID}")
        ViewUtil.showLoadingProgressViewForActivity(this)
        // Requests page 1 with up to 1000 items, so the whole genre is expected in one call.
        MonoMaxAPI.getProductListByGenre(this, mType, mGenreID, 1, 1000, { onLoadProductListSuccess(it) }, { code, message -> onLoadProductListFailed(code, message) })
    }

    private fun onLoadProductListSuccess(productList: List<ProductElement>?) {
        // The callback can arrive after the activity starts closing; returning early keeps it from
        // touching views or state then.
        if (isFinishing)
            return
        // Stored before the empty check, so an empty result is kept as well; the genre case in
        // onStart still reloads because it also tests isEmpty.
        mProductList = productList
        ViewUtil.hideLoadingProgressViewForActivity(this)
        Timber.d("got product list : ${productList}")
        if (productList == null || productList.isEmpty()) {
            Timber.d("Product list is null or empty")
            // Only a toast is shown; the grid adapter is left as it was, so earlier cards stay
            // visible.
            runOnUiThread {
                Toast.makeText(this, R.string.genre_list_empty, Toast.LENGTH_LONG).show()
            }
            return
        }
        renderVerticalGridView(productList)
    }

    private fun onLoadProductListFailed(code: Int, message: String) {
        if (isFinishing)
            return
        // Failure is only logged: mProductList and the grid keep their previous contents.
        ViewUtil.hideLoadingProgressViewForActivity(this)
        Timber.d("get product list failed ,code : ${code} ,message : ${message}")
    }

    private fun renderVerticalGridView(productList: List<ProductElement>) {
        //Render vertical grid view

        val gridRowAdapter = ArrayObjectAdapter(ListRowPresenter())

        // One presenter instance is shared by every row adapter, with card size taken from
        // dimension resources.
        val cardPresenter: Presenter = MoviePosterCardPresenter(this,
                this,
                this.resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
                this.resources.getDimensionPixelSize(R.dimen.tv_poster_card_height),
                null)

        var listRowAdapter = ArrayObjectAdapter(cardPresenter)
        for (i in 0 until productList.size) {
            // The size check runs before each add, so a full row is flushed only when another
            // product follows. Example: 16 products give rows of 7, 7 and 2.
            if (listRowAdapter.size() == COLUMN) {
                gridRowAdapter.add(ListRow(listRowAdapter))
                listRowAdapter = ArrayObjectAdapter(cardPresenter)
            }
            val product = productList[i]
            // Null product fields become 0 or "", title and description each fill two constructor
            // slots, and the remaining slots get fixed empty or zero values.
            val movie = MovieElement(product.id ?: 0, product.title ?: "", product.title
                    ?: "", product.kind ?: "", product.description
                    ?: "", product.description ?: "", product.poster
                    ?: "", product.banner ?: "", "", product.year
                    ?: 0, "", 0, 0, 0)
            listRowAdapter.add(movie)
        }
        // Adds the last, possibly partial row; it is skipped when that row holds nothing.
        if (listRowAdapter.size() > 0) {
            gridRowAdapter.add(ListRow(listRowAdapter))
        }

        val adapter = ItemBridgeAdapter(gridRowAdapter)
        mVerticalGridView.adapter = adapter
    }

    private fun loadProductListTag() {

        // A non-empty mGenreValue replaces mGenreName and becomes the tag sent to the API; the
        // field stays changed for later onStart calls, while the heading set in onCreate keeps the
        // original name.
        if(!mGenreValue.equals("")) mGenreName = mGenreValue
        
        Timber.d("Loading product list by type : ${mType} , tag namme : ${mGenreName} ,  ${mGenreName}")
        ViewUtil.showLoadingProgressViewForActivity(this)
        MonoMaxAPI.getProductListByTag(this, mGenreName, 1, 1000, { onLoadProductListSuccess(it) }, { code, message -> onLoadProductListFailed(code, message) })
    }

    private fun loadProductListCategory() {

        // Same override as the tag case: the non-empty mGenreValue becomes the category name
        // queried.
        if(!mGenreValue.equals("")) mGenreName = mGenreValue
        
        Timber.d("Loading product list by type : ${mType} , category name : ${mGenreName} , ${mGenreValue}")
        ViewUtil.showLoadingProgressViewForActivity(this)
        MonoMaxAPI.getProductListByCategory(this, mGenreName, 1, 1000, { onLoadProductListSuccess(it) }, { code, message -> onLoadProductListFailed(code, message) })
    }

    private fun loadProductListPeople() {
        Timber.d("Loading product list by type : ${mType} , people name : ${mGenreName}")
        ViewUtil.showLoadingProgressViewForActivity(this)
        MonoMaxAPI.getProductListByPeople(this, mGenreName, 1, 1000, { onLoadProductListSuccess(it) }, { code, message -> onLoadProductListFailed(code, message) })
        
    }

    private fun loadOriginGenre() { 
        // Unlike the other loaders it shows no progress view and asks for 200 items, yet the
        // shared callbacks still call the hide method.
        MonoMaxAPI.getProductListByOriginGenre(this,mProductType,mOriginName, mGenreName, 1, 200, { onLoadProductListSuccess(it) }, { code, message -> onLoadProductListFailed(code, message) })
    }

}
