/*
 * Shows a starter-tier upgrade screen for one episode: the banner and title come from the shared
 * ProductElementCache, and the episode number comes from the launch intent. onCreate must call
 * setupUI before setupData, because setupData writes to views that setupUI assigns to lateinit
 * fields. Pressing upgrade closes this screen and opens TVPackageActivity with category ID 2,
 * while back only closes it.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.util.ProductElementCache
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.util.SystemUtils
import com.misazo.ui.util.ViewUtil

import timber.log.Timber

class TVPackageStarterTierActivity : BaseFragmentActivity() {

    private lateinit var mUpgradePackageButton: Button
    private lateinit var mBackgroundImageView: ImageView
    private lateinit var mMovieTitleTextView: TextView
    private lateinit var mEpisodeTextView: TextView
    lateinit var mBackButton: Button

    /**
     * Defaults to 0 when the launch intent has no kEpisodeID extra, which gives the label "EP.0".
     */
    private var mEpisodeID: Int = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_package_starter_tier)
        setupUI()
        setupData()

        // Logs whatever product the cache holds when the screen is created, which can be null.
        Timber.d("StarterTier product : ${ProductElementCache.productElement}")
    }

    private fun setupUI() {
        mBackgroundImageView = findViewById(R.id.tv_starter_tier_background_image_view)
        mMovieTitleTextView = findViewById(R.id.tv_starter_tier_title_text_view)
        mEpisodeTextView = findViewById(R.id.tv_starter_tier_episode_text_view)
        mUpgradePackageButton = findViewById(R.id.tv_starter_tier_upgrade_button)
        mUpgradePackageButton.setOnClickListener {
            buyPackage()
        }
        // Styles the button outline with radius 8.0f; the next call sets its focused look with the
        // same radius.
        ViewUtil.setStrokeRadiusForView(mUpgradePackageButton,
                this, 8.0f, R.color.orange_EB3606, R.color.white, 2)
        ViewUtil.setFocusColorAndRadiusAndStrokeForView(
                mUpgradePackageButton,
                this,
                R.color.gray_6B6B6B,
                R.color.orange_EB3606,
                8.0f,
                R.color.clear,
                R.color.white,
                0,
                2
        )
        mBackButton = findViewById(R.id.tv_starter_tier_back_button)
        mBackButton.setOnClickListener {
            finish()
        }
    }

    private fun setupData() {
        mEpisodeID = intent.getIntExtra(kEpisodeID, 0)
        // Banner and title both use safe calls, so an empty cache passes null to Glide and setText
        // rather than throwing.
        Glide.with(this)
            .load(ProductElementCache.productElement?.banner)
            .into(mBackgroundImageView)
        mMovieTitleTextView.setText(ProductElementCache.productElement?.title)
        mEpisodeTextView.setText("EP.${mEpisodeID}")
    }

    private fun buyPackage() {
        // finish only marks this activity to close, so the intent built below is still started
        // from this context.
        finish()
        val intent = Intent(this, TVPackageActivity::class.java)
        intent.putExtra(TVPackageActivity.kCategoryID, 2)
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        /**
         * Intent extra key for the episode number that setupData reads.
         */
        var kEpisodeID = "kEpisodeID"
    }
}
