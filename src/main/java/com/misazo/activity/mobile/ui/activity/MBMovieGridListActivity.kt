/*
 * Shows a three-column grid of product posters whose source is picked once from the launching
 * intent: favorites, history, or product lists by catalog, genre, tag, category, person or
 * origin-and-genre. onCreate binds the views and copies the intent extras into the m* fields and
 * mCurrentMode. The first onResume posts one delayed loadData, and swipe-to-refresh calls it
 * again. loadData dispatches to a per-mode loader that calls MonoMaxAPI with success and failure
 * callbacks; each success callback maps the returned elements into MoviePosterElement items and
 * replaces the RecyclerView adapter with a new MBPosterGridAdapter that reports taps back to
 * onPosterClick. In history mode a delete button confirms, clears all history through the API and
 * reloads.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.FavoriteElement
import com.misazo.activity.api.model.HistoryElement
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapter
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapterDelete
import com.misazo.activity.util.ItemOffsetDecoration
import java.net.URLEncoder
import timber.log.Timber
import androidx.appcompat.app.AppCompatActivity

/**
 * Implements MBPosterGridAdapterDelete so every adapter built here can take this activity as its
 * listener and route poster taps to onPosterClick.
 */
class MBMovieGridListActivity : AppCompatActivity() , MBPosterGridAdapterDelete {

    companion object {

        /**
         * Intent extra keys read by deterMineMode; kMode carries an Int compared against
         * MBMovieGridListActivityMode values, and the rest carry the parameters each mode sends to
         * its API call or shows as its title.
         */
        const val kMode = "MBMovieGridListActivityMode"
        const val kCatalogID = "MBMovieGridListActivityCatalogID"
        const val kCatalogKey = "MBMovieGridListActivityCatalogKey"
        const val kCatalogName = "MBMovieGridListActivityCatalogName"
        const val kCategoryName = "MBMovieGridListActivityCategoryName"
        const val kGenreID = "kGenreID"
        const val kGenreName = "kGenreName"
        const val kTagName = "kTagName"
        const val kProductType = "kProductType"
        const val kPeopleName = "kPeopleName"
        const val kPeopleSlug = "kPeopleSlug"
        const val kTitleName  = "kTitleName"
        const val kOriginName = "kOriginName"
        val TAG = MBMovieGridListActivity::class.java.simpleName
        /**
         * Span count of the GridLayoutManager, so posters are laid out three per row.
         */
        const val COLUMN_COUNT  = 3
    }

    private lateinit var mToolbar : Toolbar
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSwipeRefreshLayout : SwipeRefreshLayout
    private lateinit var mTitle : TextView
    private lateinit var mDeleteButton : ImageButton
    /**
     * Starts as FavoriteMode and is changed only by deterMineMode; loadData and onDelete both
     * branch on it, so it has to be set before the first load.
     */
    private var mCurrentMode = MBMovieGridListActivityMode.FavoriteMode

    // current catalog  info
    private var mCatalogID : Int = 0
    private var mCatalogKey : String? = null
    private var mCatalogName : String? = null
    private var mGenreID : Int = 0
    private var mCategoryName : String? = null
    private var mGenreName : String = ""
    /**
     * Default product type used by loadGenre and loadOriginGenre unless deterMineMode finds both
     * the kGenreName and kProductType extras.
     */
    private var mProductType :String = "movie"
    private var mTagName : String = ""
    private var mPeopleName : String? = null
    /**
     * Passed with !! in loadPeople, so people mode needs the kPeopleName extra, the only case in
     * which deterMineMode assigns this field.
     */
    private var mPeopleSlug : String? = null
    private var mTitleName : String? = null
    /**
     * Passed with !! in loadOriginGenre; deterMineMode sets it only when the kOriginName extra
     * exists.
     */
    private var mOriginName : String? = null

