/*
 * Shows recent inbox notifications on a Leanback TV screen as a vertical stack of one-card rows,
 * with a banner and detail texts for the first item. Each onResume fetches the inbox through
 * MonoMaxAPI. The success callback puts every non-null item in its own ListRow, installs the rows
 * on the grid, and passes the first item to loadFirstItemBannerOnce. That method loads the item's
 * banner with Glide and requests its product detail, which fills the title, description, type and
 * year. The background manager built in onViewCreated is shared with the card presenter, has its
 * timer cancelled in onPause and is released in onDestroyView.
 */
package com.misazo.activity.tv.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment.MainFragmentAdapter
import androidx.leanback.app.BrowseSupportFragment.MainFragmentAdapterProvider
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.InboxData
import com.misazo.activity.api.model.InboxItem
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.customui.GlideBackgroundNotificationManager
import com.misazo.activity.tv.presenter.NotificationCardPresenter
import com.misazo.activity.tv.presenter.RelatedProductCardPresenterDelegate
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class TVNotificationFragment : Fragment(),
    MainFragmentAdapterProvider, RelatedProductCardPresenterDelegate {

    /**
     * Created in onViewCreated and set back to null in onDestroyView, so a null value tells late
     * network callbacks that there is no view to update.
     */
    var mGlideBackgroundManager: GlideBackgroundNotificationManager? = null
    lateinit var mVerticalGridView: VerticalGridView
    lateinit var mTitleTextView: TextView
    lateinit var mDescriptionTextView: TextView
    lateinit var mTypeTextView: TextView
    lateinit var mYearTextView: TextView

    var mProductElement: ProductElement? = null

    var mContext: Context? = null
    /**
     * Set the first time loadFirstItemBannerOnce runs and never cleared, so the first item's
     * banner and detail load at most once per fragment instance, even though every onResume
     * fetches the inbox again.
     */
    var isLoadFirstItem = false

    // main fragment stuff
    private lateinit var mBackgroundBannerImageView: ImageView
    /**
     * Handed to the hosting BrowseSupportFragment through getMainFragmentAdapter, and built when
     * the fragment is constructed because the inner class needs this fragment.
     */
    internal val mMainFragmentAdapter: NotificationFragmentAdapterImpl = NotificationFragmentAdapterImpl(this)

    // entrance transition
    internal var mEntranceTransitionState = true

    /**
     * Kept on the fragment instance rather than on the view, so it outlives onDestroyView and lets
     * restoreBanner redraw the banner when the view is inflated again.
     */
    var lastBannerUrl: String? = null
    val mHandler = Handler(Looper.getMainLooper())

    var ID: Int? = 0
    /**
     * Starts with the value of ID, which is 0, and is replaced by the product id passed to
     * onItemFocus.
     */
    var focusID: Int? = ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = inflater.inflate(R.layout.fragment_tv_notification, container, false)
        mBackgroundBannerImageView = root.findViewById(R.id.tv_notification_main_banner)
        // Runs before onViewCreated; on the first creation lastBannerUrl is still null, so nothing
        // is loaded.
        restoreBanner()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEntranceTransitionState(mEntranceTransitionState)

        mVerticalGridView = view.findViewById(R.id.tv_notification_vertical_grid_view)
        mVerticalGridView.itemAlignmentOffset

        // movie details widget
        mBackgroundBannerImageView = view.findViewById(R.id.tv_notification_main_banner)
        mTitleTextView = view.findViewById(R.id.tv_notification_title_text_view)
        mDescriptionTextView = view.findViewById(R.id.tv_notification_description_text_view)
        mTypeTextView = view.findViewById(R.id.tv_notification_type_text_view)
        mYearTextView = view.findViewById(R.id.tv_notification_year_text_view)

        mGlideBackgroundManager = GlideBackgroundNotificationManager(requireActivity(),
            this,
            mBackgroundBannerImageView,
            mTitleTextView,
            mDescriptionTextView,
            mTypeTextView,
            mYearTextView)
        setEntranceTransitionState(mEntranceTransitionState)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here means that every return to the screen rebuilds the rows from fresh inbox
        // data.
        loadNotificationData()
    }

    override fun onPause() {
        super.onPause()
        // Only the timer stops here; the manager and its views are kept until onDestroyView.
        mGlideBackgroundManager?.cancelTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the manager after cancelling it makes onLoadNotificationSuccess return early if
        // the inbox response arrives after the view is gone.
        mGlideBackgroundManager?.cancelEveryting()
        mGlideBackgroundManager = null
    }

    private fun restoreBanner() {
        Timber.d("restoreBanner()")
        if (lastBannerUrl == null) {
            Timber.d("last banner url is null ,returning")
            return
        }
        Timber.d("restoring last banner url")
        Glide.with(requireContext())
            .load(lastBannerUrl)
            .into(mBackgroundBannerImageView)
    }

    fun setEntranceTransitionState(state: Boolean) {
        this.mEntranceTransitionState = state
    }

    override fun getMainFragmentAdapter(): MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    inner class NotificationFragmentAdapterImpl(fragment: TVNotificationFragment)
        : MainFragmentAdapter<TVNotificationFragment>(fragment) {
        init {
            // Turns off BrowseSupportFragment's scaling of this main fragment.
            setScalingEnabled(false)
        }

        override fun setEntranceTransitionState(state: Boolean) {
            // Forwards the browse host's entrance-transition state to the fragment's field.
            fragment.setEntranceTransitionState(state)
        }
    }

    override fun onStop() {
        // Unregister the registered event
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    // MARK: Notification
    private fun loadNotificationData() {
        Timber.d("Loading popular keyword")
        MonoMaxAPI.getNotificationInboxRecent(
            requireActivity(),
            { inboxData -> onLoadNotificationSuccess(inboxData) },
            { code, message -> onLoadNotificationFailed(code, message) })
    }

    fun onLoadNotificationSuccess(inboxData: InboxData) {
        // items must be non-null, because the !! throws otherwise, and the loop below then
        // iterates that same list.
        Timber.d("on Notification : " + inboxData.items!!.firstOrNull())
        // Returns without touching any view if onDestroyView has already cleared the manager.
        val glideBackgroundManager = mGlideBackgroundManager ?: return
        val listRowAdapter = ArrayObjectAdapter(ListRowPresenter())
        // one card presenter shared by the full list and every single-item row
        val cardPresenter = NotificationCardPresenter(requireActivity(),
            resources.getDimensionPixelSize(R.dimen.tv_notification_card_width),
            resources.getDimensionPixelSize(R.dimen.tv_notification_card_height),
            glideBackgroundManager
        )
        // Holds every non-null item in order and serves only as the source for the one-item row
        // adapters built below.
        val productAdapter = ArrayObjectAdapter(cardPresenter)

        var firstElement: InboxItem? = null


        for (eachProduct in inboxData.items) {
            if (eachProduct == null) {
                Timber.d("skipping : " + eachProduct)
            } else {
                productAdapter.add(eachProduct)
                // Keeps the first non-null item: for items [null, A, B], firstElement is A and two
                // rows are built.
                if (firstElement == null) {
                    Timber.d("on Notification eachProduct : " + eachProduct.target?.product_id)
                    firstElement = eachProduct
                }
            }
        }

        // Builds one ListRow per item, each holding a single card. With 3 items, row takes 1, 2
        // and 3 and reads indices 0, 1 and 2; an empty adapter gives the range 1..0, which yields
        // no rows.
        for (row in 1..productAdapter.size()) {
            val tempProductAdapter = ArrayObjectAdapter(cardPresenter)
            tempProductAdapter.add(productAdapter.get(row - 1))
            val subCategory = ListRow(tempProductAdapter)
            listRowAdapter.add(subCategory)
        }

        // ItemBridgeAdapter lets the VerticalGridView render the ListRow objects through
        // ListRowPresenter.
        val arrayListSelectedNotification = ItemBridgeAdapter(listRowAdapter)

        mVerticalGridView.adapter = arrayListSelectedNotification
        // Moves focus into the grid so that remote navigation starts on the notification rows.
        mVerticalGridView.requestFocus()
        // firstElement stays null when the list is empty or holds only nulls, and then the banner
        // step is skipped.
        if (firstElement != null) {
            loadFirstItemBannerOnce(firstElement)
        }
    }

    fun onLoadNotificationFailed(code: Int, message: String?) {
        Timber.d("on Load notification recent failed ," + "code : " + code + ", " + "message :" + message)
    }

    /**
     * Within this class the focused id is only stored in focusID.
     */
    override fun onItemFocus(productElement: ProductElement) {
        Timber.d("Item focus at :" + productElement.id)
        focusID = productElement.id
    }

    private fun loadFirstItemBannerOnce(firstElement: InboxItem?) {
        // Returns while the fragment is detached, since requireContext below would throw.
        if (context == null) {
            return
        }

        Timber.d("loadfiestItembanneronce()")

        if (isLoadFirstItem) {
            Timber.d("already load first item , returning")
            return
        }
        // The flag is set before the null check, so a null first element also uses up the single
        // attempt.
        isLoadFirstItem = true

        // Blanks the title, type and description but leaves the year text and the banner as they
        // were.
        if (firstElement == null) {
            Timber.d("First item is null,  setting blank")
            mTitleTextView.text = ""
            mTypeTextView.text = ""
            mDescriptionTextView.text = ""
            return
        }

        Timber.d("first item is NOT null , setting detail")
        val bannerUrl = firstElement.image_url
        // The detail request and the banner load both need a product_id, so neither happens
        // without one, but lastBannerUrl below is still stored.
        firstElement.target?.product_id?.let {
            loadMovieData(it)
            Glide.with(requireContext())
                .load(bannerUrl)
                .centerCrop()
                .placeholder(R.drawable.left_to_right_black_gradient)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.color.black)
                .into(mBackgroundBannerImageView)
        }

        // Also stored when image_url is null, in which case restoreBanner skips it.
        lastBannerUrl = bannerUrl
    }

    // MARK: Product Detailed

    private fun loadMovieData(productID: Int) {
        Timber.d("Loading popular keyword")

        // The detail arrives in onProductDetailSuccess, which fills the text fields and only logs
        // the related list.
        MonoMaxAPI.getProductDetail(requireActivity(),
            productID,
            { productElement, relatedList -> onProductDetailSuccess(productElement, relatedList) },
            { message -> onProductDetailFailed(message) })
    }

    fun onProductDetailFailed(message: String?) {
        Timber.d("on Product detail Failed message :$message")
    }

    fun onProductDetailSuccess(productElement: ProductElement?, relatedList: List<ProductElement>?) {
        this.mProductElement = productElement
        Timber.d("on product detail success ," + " element : $productElement , related list :  $relatedList")
        // A null productElement clears mProductElement above but leaves the texts unchanged.
        productElement?.let {
            mTitleTextView.text = mProductElement?.title
            mDescriptionTextView.text = mProductElement?.detail
            // kind is compared ignoring case: "Movie" or "MOVIE" picks R.string.Movie, and any
            // other value, including null, picks R.string.Series.
            mTypeTextView.text = getString((if (mProductElement?.kind.equals("movie", ignoreCase = true)) R.string.Movie else R.string.Series))
            mYearTextView.text = mProductElement?.year.toString()
        }
    }

}
