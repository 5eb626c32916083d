/*
 * Shows a fixed set of four onboarding pages, each with a full image, a title and a detail text
 * chosen by position from app resources. getItemCount fixes the count at four, and
 * onCreateViewHolder inflates a page. onBindViewHolder passes the position to bindImageAtPosition,
 * which picks the drawable and strings. Only the first page shows the logo.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import timber.log.Timber

class MBOnboardingAdapter : RecyclerView.Adapter<MBOnboardingAdapter.MBOnboardingAdapterViewHolder>(){


    class MBOnboardingAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        private val mImageView: ImageView = itemView.findViewById(R.id.cell_mb_onboarding_page_image_view)
        private val mLogoImageView: ImageView = itemView.findViewById(R.id.cell_mb_onboarding_logo_image_view)
        private val mTitleTextView: TextView = itemView.findViewById(R.id.cell_mb_onboarding_title_text_view)
        private val mDetailTextView: TextView = itemView.findViewById(R.id.cell_mb_onboarding_detail_text_view)

        /**
         * Every branch sets the logo visibility and both texts, so a recycled page never keeps the
         * content of the page it showed before. Position 3, like any value above 2, falls to the
         * else branch and shows the fourth image and texts.
         */
        fun bindImageAtPosition(positon: Int){

            val context = itemView.context

            when (positon){
                0 -> {
                    // Errors thrown while starting the image load are caught and logged, so the
                    // texts below are still set.
                    try{
                        // The crossfade animates the change from whatever the view held before to
                        // the new page image.
                        Glide.with(mImageView.context).load(R.drawable.onboarding1).transition(
                            DrawableTransitionOptions.withCrossFade()).into(mImageView)
                    }catch(e: Exception){
                        Timber.e("Error load image 1")
                    }

                    // Only page 0 makes the logo visible. The other branches hide it again with
                    // GONE, which also frees its layout space.
                    mLogoImageView.visibility = View.VISIBLE
                    mTitleTextView.text = context.getString(R.string.onboarding_title_1)
                    mDetailTextView.text = context.getString(R.string.onboarding_detail_1)
                }
                1 -> {
                    try{
                        Glide.with(mImageView.context).load(R.drawable.onboarding2).transition(
                            DrawableTransitionOptions.withCrossFade()).into(mImageView)
                    }catch(e: Exception){
                        Timber.e("Error load image 2")
                    }
                    mLogoImageView.visibility = View.GONE
                    mTitleTextView.text = context.getString(R.string.onboarding_title_2)
                    mDetailTextView.text = context.getString(R.string.onboarding_detail_2)
                }
                2 -> {
                    try{
                        Glide.with(mImageView.context).load(R.drawable.onboarding3).transition(
                            DrawableTransitionOptions.withCrossFade()).into(mImageView)
                    }catch(e: Exception){
                        Timber.e("Error load image 2")
                    }
                    mLogoImageView.visibility = View.GONE
                    mTitleTextView.text = context.getString(R.string.onboarding_title_3)
                    mDetailTextView.text = context.getString(R.string.onboarding_detail_3)
                }
                else -> {
                    try{
                        // The else branch also covers positions beyond 3, though getItemCount
                        // keeps them from being bound.
                        Glide.with(mImageView.context).load(R.drawable.onboarding4).transition(
                            DrawableTransitionOptions.withCrossFade()).into(mImageView)
                    }catch(e: Exception){
                        Timber.e("Error load image 3")
                    }
                    mLogoImageView.visibility = View.GONE
                    mTitleTextView.text = context.getString(R.string.onboarding_title_4)
                    mDetailTextView.text = context.getString(R.string.onboarding_detail_4)
                }
            }

        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBOnboardingAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_onboarding_page,parent,false)
        return MBOnboardingAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: MBOnboardingAdapterViewHolder, position: Int) {
        holder.bindImageAtPosition(position)
    }

    override fun getItemCount(): Int {
        // This count must match the pages bindImageAtPosition handles. Raising it would repeat the
        // last page for every extra position.
        return 4
    }
}