    /**
     * Guards onResume so the delayed first load runs once per activity instance; later loads come
     * from swipe-to-refresh or from a history deletion.
     */
    private var isAlreadyLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_movie_grid_list)

        // initViews has to run first because deterMineMode writes to mTitle and mDeleteButton,
        // which are lateinit and assigned there.
        initViews()
        deterMineMode()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Runs after super.onBackPressed has finished the activity, to replace its exit animation;
        // the toolbar up arrow reaches this method through onSupportNavigateUp, so it gets the
        // same transition.
        overridePendingTransition(R.anim.scale_up  , R.anim.slide_out_exit)
    }

    private fun initViews()
    {
        // tool bar
        mToolbar = findViewById<Toolbar>(R.id.mb_movie_grid_list_tool_bar) as Toolbar
        // The toolbar becomes the action bar so that setDisplayHomeAsUpEnabled can add the up
        // arrow.
        setSupportActionBar(mToolbar)

        if (supportActionBar != null)
        {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // swipe refresh view
        mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mb_movie_grid_list_swipe_refresh_layout) as SwipeRefreshLayout
        // Pull-to-refresh reruns the loader of the current mode.
        mSwipeRefreshLayout.setOnRefreshListener { loadData() }

        // initialize recycler view
        mRecyclerView = findViewById<RecyclerView>(R.id.mb_movie_grid_list_recycler_view) as RecyclerView
        mRecyclerView.layoutManager = GridLayoutManager(this, COLUMN_COUNT)
        // ItemOffsetDecoration is given the small margin dimension resource to space the posters.
        val itemDecoration = ItemOffsetDecoration(this, R.dimen.margin_padding_size_small)
        mRecyclerView.addItemDecoration(itemDecoration)

        // text for title
        mTitle = findViewById(R.id.mb_movie_grid_list_title_text_view)

        // delete button
        mDeleteButton = findViewById(R.id.mb_movie_grid_list_delete_button)
        // The listener is always attached, but onDelete acts only in history mode, the only branch
        // of deterMineMode that makes this button visible.
        mDeleteButton.setOnClickListener {
            onDelete()
        }
    }

    private fun deterMineMode()
    {
        // get the mode from intent;
        val mode = intent.getIntExtra(kMode, 0)

        // no matter what mode we should initialize catalog info
        mCatalogID = intent.getIntExtra(kCatalogID, 0)
        mCatalogKey = intent.getStringExtra(kCatalogKey)
        mCatalogName = intent.getStringExtra(kCatalogName)
        mGenreID = intent.getIntExtra(kGenreID, 0)
        mCategoryName = intent.getStringExtra(kCategoryName)

        // Genre values are taken only when both extras are present; with either missing,
        // mGenreName stays empty and mProductType stays "movie". The ?: "" fallbacks only satisfy
        // the type checker, since each extra was just found non-null.
        if (intent.getStringExtra(kGenreName) != null && intent.getStringExtra(kProductType) != null)
        {
            // genre case
            mGenreName = intent.getStringExtra(kGenreName) ?: ""
            mProductType = intent.getStringExtra(kProductType) ?: ""
        }

        if (intent.getStringExtra(kTagName) != null)
        {
            // tag case
            mTagName = intent.getStringExtra(kTagName) ?: ""
        }

        if (intent.getStringExtra(kPeopleName) != null)
        {
            // people case
            mPeopleName = intent.getStringExtra(kPeopleName) ?: ""
            // The slug falls back to an empty string when only the name was sent, so the later !!
            // in loadPeople does not throw in that case.
            mPeopleSlug = intent.getStringExtra(kPeopleSlug) ?: ""
        }

        // origin genre case
        if (intent.getStringExtra(kTitleName) != null)
        {
            mTitleName = intent.getStringExtra(kTitleName) ?: ""
        }

        if (intent.getStringExtra(kOriginName) != null)
        {
            mOriginName = intent.getStringExtra(kOriginName) ?: ""
        }


        Timber.d("Mode value : $mode")

        // Each branch sets the mode and the toolbar title; every mode except favorites and history
        // takes its title from the matching extra.
        if (mode == MBMovieGridListActivityMode.FavoriteMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.FavoriteMode
            mTitle.text = getString(R.string.Favorite)
        }
        else if  (mode == MBMovieGridListActivityMode.HistoryMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.HistoryMode
            mTitle.text = getString(R.string.my_history)
            mDeleteButton.visibility = View.VISIBLE
        }
        else if (mode == MBMovieGridListActivityMode.CatalogListMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.CatalogListMode
            mTitle.text = mCatalogName
        }
        else if (mode == MBMovieGridListActivityMode.GenreListMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.GenreListMode
            mTitle.text = mGenreName
        }
        else if (mode == MBMovieGridListActivityMode.TagListMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.TagListMode
            mTitle.text = mTagName
        }
        else if (mode ==  MBMovieGridListActivityMode.CategoryListMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.CategoryListMode
            mTitle.text = mCategoryName
        }
        else if (mode == MBMovieGridListActivityMode.PeopleListMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.PeopleListMode
            mTitle.text = mPeopleName
        }
        else if (mode == MBMovieGridListActivityMode.OriginGenreListMode.value)
        {
            mCurrentMode = MBMovieGridListActivityMode.OriginGenreListMode
            mTitle.text = mTitleName
        }
    }

    override fun onResume() {
        super.onResume()

        if (!isAlreadyLoad)
        {
            isAlreadyLoad = true
            // Handler() without arguments binds to the looper of the calling thread, here the main
            // thread, so loadData runs on the UI thread about 500 ms after the first resume.
            val handler = Handler()

           handler.postDelayed({
               loadData()
           } , 500)
        }
    }

    private fun loadData()
    {
        // Each branch only starts a request; results arrive later in the matching onLoad…Success
        // or onLoad…Failed callback, which switches the spinner off.
        when(mCurrentMode)
        {
            MBMovieGridListActivityMode.FavoriteMode -> { loadFavorite() }
            MBMovieGridListActivityMode.HistoryMode -> { loadHistory() }
            MBMovieGridListActivityMode.CatalogListMode -> { loadCatalog() }
            MBMovieGridListActivityMode.GenreListMode -> { loadGenre() }
            MBMovieGridListActivityMode.TagListMode -> { loadTag() }
            MBMovieGridListActivityMode.CategoryListMode -> { loadCategory() }
            MBMovieGridListActivityMode.PeopleListMode -> { loadPeople() }
            MBMovieGridListActivityMode.OriginGenreListMode -> { loadOriginGenre() }

            else ->{
                loadFavorite()
            }
        }
    }

    // region exist because of using poster grid adapter .

    override fun onPosterClick(moviePosterElement: MoviePosterElement) {

        Timber.d("Movie poster clicked : $moviePosterElement")

        // The detail screen gets the poster's movieID under the "kProductID" key; the transition
        // is overridden right after startActivity so it applies to this launch.
        val intent = Intent(this , MBProductDetailActivity::class.java)
        intent.putExtra("kProductID" , moviePosterElement.movieID)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter , R.anim.scale_down)
    }
    // endregion

    // region load favorite

    private fun loadFavorite()
    {
        // The spinner is switched on after the request is issued; the success and failure
        // callbacks both switch it off.
        MonoMaxAPI.getFavoritesList(this , { favoriteList ->
            onLoadFavoriteSuccess(favoriteList)
        }, { message ->
            onLoadFavoriteFailed(message)
        })

        mSwipeRefreshLayout.isRefreshing = true
    }

   /**
    * Shows a success toast, stops the spinner on the UI thread, then rebuilds the grid. Favorites
    * pass null as progress, and a favorite without a product becomes a poster with an empty path
    * and id 0.
    */
   internal fun onLoadFavoriteSuccess(favoriteList: List<FavoriteElement>?)
   {
       Timber.d("favorite loaded : $favoriteList")
       Toast.makeText(this , R.string.favorite_load_success , Toast.LENGTH_SHORT).show()
       runOnUiThread {
           mSwipeRefreshLayout.isRefreshing = false
       }

       // An empty or null result installs an empty adapter and returns, so a refresh that comes
       // back empty clears the previous posters from the screen.
       if (favoriteList == null || favoriteList.count() == 0)
       {
           Toast.makeText(this , "Favorite list is empty" , Toast.LENGTH_SHORT).show()
           mRecyclerView.adapter = MBPosterGridAdapter(emptyList<MoviePosterElement>() , this)
           return
       }

       // The range 0..count-1 maps each favorite to one poster in order, e.g. three favorites give
       // indices 0, 1, 2 and three posters.
       val moviePosterList = (0..(favoriteList.count() - 1)).map {
                  MoviePosterElement(favoriteList[it].product?.poster ?: "" , favoriteList[it].product?.id ?: 0 , null , 0)
       }

       val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
       mRecyclerView.adapter = posterGridAdapter
   }

   /**
    * The failure message is not used; only a fixed toast is shown and the spinner stopped.
    */
   internal fun onLoadFavoriteFailed(message: String?)
   {
       Toast.makeText(this , R.string.favorite_load_failed , Toast.LENGTH_SHORT).show()
       runOnUiThread {
           mSwipeRefreshLayout.isRefreshing = false
       }
   }
    // endregion

    // region load history
    private fun loadHistory()
    {
        MonoMaxAPI.getHistory(this , { favoriteList ->
            onLoadHistorySuccess(favoriteList)

        }, { message ->
            onLoadHistoryFailed(message)
        })

        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * A null result only shows a toast and keeps the current grid. An empty list is not caught:
     * 0..-1 is an empty range, so map yields no posters and an empty adapter is installed. History
     * posters carry the product's progress value into the adapter.
     */
    internal fun onLoadHistorySuccess(historyList: List<HistoryElement>?)
    {
        Timber.d("history list success : $historyList")

        mSwipeRefreshLayout.isRefreshing = false

        if (historyList == null)
        {
            Toast.makeText(this , R.string.history_empty_or_null , Toast.LENGTH_SHORT).show()
            return
        }

        val moviePosterList = (0..(historyList.count() - 1)).map {
            MoviePosterElement(historyList[it].product?.poster ?: "" , historyList[it].product?.id ?: 0 , historyList[it].product?.progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter
    }

    internal fun onLoadHistoryFailed(message : String?)
    {
        Toast.makeText(this , R.string.history_load_failed , Toast.LENGTH_SHORT).show()

        mSwipeRefreshLayout.isRefreshing = false
    }
    // endregion

    // region load catalog

    private fun loadCatalog()
    {
        Timber.d("getting catalog , catalog id : $mCatalogID" + ",catalog key : $mCatalogKey")

        // Encodes the catalog key as UTF-8 form data before passing it, so for example a space
        // becomes "+"; the fixed 100 is handed to the API as given.
        val encodeKey =  URLEncoder.encode(mCatalogKey , "utf-8")
        MonoMaxAPI.getProductListForCatalogID(this , mCatalogID , encodeKey , 100 , { productElementList ->
            onLoadCatalogSuccess(productElementList)

        }, {code , message ->
            onLoadCatalogFailed(code ,message )
        })

        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * The list parameter is non-null, so there is no empty check; an empty list maps through the
     * empty range 0..-1 to an empty adapter, which clears the grid.
     */
    internal fun onLoadCatalogSuccess(productElementList : List<ProductElement>)
    {
        Timber.d("get catalog success  : $productElementList")
        mSwipeRefreshLayout.isRefreshing = false

        val moviePosterList = (0..(productElementList.size - 1)).map {
            MoviePosterElement(productElementList[it].poster ?: "" , productElementList[it].id ?: 0  , productElementList[it].progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter
    }

    /**
     * Among the load failures, only this one logs the code and message before the toast.
     */
    internal fun onLoadCatalogFailed( code: Int , message : String?)
    {
        Timber.d("get catalog failed , code : $code , message : $message")
        Toast.makeText(this , R.string.catalog_load_failed , Toast.LENGTH_SHORT).show()
        mSwipeRefreshLayout.isRefreshing = false
    }
    // endregion

    // region load genre

    private fun loadGenre()
    {
        Timber.d("Loading genre , product type : $mProductType , genre id : $mGenreID")

        // Here and in the loaders below, the spinner is switched on before the request rather than
        // after it.
        mSwipeRefreshLayout.isRefreshing = true

        // mProductType and mGenreID come from the intent; the fixed 1 and 150 are passed to the
        // API as given.
        MonoMaxAPI.getProductListByGenre(this ,
            mProductType ,
            mGenreID ,
            1 ,
            150 , { genreList ->
            onLoadGenreSuccess(genreList)

        } , { code ,message ->
            onLoadGenreFailed(code , message)
        })

    }

    /**
     * A null or empty list only shows a toast and returns, leaving the previous grid on screen, so
     * a refresh that comes back empty does not clear old posters. Tag, category, people and
     * origin-genre results follow the same rule.
     */
    internal fun onLoadGenreSuccess(productList: List<ProductElement>?)
    {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("Load genre success ,size : ${productList?.size}")

        if (productList == null || productList.isEmpty())
        {
            Toast.makeText(this , R.string.genre_list_empty , Toast.LENGTH_SHORT).show()
            return
        }

        val moviePosterList = (0..(productList.size - 1)).map {
            MoviePosterElement(productList[it].poster ?: "" , productList[it].id ?: 0  , productList[it].progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter

    }

    internal fun onLoadGenreFailed( code: Int , message: String?)
    {
        mSwipeRefreshLayout.isRefreshing = false
        Toast.makeText(this , R.string.catalog_load_failed , Toast.LENGTH_SHORT).show()
    }
      // endregion

    // region load tag

    private fun loadTag()
    {
        Timber.d("Loading tag , tag name : $mTagName")
        mSwipeRefreshLayout.isRefreshing = true

       // mTagName is empty text when the kTagName extra was missing, and is then sent as it is.
       MonoMaxAPI.getProductListByTag(this , mTagName , 1 , 200 , { productList ->
              onLoadTagSuccess(productList)

       }, { code ,message ->
           onLoadTagFailed(code ,message)
       })
    }

    internal fun onLoadTagSuccess( productList: List<ProductElement>?)
    {
        mSwipeRefreshLayout.isRefreshing = false

        Timber.d("Load tag success : $productList")

        if (productList == null || productList.isEmpty())
        {
            // empty
            Toast.makeText(this , getString(R.string.empty_data) , Toast.LENGTH_LONG).show()
            return
        }

        val moviePosterList = (0..(productList.size - 1)).map {
            MoviePosterElement(productList[it].poster ?: "" , productList[it].id ?: 0  , productList[it].progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter
    }

    internal fun onLoadTagFailed( code : Int , message : String? )
    {
        mSwipeRefreshLayout.isRefreshing = false

        Toast.makeText(this , getString(R.string.general_load_failed) , Toast.LENGTH_SHORT).show()
    }

    // endregion

    // region load category

    private fun loadCategory()
    {
        Timber.d("Loading category , category name : $mCategoryName")
        mSwipeRefreshLayout.isRefreshing = true

        // A null category name is sent as an empty string.
        MonoMaxAPI.getProductListByCategory(this , mCategoryName ?: "" , 1 , 200 , { productList ->
            onLoadCategorySuccess(productList)

        } , {code , message ->
            onLoadCategoryFailed(code , message)
        })
    }

    internal fun onLoadCategorySuccess(productList: List<ProductElement>?)
    {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("load category success : $productList")

        // isNullOrEmpty declares a contract, so once it returns false productList is smart-cast to
        // non-null for the mapping below.
        if (productList.isNullOrEmpty())
        {
            // empty
            Toast.makeText(this , getString(R.string.empty_data) , Toast.LENGTH_LONG).show()
            return
        }

        val moviePosterList = (0..(productList.size - 1)).map {
            MoviePosterElement(productList[it].poster ?: "" , productList[it].id ?: 0  , productList[it].progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter
    }

    internal fun onLoadCategoryFailed( code : Int , message : String?)
    {
        mSwipeRefreshLayout.isRefreshing = false

        Toast.makeText(this , getString(R.string.general_load_failed) , Toast.LENGTH_SHORT).show()
    }

    // endregion

    // region load people

    private fun loadPeople()
    {
        Timber.d("Loading tag , People slug : $mPeopleSlug")

        mSwipeRefreshLayout.isRefreshing = true
        // The !! requires mPeopleSlug to be non-null; deterMineMode sets it only when kPeopleName
        // is present.
        MonoMaxAPI.getProductListByPeople(this , mPeopleSlug!! , 1 , 200 , { productList ->
              onLoadPeopleSuccess(productList)

        }, { code ,message ->
             onLoadPeopleFailed(code ,message )
        })
    }

    internal fun onLoadPeopleSuccess( productList: List<ProductElement>?)
    {
        mSwipeRefreshLayout.isRefreshing = false

        Timber.d("Load tag success : $productList")

        if (productList == null || productList.isEmpty())
        {
            // empty
            Toast.makeText(this , getString(R.string.empty_data) , Toast.LENGTH_LONG).show()
            return
        }

        val moviePosterList = (0..(productList.size - 1)).map {
            MoviePosterElement(productList[it].poster ?: "" , productList[it].id ?: 0  , productList[it].progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter
    }

    internal fun onLoadPeopleFailed( code : Int , message : String? )
    {
        mSwipeRefreshLayout.isRefreshing = false
        Toast.makeText(this , getString(R.string.general_load_failed) , Toast.LENGTH_SHORT).show()
    }
    // endregion

    // region origin genre

    private fun loadOriginGenre()
    {
        mSwipeRefreshLayout.isRefreshing = true

       // Sends mProductType and mGenreName along with the origin name; the !! requires the
       // kOriginName extra, and the genre pair keeps its defaults unless both kGenreName and
       // kProductType were supplied.
       MonoMaxAPI.getProductListByOriginGenre(this , mProductType , mOriginName!! , mGenreName , 1 , 200 , { productList ->
           onLoadOriginGenreSuccess(productList)
       } , { code ,message ->
           onLoadOriginGenreFailed(code ,message )
       })
    }

    internal fun onLoadOriginGenreSuccess( productList: List<ProductElement>?)
    {
        mSwipeRefreshLayout.isRefreshing = false

        if (productList == null || productList.isEmpty())
        {
            // empty
            Toast.makeText(this , getString(R.string.empty_data) , Toast.LENGTH_LONG).show()
            return
        }

        val moviePosterList = (0..(productList.size - 1)).map {
            MoviePosterElement(productList[it].poster ?: "" , productList[it].id ?: 0  , productList[it].progress , 0)
        }

        val posterGridAdapter = MBPosterGridAdapter(moviePosterList , this)
        mRecyclerView.adapter = posterGridAdapter
    }

    internal fun onLoadOriginGenreFailed( code : Int , message : String?)
    {
        mSwipeRefreshLayout.isRefreshing = false

        Toast.makeText(this , getString(R.string.general_load_failed) , Toast.LENGTH_SHORT).show()
    }
    // endregion

    // region deletion

    private fun onDelete()
    {
        // Only history mode has a delete action; a click in any other mode does nothing.
        when(mCurrentMode)
        {
            MBMovieGridListActivityMode.HistoryMode -> { confirmDeleteHistory() }
            else -> {

            }
        }
    }

    private fun confirmDeleteHistory()
    {
        // Cancel only closes the dialog; the history is deleted only from the positive button.
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_history)
            .setMessage(R.string.confirm_delete_history)
            .setNegativeButton(R.string.Cancel) {_,_ -> }
            .setPositiveButton(R.string.Delete) { _,_ -> deleteHistory() }
            .create().show()
    }

    private fun deleteHistory()
    {
        Timber.d("Deleting history")
        // Clears all history in one API call; the grid on screen stays as it is until the reload
        // started by either callback.
        MonoMaxAPI.deleteAllHistory(this , {
            onDeleteHistorySuccess()

        } , {code ,message ->
            onDeleteHistoryFailed(code , message)
        })
    }

    internal fun onDeleteHistorySuccess()
    {
        Timber.d("on delete history success")

        // The toast and the reload run on the UI thread; in history mode loadData fetches the
        // history again, so the grid reflects the deletion.
        runOnUiThread {
            Toast.makeText(this , R.string.history_deleted , Toast.LENGTH_SHORT).show()
            loadData()
        }
    }

    internal fun onDeleteHistoryFailed(code: Int , message : String?)
    {
        Timber.d("on delete history failed , code : $code ,messasge : $message")
        // The grid is reloaded after a failed deletion too, so it shows whatever the API now
        // returns.
        runOnUiThread {
            Toast.makeText(this , R.string.history_delete_failed , Toast.LENGTH_SHORT).show()
            loadData()
        }


    }

    // endregion




}
