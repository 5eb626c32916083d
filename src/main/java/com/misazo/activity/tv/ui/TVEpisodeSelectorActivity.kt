/*
 * Lets the viewer pick an episode of a product and returns the choice as the activity result. Each
 * onResume shows a spinner and fetches the product detail for the product id given in the intent.
 * On success the episodes are stored, and bindGrid shows them as one leanback ListRow of
 * EpisodePresenter cards inside a VerticalGridView. CustomRowPresenter receives the index of the
 * current episode. Choosing a card sets the result and finishes, and setupUI must assign the views
 * before the first onResume calls showLoading.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.presenter.CustomRowPresenter
import com.misazo.activity.tv.presenter.EpisodePresenter
import com.misazo.activity.tv.presenter.EpisodePresenterDelegate
import timber.log.Timber

class TVEpisodeSelectorActivity : Activity() {


    /**
     * Request code, result value and intent extra keys shared with code that launches this
     * activity and reads its result.
     */
    companion object {
        val REQUEST_CODE: Int = 70000
        val RESULT_NO_CHANGE = 70001
        val kEpisodeListJsonString = "kEpisodeListJsonString"
        val kProductId = "kProductId"
        val kCurrentEpisodeId = "kCurrentEpisodeId"
        val kPlayingTitle = "kPlayingTitle"

    }

    lateinit var mVerticalGridView : VerticalGridView
    lateinit var mContainer : LinearLayout
    lateinit var mProgresBar : ProgressBar

    var mProductId : Int = 0
    /**
     * Stays null until a product detail load succeeds, and is replaced on every later successful
     * load.
     */
    var mEpisodeList : List<EpisodeElement>? = null
    var mCurrentEpisodeId : Int = 0



    val TAG = "TVEpisodeSelectorActivity"

    /**
     * Created once in bindGrid and reused on every rebind, so repeated reloads from onResume share
     * one listener.
     */
    var mEpisodePresenterDelegate : EpisodePresenterDelegate? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_episode_selector)

        setupUI()
        setupData()

    }

    private fun setupUI(){
        Timber.d("setup UI () ")
        mVerticalGridView = findViewById(R.id.tv_episode_selector_vertical_grid_view)
        mContainer = findViewById(R.id.tv_episode_selector_container)
        mProgresBar = findViewById(R.id.tv_episode_selector_progress_bar)
    }
    private fun setupData(){
        Timber.d("setup data")
        // Both ids default to 0 when the extra is missing.
        mCurrentEpisodeId = intent.getIntExtra(kCurrentEpisodeId, 0)
        mProductId = intent.getIntExtra(kProductId, 0)

        Timber.d("episode element list : " + mEpisodeList + " ")
        Timber.d("Current episode id : " + mCurrentEpisodeId)


    }


    private fun bindGrid(){

        Timber.d("Binding grid")



        if(mEpisodePresenterDelegate == null){
            mEpisodePresenterDelegate = object  : EpisodePresenterDelegate{
                override fun onEpisodeSelect(episodeElement: EpisodeElement) {
                    Timber.d("on Episode select : " + episodeElement)
                    // The chosen episode's id becomes the result code, with no data intent
                    // attached, and it must be non-null.
                    setResult(episodeElement.id!!)
                    finish()

                }

            }
        }

        // For an empty list only a toast appears, and the grid keeps whatever adapter it already
        // had.
        if(mEpisodeList == null || mEpisodeList!!.size == 0){
            Timber.tag(TVSubListActivity.TAG).d("episode list is null or empty")
            runOnUiThread {
                Toast.makeText(this, "Episode list is empty" , Toast.LENGTH_SHORT).show()
            }

        }else{


            // Scans the whole list, so the last matching id wins. For example, with ids [11, 12,
            // 13] and current id 12, foundIndex is 1; with no match it stays 0.
            var foundIndex = 0
            var i = 0
            mEpisodeList!!.forEach {
                if(mCurrentEpisodeId == it.id){
                    Timber.d("found episode index: " + foundIndex)
                    foundIndex = i
                }
                ++i
            }


            // The outer vertical adapter holds a single row, and its presenter is given the index
            // found above.
            val verticalPresenter = CustomRowPresenter(foundIndex)

            val verticalAdapter = ArrayObjectAdapter(verticalPresenter)



            val gridPresenter = EpisodePresenter(this,  mEpisodePresenterDelegate, 0, null, 534, 330)


            // Every episode goes into one horizontal row, rendered by EpisodePresenter, which
            // reports picks through the shared delegate.
            val rowAdapter = ArrayObjectAdapter(gridPresenter)




            mEpisodeList!!.forEach {

                rowAdapter.add( it)
            }

            Timber.d("current episode index : " + foundIndex)

            val row = ListRow(0,  HeaderItem("") , rowAdapter)
            ListRowPresenter.SelectItemViewHolderTask(2)

            verticalAdapter.add(row)

            // ItemBridgeAdapter turns the leanback ObjectAdapter into the RecyclerView adapter
            // that VerticalGridView requires.
            val reIndrawVerticalAdapter = ItemBridgeAdapter(verticalAdapter)

            mVerticalGridView.adapter = reIndrawVerticalAdapter

        }

    }
    /**
     * Walks from the outer grid's first child to its ListRowPresenter row holder and smoothly
     * selects item 2 of the inner grid. If row 0 is not laid out yet, itemView is null and the
     * non-null assertion throws.
     */
    private fun scrollToPosition(){
        val itemView = mVerticalGridView.findViewHolderForPosition(0)?.itemView
        val bridgeViewHolder = mVerticalGridView.getChildViewHolder(itemView!!) as ItemBridgeAdapter.ViewHolder

        val rowPresenter = bridgeViewHolder.presenter as ListRowPresenter

        val listViewHolder = rowPresenter.getRowViewHolder(bridgeViewHolder.viewHolder) as ListRowPresenter.ViewHolder

        listViewHolder.gridView.setSelectedPositionSmooth(2)


    }

    private fun loadProductDetail(){
        showLoading()
        MonoMaxAPI.getProductDetail(this, mProductId, ::onLoadProductDetailSuccess, ::onLoadProductDetailFailed)
    }

    /**
     * Hides the episode container while the request is running; both callbacks call hideLoading to
     * bring it back.
     */
    private fun showLoading(){
        mContainer.visibility = View.GONE

        mProgresBar.visibility = View.VISIBLE

        mProgresBar.animate()

    }

    private fun hideLoading(){
        mContainer.visibility = View.VISIBLE

        mProgresBar.visibility = View.GONE
    }




    /**
     * hideLoading runs first so every branch restores the container. A null product stops here
     * with a toast. Non-null episodes are stored and the grid is rebuilt, while null episodes
     * produce a toast.
     */
    private fun onLoadProductDetailSuccess(productElement: ProductElement?, recommendedList: List<ProductElement>?){
        hideLoading()

        Timber.d("on load product detail success : " + productElement)

        if(productElement == null){
            Timber.d("Product element is null , stopping")
            Toast.makeText(this,"Error , product detail is null " , Toast.LENGTH_SHORT).show()

            return
        }

        productElement.episodes?.let {

            mEpisodeList = it
            bindGrid()
        }

        if(productElement.episodes == null){
            Timber.d("Episode is null , stopping")
            Toast.makeText(this,"Error, episode list is null " , Toast.LENGTH_SHORT).show()
            return
        }







    }

    /**
     * Reloads the product detail every time the activity returns to the foreground, rebuilding the
     * grid from fresh data.
     */
    override fun onResume() {
        super.onResume()
        loadProductDetail()
    }

    /**
     * On failure the previously stored episode list and grid are left untouched.
     */
    private fun onLoadProductDetailFailed(message : String){
        hideLoading()
        Timber.d("on load product detail failed : " + message)
        Toast.makeText(this,"Failed to load detail : " + message , Toast.LENGTH_SHORT).show()


    }

}
