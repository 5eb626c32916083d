/*
 * Shows a sports home screen inside a leanback browse container: when the view is created it shows
 * a spinner, requests the sport home sections from MonoMaxAPI and turns the response into
 * horizontal rows on a vertical grid. Each section type picks a row layout. Highlight, current and
 * upcoming sections each become one row of SportHighlightPresenter cells, while a vod section
 * becomes one row per sport group, with its entries converted to MovieElement posters. Selecting a
 * highlight cell calls back into this fragment, which opens the live player when the item carries
 * a stream URL. The browse container reaches the fragment through its nested MainFragmentAdapter.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.SportHomeData
import com.misazo.activity.api.model.SportHomeElement
import com.misazo.activity.api.model.SportHomeResponse
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.misazo.activity.tv.presenter.MoviePosterCardPresenter
import com.misazo.activity.tv.presenter.SportHighlightPresenter
import com.misazo.activity.tv.presenter.SportHighlightPresenterDelegate

import timber.log.Timber

/**
 * Acts as the delegate for its own highlight presenters, so cell selections come back to
 * onHighlightSelected.
 */
class TVSportFragment : Fragment(),BrowseSupportFragment.MainFragmentAdapterProvider,
    SportHighlightPresenterDelegate{

    /**
     * Both views are bound in onViewCreated; touching them earlier, for example through
     * showLoading, would throw because they are lateinit.
     */
    lateinit var mVerticalGridView : VerticalGridView
    lateinit var mLoadingProgressBar : ProgressBar

    /**
     * Created together with the fragment, so getMainFragmentAdapter hands the browse container the
     * same instance every time.
     */
    internal val mMainFragmentAdapter = TVSportFragmentAdapter(this)
    /**
     * Holds the last entrance transition state pushed in through setEntranceTransitionState; it
     * starts as true.
     */
    internal var mEntranceTransitionState = true


    /**
     * Pixel size handed to MoviePosterCardPresenter for vod poster cards, whereas highlight cells
     * are built at 900 by 600.
     */
    val CARD_WITDH = 219
    val CARD_HEIGHT = 324

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain the grid and progress bar ids that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_tv_sport, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mVerticalGridView = view.findViewById(R.id.tv_sport_vertical_grid_view)
        mLoadingProgressBar = view.findViewById(R.id.tv_sport_loading_progress_bar)


        // Focused rows are aligned with a 40% window offset and no fixed pixel offset, and rows
        // are spaced 20 pixels apart.
        mVerticalGridView.windowAlignment = BaseGridView.WINDOW_ALIGN_LOW_EDGE
        mVerticalGridView.windowAlignmentOffset = 0
        mVerticalGridView.windowAlignmentOffsetPercent = 40f
        Timber.d("default spacing : ${mVerticalGridView.verticalSpacing}")
        mVerticalGridView.verticalSpacing = 20
        // Turning off clipping lets cards draw beyond their row's bounds, for instance when a
        // focused card is enlarged.
        mVerticalGridView.clipChildren = false

        setEntranceTransitionState(mEntranceTransitionState)



        // Data loads on each view creation, so returning to the fragment after its view was
        // destroyed fetches the sport home again.
        loadData()

    }

    private fun showLoading(){
        mLoadingProgressBar.visibility = View.VISIBLE
    }

    private fun hideLoading(){
        mLoadingProgressBar.visibility = View.GONE
    }

    private fun loadData(){
        Timber.d("Loading sport home ")
        showLoading()

        // Both callbacks first check that the hosting activity still exists and is not finishing
        // before touching views, since the response may arrive after the user has left.
        MonoMaxAPI.getSportHome(requireContext(),
            { response -> handleLoadSuccess(response) },
            { code, message -> handleLoadFailed(code, message) })
    }

    /**
     * Builds one ArrayObjectAdapter of ListRow objects from the sections in response order. Each
     * row gets the next leanbackIndex as its id, so ids run 0, 1, 2 regardless of section type. A
     * null response, null data or an empty data list shows a toast instead of rows.
     */
    private fun handleLoadSuccess(sportHomeResponse : SportHomeResponse?){
        activity?.let { act->
            if(!act.isFinishing){
                hideLoading()
                if(sportHomeResponse != null && sportHomeResponse.data != null && sportHomeResponse.data.isNotEmpty()){
                    val allSportData = sportHomeResponse.data
                    var leanbackIndex: Long = 0

                    //list row presenter
                    val rowListPresenter = MovieListRowPresenter()
                    //new array adapter
                    val rowArrayObjectAdapter = ArrayObjectAdapter(rowListPresenter)
                    // converting data to the rows
                    allSportData.forEach { currentSportData ->
                        Timber.d("type : ${currentSportData.type}")
                        // Type strings match case-insensitively; a section whose type matches none
                        // of the four branches adds no row and leaves leanbackIndex unchanged.
                        if(currentSportData.type.equals("hightlight",ignoreCase = true)){
                            Timber.d("parsing highlight")
                            // Highlight items are shown in reverse order of the response, via
                            // sortHighLightData.
                            val highlightData = sortHighLightData(currentSportData)
                            val highlightItems = highlightData?.items
                            Timber.d("sport highlight array : $highlightItems")
                            if (highlightItems == null || highlightItems.isEmpty()) {
                                Timber.d("sport highlight array is null or empty.continuing")
                                // Inside this lambda the label refers to the outer section loop,
                                // so only this section is skipped and later sections are still
                                // processed.
                                return@forEach
                            }
                            val highLightHeader = getString(R.string.Highlight)
                            //list cell presenter
                            val listCellPresenter = SportHighlightPresenter(this.requireContext(),this,900,600)
                            //new array adapter
                            val cellArrayObjectAdapter = ArrayObjectAdapter(listCellPresenter)

                            //highlight array
                            highlightItems.forEach { highLight ->
                                Timber.d("Adding highlight : ${highLight.id}")
                                //item to highlight array objectAdapter
                                cellArrayObjectAdapter.add(highLight)
                            }
                            //add data to row list adapter
                            rowArrayObjectAdapter.add(ListRow(leanbackIndex,HeaderItem(highLightHeader),cellArrayObjectAdapter))
                            //increase index
                            leanbackIndex++
                        }else if(currentSportData.type.equals("current",ignoreCase = true)){
                            Timber.d("Parsing current")
                            val livesportItems = currentSportData.items
                            // Live sections with no items are skipped the same way, without
                            // consuming a row id.
                            if (livesportItems == null || livesportItems.isEmpty()) {
                                Timber.d("sport live array is null or empty. continuing")
                                return@forEach
                            }
                            val liveSportHeader = getString(R.string.Stream_List)
                            //list cell presenter
                            val listCellPresenter = SportHighlightPresenter(this.requireContext(),this,900,600)
                            //new array adapter
                            val cellArrayObjectAdapter = ArrayObjectAdapter(listCellPresenter)
                            //live sport array
                            livesportItems.forEach { liveSport ->
                                Timber.d("Adding highlight : ${liveSport.id}")
                                //item to sport array objectAdapter
                                cellArrayObjectAdapter.add(liveSport)
                            }
                            //add data to row list adapter
                            rowArrayObjectAdapter.add(ListRow(leanbackIndex,HeaderItem(liveSportHeader),cellArrayObjectAdapter))
                            //increase index
                            leanbackIndex++
                        }else if(currentSportData.type.equals("upcoming",ignoreCase = true)){
                            Timber.d("Parsing upcoming")
                            val upcomingItems = currentSportData.items
                            if (upcomingItems == null || upcomingItems.isEmpty()) {
                                return@forEach
                            }
                            val upComingHeader = getString(R.string.upcoming_schedule)
                            //list cell presenter
                            val listCellPresenter = SportHighlightPresenter(this.requireContext(),this,900,600)
                            //new array adapter
                            val cellArrayObjectAdapter = ArrayObjectAdapter(listCellPresenter)
                            //upcoming sport array
                            upcomingItems.forEach { upComing ->
                                Timber.d("Adding highlight : ${upComing.id}")
                                //item to sport array objectAdapter
                                cellArrayObjectAdapter.add(upComing)
                            }
                            //add data to row list adapter
                            rowArrayObjectAdapter.add(ListRow(leanbackIndex,HeaderItem(upComingHeader),cellArrayObjectAdapter))
                            //increase index
                            leanbackIndex++
                        } else if(currentSportData.type.equals("vod",ignoreCase = true)){
                            Timber.d("Parsing vod")
                            val vodItems = currentSportData.items
                            // A vod section expands into several rows. For example, a vod section
                            // holding a football group and a basketball group yields two rows,
                            // with headers from getSportNameForSportHomeElement and consecutive
                            // ids.
                            if (vodItems != null && vodItems.isNotEmpty()) {
                                vodItems.forEach { vodItem ->
                                    //get header for each item
                                    val rerunSportName = getSportNameForSportHomeElement(vodItem)
                                    //list cell presenter
                                    val listCellPresenter = MoviePosterCardPresenter(this.requireActivity(),this.requireContext(),CARD_WITDH,CARD_HEIGHT,null,false)
                                    //new array adapter
                                    val cellArrayObjectAdapter = ArrayObjectAdapter(listCellPresenter)
                                    //vod item
                                    val eachVodItems = vodItem.items
                                    if (eachVodItems == null || eachVodItems.isEmpty()) {
                                        // Here the label resolves to the innermost enclosing
                                        // forEach, the loop over vod groups, so an empty group is
                                        // skipped while later groups in the same section still get
                                        // rows.
                                        return@forEach
                                    }
                                    // Each vod entry becomes a MovieElement of type movie. Missing
                                    // fields fall back to 0, empty strings or a fixed year. The
                                    // title and description fill both the plain and _en fields,
                                    // and the poster doubles as the promo image.
                                    eachVodItems.forEach { eachVod ->
                                        cellArrayObjectAdapter.add(
                                            MovieElement(
                                                id = eachVod?.id ?: 0,
                                                name = eachVod?.title ?: "",
                                                name_en = eachVod?.title ?: "",
                                                type = "movie",
                                                description = eachVod?.description ?: "",
                                                description_en = eachVod?.description ?: "",
                                                poster_url = eachVod?.poster ?: "",
                                                banner_url = eachVod?.banner ?: "",
                                                promo_url = eachVod?.poster ?: "",
                                                year = eachVod?.year ?: 2014,
                                                started_at = "",
                                                episodes_count = 0,
                                                ranking = 0,
                                                latest_ep = 0
                                            )
                                        )
                                    }
                                    //add data to row list adapter
                                    rowArrayObjectAdapter.add(ListRow(leanbackIndex,HeaderItem(rerunSportName),cellArrayObjectAdapter))
                                    //increase index
                                    leanbackIndex++
                                }
                            }
                        }
                        //set data to the grid view
                        val adapter = ItemBridgeAdapter(rowArrayObjectAdapter)
                        mVerticalGridView.adapter = adapter
                        //set focus to the vertical grid
                        mVerticalGridView.requestFocus()
                    }

                }else{
                    Timber.d("No Sport home data ")
                    // Only the empty-data case notifies the user; handleLoadFailed hides the
                    // spinner without any toast.
                    Toast.makeText(requireContext(),R.string.failed_to_get_sport_home,Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Returns a copy of the section with its items reversed, so items [A, B, C] become [C, B, A].
     * A null section, or one with null or empty items, is returned as it is.
     */
    private fun sortHighLightData(source : SportHomeData?): SportHomeData? {
        if(source != null){
            if(source.items == null || source.items.isEmpty()){
                return source
            }
            // Title, description, type and layout_type are passed through unchanged; only the item
            // order differs.
            return SportHomeData(source.title,source.description,source.type,source.layout_type,source.items.reversed())
        }
        return source
    }

    /**
     * Picks the row header for one vod group from its type, case-insensitively, so "Football" and
     * "football" both give the football rerun string. Any other type falls back to the generic
     * rerun string.
     */
    private fun getSportNameForSportHomeElement(eachSport:SportHomeElement):String{
        val rerunSportTitle: String = when {
            eachSport.type.equals("wrestling",ignoreCase = true) -> {
                getString(R.string.wrestling_rerun)
            }
            eachSport.type.equals("takraw",ignoreCase = true) -> {
                getString(R.string.takraw_rerun)
            }
            eachSport.type.equals("basketball",ignoreCase = true) -> {
                getString(R.string.basketball_rerun)
            }
            eachSport.type.equals("football",ignoreCase = true) -> {
                getString(R.string.football_rerun)
            }
            else -> {
                getString(R.string.rerun)
            }
        }
        return rerunSportTitle
    }

    /**
     * A failed load only logs the code and message and hides the spinner; the grid keeps whatever
     * adapter it already had, which on a first load means no rows.
     */
    private fun handleLoadFailed(code:Int,message:String?){
        activity?.let { act->
            if(!act.isFinishing){
                hideLoading()
                Timber.d("Sport load failed ,code :$code,message : $message")
            }
        }
    }

    /**
     * Called by SportHighlightPresenter cells. Null elements, and elements whose stream_url is
     * null or empty, are ignored.
     */
    override fun onHighlightSelected(sportHomeElement: SportHomeElement?) {
        Timber.d("On sport home element selected : $sportHomeElement")
        sportHomeElement?.let { element->
            val streamUrl = element.stream_url
            if(!streamUrl.isNullOrEmpty()){
                val intent = Intent(requireActivity(), TVLivePlayerActivity::class.java)
                intent.putExtra(TVLivePlayerActivity.kStreamUrl,element.stream_url)
                startActivity(intent)
                // The fade animations replace the default activity transition for the launch that
                // startActivity just started.
                activity?.overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
            }
        }
    }

    /**
     * Called from onViewCreated and, through the adapter, from the browse container.
     */
    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    /**
     * BrowseSupportFragment calls this to obtain the adapter it uses to drive this fragment as its
     * main fragment.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }


    /**
     * Bridges the browse container to this fragment. Scaling is disabled in init, so the container
     * does not scale this fragment's content.
     */
    inner class TVSportFragmentAdapter(fragment: TVSportFragment) : BrowseSupportFragment.MainFragmentAdapter<TVSportFragment>(fragment) {
        init {
            setScalingEnabled(false)
        }
        /**
         * Forwards the container's entrance transition state into the fragment's field.
         */
        override fun setEntranceTransitionState(state: Boolean) {
            fragment.setEntranceTransitionState(state)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
