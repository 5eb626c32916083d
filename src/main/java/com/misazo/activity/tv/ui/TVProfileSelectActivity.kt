/*
 * Shows a TV screen of sub-profile cells, fetched through MonoMaxAPI every time the activity
 * resumes, plus an add cell while fewer than MAX_PROFILE_NUMBER profiles exist. The load callbacks
 * clear the container and rebuild it, inflating every cell from one shared layout and binding it
 * either to a profile or to the add action. Focus changes recolor a cell and record the last
 * focused profile in firstSubProfileElement, which the back key later uses. Selecting a profile
 * stores its id and JSON in Config, persists them and restarts the task at TVSplashActivity, while
 * add and edit open TVProfileEditActivity.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SubProfileElement
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.util.SystemUtils
import com.google.gson.Gson
import timber.log.Timber

class TVProfileSelectActivity : BaseFragmentActivity(){
    companion object{
        /**
         * The add cell is shown only while the list is shorter than this: 4 profiles give 5 cells,
         * 5 profiles give no add cell.
         */
        const val MAX_PROFILE_NUMBER = 5
    }

    private lateinit var mSubProfileContainer : LinearLayout
    private var mSubProfileList : List<SubProfileElement>? = null
    /**
     * Holds the profile whose cell most recently gained focus, not the first in the list; it stays
     * null until a profile cell is focused, and then back goes straight to the splash.
     */
    private var firstSubProfileElement : SubProfileElement? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_profile_select)
        mSubProfileContainer = findViewById(R.id.tv_profile_select_container)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate rebuilds the list each time the user returns from
        // TVProfileEditActivity.
        loadSubProfile()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun loadSubProfile(){
        Timber.d("Loading sub profile ")
        MonoMaxAPI.getSubProfileList(this,
                { subProfileList -> onLoadSubProfileSuccess(subProfileList) },
                { code, message -> onLoadSubProfileFailed(code, message) })
    }

    /**
     * Rebuilds all cells from scratch. A null or empty list leaves only the add cell. The
     * isFinishing check skips view work when the response arrives after the activity has started
     * closing.
     */
    fun onLoadSubProfileSuccess(subProfileList : List<SubProfileElement>?){
        if(isFinishing) return
        mSubProfileContainer.removeAllViews()
        mSubProfileList = subProfileList
        Timber.d("sub profile load success : $mSubProfileList")
        if(subProfileList?.isNotEmpty() == true) {
            subProfileList.forEach { element ->
                Timber.d("Inflating : ${element.name}")
                var mInflater = LayoutInflater.from(this)
                // With attachToRoot true, inflate returns mSubProfileContainer itself, not the new
                // cell. bindProfileView therefore searches the whole container and finds the
                // newest cell's views only because earlier cells already had their IDs replaced.
                var container = mInflater.inflate(R.layout.cell_tv_profile_button, mSubProfileContainer, true)
                bindProfileView(container, element)
            }

        }
        // A null list counts as size 0 here, so the add cell still appears.
        if((subProfileList?.size ?: 0) < MAX_PROFILE_NUMBER){
            Timber.d("Showing add profile button")
            var mInflater = LayoutInflater.from(this)
            var container = mInflater.inflate(R.layout.cell_tv_profile_button, mSubProfileContainer, true)
            bindAddProfileButton(container)
        }
    }

    /**
     * Every failure code shows the same toast. Cells from an earlier load stay on screen because
     * nothing is removed here.
     */
    fun onLoadSubProfileFailed(code : Int, message : String?){
        if(isFinishing) return
        Toast.makeText(this, R.string.mb_buy_package_failed_to_load_profile,Toast.LENGTH_LONG).show()
    }

    /**
     * view is the whole container, so each findViewById returns the first view still carrying that
     * layout ID, which is the cell just inflated.
     */
    private fun bindProfileView(view: View, subProfileElement: SubProfileElement){
        Timber.d("binding : ${subProfileElement.name}")
        val container = view.findViewById<LinearLayout>(R.id.cell_tv_profile_container)
        val imageGroup = container.findViewById<RelativeLayout>(R.id.cell_tv_profile_button_image_group)
        val bgView = imageGroup.findViewById<CardView>(R.id.cell_tv_profile_button_bg_view)
        val cardView = imageGroup.findViewById<CardView>(R.id.cell_tv_profile_button_card_view)
        val imageView = cardView.findViewById<ImageView>(R.id.cell_tv_profile_button_image_view)
        val nameTextView = container.findViewById<TextView>(R.id.cell_tv_profile_button_name_text_view)
        val editButton = view.findViewById<ImageButton>(R.id.cell_tv_profile_button_edit_button)

        // Every cell is inflated with the same layout IDs. Swapping them for generated IDs before
        // the next inflate keeps the next cell's lookups from matching this cell's views. Removing
        // these lines would make every binding land on the first cell.
        container.id = View.generateViewId()
        cardView.id = View.generateViewId()
        imageView.id = View.generateViewId()
        nameTextView.id = View.generateViewId()
        editButton.id = View.generateViewId()
        bgView.id = View.generateViewId()

        // image
        try {
            Glide.with(this)
                    .load(subProfileElement.avatar_url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.downward_black_gradient)
                    .into(imageView)
        }catch (e : Exception){
            // A Glide error is only logged. The name text and listeners below are still bound.
            Timber.d("catch")
        }
        // text
        nameTextView.text = subProfileElement.name

        // listener
        // focus
        container.setOnFocusChangeListener { v, hasFocus ->
            var isHasFocus = hasFocus
            Timber.d("on container focus : $isHasFocus")
            // A focused cell gets the primary color background and white text, and losing focus
            // restores the clear background and gray text.
            if(isHasFocus){
                bgView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor))
                nameTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
                // Each profile cell records itself here on focus, so onKeyUp acts on whichever
                // profile the user last moved to.
                firstSubProfileElement = subProfileElement
            }else{
                bgView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.clear))
                nameTextView.setTextColor(ContextCompat.getColor(this, R.color.new_design_text_mid_gray))
            }
        }
        // click
        container.setOnClickListener { onProfileSelected(subProfileElement) }
        editButton.setOnClickListener { onProfileEdit(subProfileElement) }
        // if first
        if(currentFocus == null){
            container.requestFocus()
        }
    }

    private fun bindAddProfileButton(view: View){
        Timber.d("binding add profile")
        val container = view.findViewById<LinearLayout>(R.id.cell_tv_profile_container)
        val imageGroup = container.findViewById<RelativeLayout>(R.id.cell_tv_profile_button_image_group)
        val bgView = imageGroup.findViewById<CardView>(R.id.cell_tv_profile_button_bg_view)
        val cardView = imageGroup.findViewById<CardView>(R.id.cell_tv_profile_button_card_view)
        val imageView = cardView.findViewById<ImageView>(R.id.cell_tv_profile_button_image_view)
        val nameTextView = container.findViewById<TextView>(R.id.cell_tv_profile_button_name_text_view)
        val editButton = view.findViewById<ImageButton>(R.id.cell_tv_profile_button_edit_button)

        // INVISIBLE rather than GONE keeps the edit button's space, so the add cell keeps the same
        // layout as the profile cells.
        editButton.visibility = View.INVISIBLE

        container.id = View.generateViewId()
        cardView.id = View.generateViewId()
        imageView.id = View.generateViewId()
        nameTextView.id = View.generateViewId()
        editButton.id = View.generateViewId()
        bgView.id = View.generateViewId()

        // image
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The dimension is converted to whole pixels by truncation before it is applied as equal
        // padding on all sides.
        var padding = resources.getDimension(R.dimen.margin_padding_size_medium).toInt()
        imageView.setPadding(padding,padding,padding,padding)
        try {
            Glide.with(this)
                    .load(R.drawable.baseline_add_circle_outline_24)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.downward_black_gradient)
                    .into(imageView)
        }catch (e : Exception){
            Timber.d("catch")
        }
        // text
        nameTextView.text = getString(R.string.add_profile)

        // listener
        // focus
        container.setOnFocusChangeListener { v, hasFocus ->
            var isHasFocus = hasFocus
            Timber.d("on container focus : $isHasFocus")
            if(isHasFocus){
                bgView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor))
                nameTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
            }else{
                bgView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.clear))
                nameTextView.setTextColor(ContextCompat.getColor(this, R.color.new_design_text_mid_gray))
            }
        }
        // click
        container.setOnClickListener { onProfileAdd() }
        // if first
        if(currentFocus == null){
            container.requestFocus()
        }
    }

    private fun onProfileAdd(){
        Timber.d("Go add new profile")
        // Opens the edit screen without the profile JSON extra that onProfileEdit adds.
        startActivity(Intent(this,TVProfileEditActivity::class.java))
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    private fun onProfileSelected(profileElement: SubProfileElement){
        Timber.d("profile selected : $profileElement")
        // A profile with a null id is stored as 0.
        Config.getInstance(this).selectedSubProfileID = profileElement.id ?: 0
        val profileJson = Gson().toJson(profileElement)
        Config.getInstance(this).subProfileData = profileJson
        // Persistence runs only after both the id and the JSON have been assigned.
        Config.instanceRef.savePersistence()
        gotoSplash()
    }

    private fun onProfileEdit(profileElement: SubProfileElement){
        Timber.d("Editing profile : $profileElement")
        var intent = Intent(this,TVProfileEditActivity::class.java)
        // The profile is passed as Gson JSON under this literal key, which the edit activity must
        // read with the same string.
        intent.putExtra("TVProfileEditActivitySubProfileElementJson", Gson().toJson(profileElement))
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }


    private fun gotoSplash(){
        val intent = Intent(this, TVSplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK discards the whole back stack, this activity included,
        // so back from the splash cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled on key up and always consumed. It selects the last focused profile, or
        // with none goes to the splash without touching Config, so back never just finishes this
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            firstSubProfileElement?.let {
                onProfileSelected(it)
            } ?: gotoSplash()
            return true
        }else{
            return super.onKeyUp(keyCode,event)
        }
    }


}
