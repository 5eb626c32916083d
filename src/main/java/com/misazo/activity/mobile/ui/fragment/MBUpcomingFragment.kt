/*
 * Shows a pull-to-refresh list of upcoming items in a recycler view that plays video inline. The
 * first onTabSelected call starts the fetch; success fills the list and starts playback, while
 * failure swaps the content panel for an error panel with a retry button. Playback follows a tab
 * flag and the lifecycle: onPause and tab deselection pause it, and onResume resumes it only while
 * the tab is selected. onTabSelected and onTabDeSelected must run after onViewCreated, since they
 * use lateinit views.
 */
package com.misazo.activity.mobile.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.UpcomingData
import com.misazo.activity.api.model.UpcomingResponse
import com.misazo.activity.mobile.ui.activity.MBProductDetailActivity
import com.misazo.activity.mobile.ui.adapter.MBUpcomingAdapter
import com.misazo.activity.mobile.ui.adapter.MBUpcomingAdapterDelegate
import com.misazo.activity.mobile.ui.customui.VideoPlayerRecyclerView
import com.misazo.activity.util.ViewUtil
import java.io.Serializable
import timber.log.Timber

class MBUpcomingFragment : Fragment(), MBUpcomingAdapterDelegate {
    /**
     * Set by onTabSelected so the automatic fetch runs once; later loads come only from
     * pull-to-refresh or retry.
     */
    private var isLoadOnce : Boolean = false

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mUpcomingRecyclerView: VideoPlayerRecyclerView


    lateinit var mControlUpcomingLinearLayout: LinearLayout

    lateinit var mConnotConnectLinearLayout: LinearLayout
    lateinit var mRetryButton: Button
    lateinit var mErrorCodeTextView: TextView
    /**
     * onResume checks this so that a hidden tab does not restart video when the host resumes.
     */
    private var mIsTabSelected : Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Throws if onViewCreated never ran, because the lateinit view would be unassigned.
        mUpcomingRecyclerView.releasePlayer()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mb_upcoming, container, false)
    }

    override fun onResume() {
        super.onResume()
        Timber.d("upcoming fragment resume")
        if (mIsTabSelected) {
            mUpcomingRecyclerView.resumePlayer()

        }

    }

    override fun onPause() {
        super.onPause()
        Timber.d("upcoming fragment pause")
        mUpcomingRecyclerView.pausePlayer()
    }


    fun onTabDeSelected () {
        Timber.d("on tab deselected")
        mIsTabSelected = false
        mUpcomingRecyclerView.pausePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Swipe Refresh Layout
        mSwipeRefreshLayout = view.findViewById(R.id.mb_upcoming_swipe_refresh) as SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener {
            ViewUtil.performHapticOnActivity(requireActivity())
            loadUpcoming()
        }
        // Without scaling, the refresh spinner starts at offset 0 and ends 200 pixels down.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, 200)

        // Upcoming Recycler View
        mUpcomingRecyclerView = view.findViewById(R.id.mb_upcoming_recycler_view) as VideoPlayerRecyclerView
        mUpcomingRecyclerView.setLayoutManager(LinearLayoutManager(requireActivity()))


        mControlUpcomingLinearLayout = view.findViewById(R.id.mb_upcoming_content_panel)

        // Cannot Connect Linear Layout
        mConnotConnectLinearLayout =
                view.findViewById(R.id.mb_cannot_connect_linear_layout) as LinearLayout
        mRetryButton = view.findViewById(R.id.mb_retry_button) as Button
        mErrorCodeTextView = view.findViewById(R.id.mb_code_message_text_view) as TextView
        mRetryButton.setOnClickListener { onRetryPressed() }
    }

    // ----> Network Operation Function
    private fun loadUpcoming() {
        // Both result callbacks clear this spinner.
        mSwipeRefreshLayout.isRefreshing = true
        MonoMaxAPI.getUpcoming(requireActivity(), { onLoadUpcomingSuccess(it) }, { code, message -> onLoadUpcomingFailed(code, message) })
        ViewUtil.showLoadingProgressViewForActivity(requireActivity())
    }


    fun onTabSelected() {
        if (!isLoadOnce) {
            loadUpcoming()
            // The flag is set when the request starts, not when it succeeds, so after a failed
            // first load, selecting the tab again does not refetch; the retry button or a swipe
            // must.
            isLoadOnce = true
        }
        mIsTabSelected = true
        mUpcomingRecyclerView.resumePlayer()
    }
    // ----> Callbacks From Network Operation
    internal fun onLoadUpcomingSuccess(upcomingResponse: UpcomingResponse?) {
        // The activity is null when the fragment is detached, which can happen before a late
        // callback arrives. A null response also returns here, with the spinner and loading view
        // left as they were.
        if (activity == null || upcomingResponse == null) return

        mSwipeRefreshLayout.isRefreshing = false

        mConnotConnectLinearLayout.visibility = android.widget.LinearLayout.INVISIBLE
        mControlUpcomingLinearLayout.visibility = android.widget.LinearLayout.VISIBLE
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        Timber.d("Upcoming response  :" + upcomingResponse+" ")
        mUpcomingRecyclerView.setUpcomingResponse(upcomingResponse)
        // Each load builds a new adapter, with this fragment as its delegate for clicks.
        mUpcomingRecyclerView.setAdapter(MBUpcomingAdapter(this, upcomingResponse))
        // Handler() binds to the calling thread's looper, so playVideo(false) runs there 200 ms
        // later.
        Handler().postDelayed(Runnable {
            mUpcomingRecyclerView.playVideo(false)
        }, 200)
    }

    internal fun onLoadUpcomingFailed(code: Int, message: String?) {
        if (activity == null) return

        mSwipeRefreshLayout.isRefreshing = false

        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        Timber.d("On load sport failed ,code : $code ,message : $message");
        mConnotConnectLinearLayout.visibility = LinearLayout.VISIBLE
        mControlUpcomingLinearLayout.visibility = LinearLayout.INVISIBLE
        // A null message prints as text, giving for example "code : 500, message : null".
        mErrorCodeTextView.text = "code : $code, message : $message"
    }

    override fun onUpcomingClicked() {
        Timber.d("highlight clicked : ")
    }

    override fun onInfoSelect( upcomingData: UpcomingData) {
        val intent = Intent(activity, MBProductDetailActivity::class.java)
        // The cast throws ClassCastException if the id is not Serializable; the id is passed under
        // the "kProductID" key.
        intent.putExtra("kProductID", upcomingData.id as Serializable)
        activity?.startActivity(intent)

        // Called right after startActivity, so these enter and exit animations apply to that
        // transition.
        activity?.overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)
    }
    private fun onRetryPressed() {
        mConnotConnectLinearLayout.visibility = LinearLayout.INVISIBLE
        // The spinner appears at once, but the request starts only after 800 ms.
        mSwipeRefreshLayout.isRefreshing = true
        // loadUpcoming calls requireActivity, which throws once the fragment is detached, so the
        // delayed run checks activity first.
        Handler().postDelayed({ if (activity != null) loadUpcoming() }, 800)
    }


}
