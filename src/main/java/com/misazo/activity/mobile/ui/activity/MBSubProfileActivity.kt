/*
 * Hosts the sub-profile screens in a single fragment container, swapping in a list, an edit form
 * and an avatar picker through the fragment manager. The root list is placed without a back stack
 * entry, while every other screen is pushed with one. Back therefore pops one level at a time and
 * finishes the activity from the root. Public methods toggle the edit and done buttons in the app
 * bar, and the done button also pops a level. A selected avatar element is kept on the activity
 * through a getter and setter, so it survives fragment swaps within one activity instance.
 */
package com.misazo.activity.mobile.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import com.misazo.activity.R
import com.misazo.activity.api.model.SubProfileAvatarElement
import com.misazo.activity.api.model.SubProfileElement
import com.misazo.activity.mobile.ui.fragment.MBSubProfileAvatarPickerFragment
import com.misazo.activity.mobile.ui.fragment.MBSubProfileEditFragment
import com.misazo.activity.mobile.ui.fragment.MBSubProfileEditFragmentMode
import com.misazo.activity.mobile.ui.fragment.MBSubProfileListFragment

class MBSubProfileActivity : AppCompatActivity() {
    val TAG = "MBSubProfileActivity"
    companion object {
        /**
         * Kept on the companion, so one value is shared by every instance of this activity for the
         * life of the process.
         */
        var shouldSelectSubProfile = false
    }

    private lateinit var mToolbar: Toolbar
    private lateinit var mEditButton: ImageButton
    /**
     * Stays null until setSelectedAvatarTemplateId is called. As a plain field it is not saved in
     * the instance state, so a recreated activity starts at null again.
     */
    private var mSelectedSubProfileAvatarElement : SubProfileAvatarElement? = null
    private lateinit var mDoneButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_sub_profile)

        // app bar
        mToolbar = findViewById(R.id.mb_sub_profile_tool_bar)
        setSupportActionBar(mToolbar)
        title = getString(R.string.profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //edit & done button
        mEditButton = findViewById(R.id.mb_sub_profile_edit_button)
        mEditButton.setOnClickListener {
            pushSubProfileListForEdit()
        }
        mDoneButton = findViewById(R.id.mb_sub_profile_done_button)
        // Resets the buttons before popping, so the screen that Back returns to shows the edit
        // button and not the done button.
        mDoneButton.setOnClickListener {
            hideDoneButton()
            showEditButton()
            onBackPressed()
        }

    }

    /**
     * These toggles and setToolbarTitle use lateinit views, so they must only run after onCreate
     * has assigned them, or the access throws.
     */
    fun showEditButton(){
        mEditButton?.visibility = View.VISIBLE
    }

    fun hideEditButton(){
        mEditButton?.visibility = View.GONE
    }

    fun showDoneButton(){
        mDoneButton?.visibility = View.VISIBLE
    }

    fun hideDoneButton(){
        mDoneButton?.visibility = View.GONE
    }

    fun setToolbarTitle(title: String){
        mToolbar.title = title
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * With back stack entries this pops one; from the root it finishes the activity.
     * overridePendingTransition sets the activity transition used when the activity finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.scale_up,R.anim.slide_out_exit)
    }

    override fun onStart() {
        // This runs on every start, not only on creation. The root list and button reset are only
        // applied when the container is empty, so returning keeps the screen that was open.
        super.onStart()
        if (supportFragmentManager.findFragmentById(R.id.mb_sub_profile_container) == null) {
            showSubProfileListRoot()
        }
    }

    /**
     * Uses replace without addToBackStack, so the list sits at the bottom of the stack. The app
     * bar is reset to edit shown and done hidden.
     */
    private fun showSubProfileListRoot(){
        val subProfileListFragment = MBSubProfileListFragment()
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.mb_sub_profile_container,subProfileListFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.commit()

        mEditButton?.visibility = View.VISIBLE
        mDoneButton?.visibility = View.GONE
    }

    fun pushSubProfileListForEdit(){
        // The same list fragment as the root, constructed with true; pushing it adds a back stack
        // entry, so Back or done returns to the root list.
        val subProfileListFragment = MBSubProfileListFragment(true)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // The four animations are enter, exit, pop enter and pop exit; the last two run when Back
        // pops this entry.
        transaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.scale_down, R.anim.scale_up, R.anim.slide_out_exit)
        transaction.replace(R.id.mb_sub_profile_container,subProfileListFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(null)
        transaction.commit()
    }



    fun pushEditSubProfileForSubProfile(subProfileElement: SubProfileElement) {
        // Edit mode for an existing element; pushCreateSubProfile uses the same fragment with a
        // null element and AddMode.
        val subProfileEditFragment = MBSubProfileEditFragment.newInstance(subProfileElement,MBSubProfileEditFragmentMode.EditMode)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.scale_down, R.anim.scale_up, R.anim.slide_out_exit)
        transaction.replace(R.id.mb_sub_profile_container,subProfileEditFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun pushCreateSubProfile() {
        val subProfileEditFragment = MBSubProfileEditFragment.newInstance(null,MBSubProfileEditFragmentMode.AddMode)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.scale_down, R.anim.scale_up, R.anim.slide_out_exit)
        transaction.replace(R.id.mb_sub_profile_container,subProfileEditFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun pushAvatarPickerFragment() {
        val avatarPickerFragment = MBSubProfileAvatarPickerFragment()
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.scale_down, R.anim.scale_up, R.anim.slide_out_exit)
        transaction.replace(R.id.mb_sub_profile_container,avatarPickerFragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun getSelectedAvatarTemplateElement(): SubProfileAvatarElement? {
        return mSelectedSubProfileAvatarElement
    }

    /**
     * Overwrites any earlier choice; passing null clears it.
     */
    fun setSelectedAvatarTemplateId(subProfileAvatarElement: SubProfileAvatarElement?) {
        mSelectedSubProfileAvatarElement = subProfileAvatarElement
    }


}
