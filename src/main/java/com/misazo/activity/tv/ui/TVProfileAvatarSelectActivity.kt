/*
 * Lets a TV user pick a profile avatar from server templates and hands the choice back to the
 * launching activity. The current avatar URL is read from the intent in onCreate. Every onResume
 * refetches the templates through MonoMaxAPI behind a loading view, which either callback hides.
 * Success builds one row of avatar tiles with the current one preselected, and onSelected returns
 * the picked URL and template ID with RESULT_OK before finishing.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SubProfileAvatarElement
import com.misazo.activity.tv.presenter.CustomRowPresenter
import com.misazo.activity.tv.presenter.SubProfileTemplateImagePresenter
import com.misazo.activity.tv.presenter.SubProfileTemplateImagePresenterDelegate
import com.misazo.activity.util.ViewUtil

import timber.log.Timber

class TVProfileAvatarSelectActivity : Activity(),
                                      SubProfileTemplateImagePresenterDelegate {

    /**
     * Intent extra keys: the first is read from the launching intent, and the other two are
     * written to the result intent.
     */
    companion object {
        const val kCurrentAvatarUrl = "kCurrentAvatarUrl"

        const val kSelectedAvatarUrl = "kSelectedAvatarUrl"
        const val kSelectedAvatarTemplateID = "kSelectedAvatarTemplateID"
    }

    private lateinit var mVerticalGridView: VerticalGridView
    /**
     * Stays null when the launching intent has no such extra.
     */
    private var mCurrentAvatarUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_profile_avatar_select)

        setupData()
        setupUI()
    }

    private fun setupData() {
        mCurrentAvatarUrl = intent.getStringExtra(kCurrentAvatarUrl)
    }

    private fun setupUI() {
        mVerticalGridView = findViewById(R.id.tv_profile_avatar_select_vertical_grid_view)
    }

    /**
     * Loading here means the list is fetched again each time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        loadTemplate()
    }

    private fun loadTemplate() {
        Timber.d("Load avatar template")
        ViewUtil.showLoadingProgressViewForActivity(this)
        MonoMaxAPI.getSubProfileTemplateList(this, ::onLoadTemplateSuccess, ::onLoadTemplateFailed)
    }

    private fun onLoadTemplateSuccess(avatarElementList: List<SubProfileAvatarElement>?) {
        // A response arriving after finish() is ignored, so a closing activity gets no view or
        // toast updates.
        if (isFinishing) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(this)
        Timber.d("on load template success : " + avatarElementList)

        // A null or empty list is handled as a load failure, and no new grid adapter is set.
        if (avatarElementList == null || avatarElementList.isEmpty()) {
            runOnUiThread {
                Toast.makeText(this@TVProfileAvatarSelectActivity, R.string.general_load_failed, Toast.LENGTH_LONG).show()
            }
            return
        }

        // Index of the first element whose URL equals the current one ignoring case. With URLs [a,
        // B, c] and current b it becomes 1, and with no match it stays 0.
        var defaultSelectedPosition = 0

        for (index in avatarElementList.indices) {
            if (avatarElementList[index].image_url.equals(mCurrentAvatarUrl, true)) {
                defaultSelectedPosition = index
                break
            }
        }

        val verticalListRowAdapter = ArrayObjectAdapter(CustomRowPresenter(defaultSelectedPosition))

        // Receives this activity, which implements the presenter's delegate interface, and 160dp
        // converted to pixels for tile width and height.
        val presenter = SubProfileTemplateImagePresenter(this,
            ViewUtil.convertDPToPixel(this, 160), ViewUtil.convertDPToPixel(this, 160))
        val listRowAdapter = ArrayObjectAdapter(presenter)

        avatarElementList.forEach {
            listRowAdapter.add(it)
        }

        verticalListRowAdapter.add(ListRow(listRowAdapter))
        mVerticalGridView.adapter = ItemBridgeAdapter(verticalListRowAdapter)
    }

    private fun onLoadTemplateFailed(code: Int, message: String) {
        if (isFinishing) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(this)
        Toast.makeText(this, R.string.general_load_failed, Toast.LENGTH_LONG).show()
        Timber.d("on load template failed , code : " + code + " ,message : " + message)
    }

    override fun onSelected(subProfileAvatarElement: SubProfileAvatarElement) {
        val resultIntent = Intent().apply {
            putExtra(kSelectedAvatarUrl, subProfileAvatarElement.image_url)
            putExtra(kSelectedAvatarTemplateID, subProfileAvatarElement.id)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

}
