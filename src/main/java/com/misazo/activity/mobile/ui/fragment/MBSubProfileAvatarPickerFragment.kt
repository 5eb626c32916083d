/*
 * Shows avatar templates in a two-column grid and hands the chosen one back to its host activity.
 * The view is inflated in onCreateView and gets its item spacing in onViewCreated. Every onResume
 * asks MonoMaxAPI for the template list. The success callback then installs the layout manager and
 * an adapter that reports taps through the delegate method. That method stores the pick on
 * MBSubProfileActivity and goes back.
 */
package com.misazo.activity.mobile.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SubProfileAvatarElement
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import com.misazo.activity.mobile.ui.adapter.MBSubProfileAvatarAdapter
import com.misazo.activity.mobile.ui.adapter.MBSubProfileAvatarAdapterDelegate
import com.misazo.activity.util.ItemOffsetDecoration
import timber.log.Timber

class MBSubProfileAvatarPickerFragment : Fragment(), MBSubProfileAvatarAdapterDelegate {
    companion object {
        val TAG = "MBSubProfileAvatarPickerFragment"
    }

    private lateinit var mRecyclerView : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mb_sub_profile_avatar_picker, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRecyclerView = view.findViewById(R.id.mb_sub_profile_avatar_picker_recycler_view)
        // The decoration is added once per created view, while onResume can run many times on the
        // same view, so reloads do not stack extra spacing.
        mRecyclerView.addItemDecoration(ItemOffsetDecoration(activity!!, R.dimen.margin_padding_size_medium))
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again on every resume, so coming back to this screen replaces the
        // grid with a fresh adapter.
        loadAvatarTemplate()
    }

    private fun loadAvatarTemplate() {
        Timber.d("Load avatar template()")
        MonoMaxAPI.getSubProfileTemplateList(activity!!, ::onLoadTemplateSuccess , ::onLoadTemplateFailed)
    }

    internal fun onLoadTemplateSuccess(list : List<SubProfileAvatarElement>?) {
        // The callback can arrive after the fragment has left its activity. In that case, or when
        // the list is null, nothing is set and the grid stays empty.
        if ((activity!=null) && (list!=null)) {
            Timber.d("load template success : $list")
            mRecyclerView.layoutManager = GridLayoutManager(activity!! , 2)
            mRecyclerView.adapter = MBSubProfileAvatarAdapter(list , this)
        }
    }

    internal fun onLoadTemplateFailed(code : Int , message : String?) {
        Timber.d("Load template failed , code : $code , message : $message")
    }

    override fun onSubProfileAvatarElementSelected(subProfileAvatarElement: SubProfileAvatarElement) {
        if (activity == null) { return }
        // The setter call must come before onBackPressed, so the host already holds the selection
        // when this screen is popped.
        Timber.d("Selected avatar : $subProfileAvatarElement")
        (activity as MBSubProfileActivity).setSelectedAvatarTemplateId(subProfileAvatarElement)
        (activity as MBSubProfileActivity).onBackPressed()
    }
}
