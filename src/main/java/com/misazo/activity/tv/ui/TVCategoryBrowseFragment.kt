/*
 * Hosts a plain layout as a page inside a leanback BrowseSupportFragment. The host reaches the
 * fragment only through the adapter returned by getMainFragmentAdapter. That inner adapter turns
 * off scaling and passes entrance-transition updates back into the fragment's own flag.
 */
package com.misazo.activity.tv.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import com.misazo.activity.R

class TVCategoryBrowseFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_category_browse, container, false)
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    /**
     * Built once with the fragment, so the host always gets the same adapter instance back.
     */
    internal val mMainFragmentAdapter = BrowseFragmentAdapter(this)

    /**
     * Starts true and changes only when the host calls the adapter's setEntranceTransitionState.
     */
    internal var mEntranceTransitionState = true

    inner class BrowseFragmentAdapter(fragment: TVCategoryBrowseFragment) : BrowseSupportFragment.MainFragmentAdapter<TVCategoryBrowseFragment>(fragment) {

        init {
            // Tells the browse host not to scale this fragment's view.
            setScalingEnabled(false)
        }

        override fun setEntranceTransitionState(state: Boolean) {
            fragment.setEntranceTransitionState(state)
        }
    }
}
