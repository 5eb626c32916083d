/*
 * Lists the account's sub-profiles in a two-column grid with pull-to-refresh, either for switching
 * profiles or for picking one to edit. Each onResume schedules a load 400 ms later and sets the
 * host MBSubProfileActivity's title and Edit/Done buttons for the current mode. A load shows the
 * refresh spinner and calls MonoMaxAPI, whose callbacks stop the spinner and then replace or clear
 * the adapter. Taps return through the adapter delegate. In edit mode a tap opens the edit screen;
 * otherwise it saves the chosen profile id, clears DataCache and closes the activity.
 */
package com.misazo.activity.mobile.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SubProfileElement
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import com.misazo.activity.mobile.ui.adapter.MBSubProfileListAdapter
import com.misazo.activity.mobile.ui.adapter.MBSubProfileListAdapterDelegate
import timber.log.Timber

/**
 * A fragment recreated through the no-argument constructor gets isEditMode back from its saved
 * state.
 */
class MBSubProfileListFragment(var isEditMode : Boolean = false) : Fragment() , MBSubProfileListAdapterDelegate {

    val TAG = "MBSubProfileListFragment"
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView : RecyclerView
    /**
     * Holds the list from the last successful load, which is handed to the adapter. It is replaced
     * only by the next success.
     */
    private var mSubProfileList : List<SubProfileElement>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved value wins over the constructor argument. With no saved state, the constructor
        // value is kept.
        isEditMode = savedInstanceState?.getBoolean("isEditMode", isEditMode) ?: isEditMode
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isEditMode", isEditMode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mb_sub_profile_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSwipeRefreshLayout = view.findViewById(R.id.mb_sub_profile_list_swipe_refresh_layout)
        // Pull-to-refresh runs the same load as the delayed call in onResume.
        mSwipeRefreshLayout.setOnRefreshListener { loadSubProfile()}
        mRecyclerView = view.findViewById(R.id.mb_sub_profile_list_recycler_view)
        mRecyclerView.layoutManager = GridLayoutManager(requireActivity() , 2)
    }

    override fun onResume() {
        super.onResume()
        val mHandler = Handler()
        // The Handler binds to the calling thread's looper, here the main thread. Nothing cancels
        // this post when the fragment pauses, so loadSubProfile checks for a null activity before
        // doing any work.
        mHandler.postDelayed({ loadSubProfile() } , 400)
        // This is an unchecked cast, so a different host activity throws ClassCastException here,
        // unlike the safe casts used for taps below.
        val activity = activity as MBSubProfileActivity
        if (isEditMode) {
            activity.setToolbarTitle(getString(R.string.edit_profile))
            activity.hideEditButton()
            activity.showDoneButton()
        } else {
            activity.setToolbarTitle(getString(R.string.switch_profile))
            activity.hideDoneButton()
            activity.showEditButton()
        }
    }

    private fun loadSubProfile() {
        Timber.d("Loading sub profile")
        if (activity == null) {
            Timber.d("activity is null , stopping ")
            return}
        activity?.runOnUiThread {
            mSwipeRefreshLayout.isRefreshing = true
        }
        // Both callbacks check activity again, because the response can arrive after the fragment
        // has detached.
        MonoMaxAPI.getSubProfileList(requireActivity() , ::onLoadSubProfileSuccess , ::onLoadSubProfileFailed)
    }

    internal fun onLoadSubProfileSuccess(subProfileList: List<SubProfileElement>?) {
        if (activity == null) { return }
        mSubProfileList = subProfileList
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("sub profile loaded : $subProfileList")
        // A new adapter is built on every success and carries the current mode, so toggling
        // isEditMode only takes effect on the next load.
        mRecyclerView.adapter = MBSubProfileListAdapter(mSubProfileList , this , isEditMode)
    }

    internal fun onLoadSubProfileFailed(code: Int, message: String?) {
        if (activity == null) {return}
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("sub profile load failed , code : $code , message : $message")
        Toast.makeText(requireActivity() , "Sub profile load failed" , Toast.LENGTH_LONG).show()
        // Removing the adapter empties the grid instead of leaving the previous list on screen.
        mRecyclerView.adapter = null
    }

    override fun onSubProfileClicked(subProfileElement: SubProfileElement) {
        Timber.d("Sub profile clicked : $subProfileElement")
        // When the host is not MBSubProfileActivity, the tap is only logged.
        if (isEditMode) {
            (activity as? MBSubProfileActivity)?.pushEditSubProfileForSubProfile(subProfileElement) ?: Timber.d("Edit failed, parent activity is not MBSubProfileActivity")
        } else {
            Timber.d("Choosing sub profile : $subProfileElement")
            Toast.makeText(requireContext() , getString(R.string.switch_to_profile) + subProfileElement.name , Toast.LENGTH_SHORT).show()
            // A profile with a null id is stored as 0.
            Config.getInstance(requireContext()).selectedSubProfileID = subProfileElement.id ?: 0
            Config.getInstance(requireContext()).savePersistence()
            // The order is: persist the new id, drop every cached entry, then finish with the
            // scale-up/slide-out animation.
            DataCache.clearAll()
            activity?.finish()
            activity?.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
        }
    }

    override fun onCreateProfileClicked() {
        Timber.d("create profile clicked")
        (activity as? MBSubProfileActivity)?.pushCreateSubProfile()
    }
}
