/*
 * Lets a TV user create a new sub-profile or edit or delete an existing one. In onCreate,
 * setupData parses an optional JSON sub-profile from the intent and picks the mode and template
 * id; setupUI then binds views and listeners according to that mode, and renderView fills the
 * fields in edit mode. The avatar group opens the avatar picker for a result, and onActivityResult
 * updates the shared mTemplateId and mCurrentAvatarImageUrl. Save sends the name and mTemplateId
 * to MonoMaxAPI as an update or an add, and delete asks for confirmation first.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SubProfileElement
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.util.SystemUtils
import com.google.gson.Gson
import timber.log.Timber

class TVProfileEditActivity : BaseFragmentActivity() {
    companion object {
        /**
         * Intent extra key for the sub-profile as JSON; if the extra is missing or cannot be
         * parsed, the screen opens in add mode.
         */
        const val kSubProfileElementJson = "TVProfileEditActivitySubProfileElementJson"
        /**
         * Matched in onActivityResult to recognise the result returned by the avatar picker.
         */
        const val REQUEST_CODE_AVATAR_SELECT = 4231
    }
    /**
     * Non-null only when the intent JSON parsed; its id is sent with update and delete, and its
     * name and avatar fill the form.
     */
    private var mSubProfileElement: SubProfileElement? = null
    private var mCurrentMode: TVProfileEditActivityMode = TVProfileEditActivityMode.AddMode
    /**
     * Template id sent with add and update; it starts at 1, and determineAvatarTemplate or an
     * avatar selection can replace it.
     */
    private var mTemplateId = 1
    /**
     * Passed to the avatar picker as the current avatar and replaced when a non-empty URL comes
     * back.
     */
    private var mCurrentAvatarImageUrl: String? = null
    private lateinit var mModeTextView: TextView
    private lateinit var mAvatarButton: RelativeLayout
    private lateinit var mAvatarCardView: CardView
    private lateinit var mAvatarImageView: ImageView
    private lateinit var mAvatarBorder: CardView
    private lateinit var mNameEditText: EditText
    private lateinit var mSaveButton: Button
    private lateinit var mCancelButton: Button
    private lateinit var mDeleteButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_profile_edit)
        // setupData must run before setupUI, because setupUI chooses the title and delete
        // visibility from mCurrentMode.
        setupData()
        setupUI()
        if (mCurrentMode == TVProfileEditActivityMode.EditMode) {
            // Runs after setupUI so the views are already bound; in add mode there is no element
            // to show.
            renderView()
        }
    }

    /**
     * Initial set up ui
     */
    private fun setupUI() {
        mModeTextView = findViewById(R.id.tv_profile_edit_mode_text_view)
        mAvatarButton = findViewById(R.id.tv_profile_edit_avatar_group)
        mAvatarCardView = findViewById(R.id.tv_profile_edit_avatar_card_view)
        mAvatarImageView = findViewById(R.id.tv_profile_edit_avatar_image_view)
        mAvatarBorder = findViewById(R.id.tv_profile_edit_avatar_border)

        mNameEditText = findViewById(R.id.cell_tv_profile_edit_name_edit_text)
        mSaveButton = findViewById(R.id.tv_profile_edit_save_button)
        mCancelButton = findViewById(R.id.tv_profile_edit_cancel_button)
        mDeleteButton = findViewById(R.id.tv_profile_edit_delete_button)
        // Gives the avatar a visible highlight under D-pad focus by colouring the border card
        // while the group has focus and clearing it otherwise.
        mAvatarButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mAvatarBorder.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor))
            }
            else {
                mAvatarBorder.setCardBackgroundColor(ContextCompat.getColor(this, R.color.clear))
            }
        }
        mAvatarButton.setOnClickListener { onAvatarButtonPressed() }
        mSaveButton.setOnClickListener { onSaveButtonPressed() }
        mCancelButton.setOnClickListener { onCancelButtonPressed() }
        // Focus starts on Cancel, not on the name field.
        mCancelButton.requestFocus()
        mDeleteButton.setOnClickListener { onDeleteButtonPressed() }
        // A new profile has no id to delete, so Delete is hidden in add mode.
        if (mCurrentMode == TVProfileEditActivityMode.AddMode) {
            mDeleteButton.visibility = View.GONE
            mModeTextView.text = resources.getString(R.string.add_profile)
        }
        else {
            mDeleteButton.visibility = View.VISIBLE
            mModeTextView.text = resources.getString(R.string.edit_profile)
        }
        mNameEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                // currentFocus can be null, so a new unattached view stands in to supply the
                // window token.
                val view: View = currentFocus ?: View(this)
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the keyboard is hidden.
            return@setOnEditorActionListener false
        }
    }

    /**
     * Set up data from the intent
     */
    private fun setupData() {
        val json: String? = intent.getStringExtra(kSubProfileElementJson)
        // A parse failure is only logged and leaves mSubProfileElement null, so malformed JSON is
        // treated the same as no extra.
        json?.also {
            try {
                mSubProfileElement = Gson().fromJson(it, SubProfileElement::class.java)
            } catch (e: Exception) {
                Timber.d("Failed to cast json to  sub profile element")
            }
        }
        Timber.d("sub profile element : $mSubProfileElement")
        if (mSubProfileElement == null) {
            mCurrentMode = TVProfileEditActivityMode.AddMode
        }
        else {
            mCurrentMode = TVProfileEditActivityMode.EditMode
            mCurrentAvatarImageUrl = mSubProfileElement?.avatar_url
            // In edit mode the template id comes from the existing avatar URL; if avatar_url is
            // null it stays 1.
            determineAvatarTemplate()
        }
    }

    /**
     * Render view depending on data
     */
    private fun renderView() {
        // Bails out without touching any view when there is no sub-profile.
        val _element = mSubProfileElement ?: return
        val currentMode = if (mCurrentMode == TVProfileEditActivityMode.EditMode) "Edit Mode" else "Add Mode"
        Timber.d("current mode : $currentMode")
        mNameEditText.setText(_element.name)
        try {
            // The gradient placeholder shows until the image arrives; any exception thrown while
            // building the request is logged and the image is left as it is.
            Glide.with(mAvatarImageView)
                    .load(mSubProfileElement?.avatar_url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.downward_black_gradient_full)
                    .into(mAvatarImageView)
        }
        catch (e: Exception) {
            Timber.d("avatar image load failed  : $e")
        }
    }

    /**
     * Callback when press avatar button
     */
    private fun onAvatarButtonPressed() {
        Timber.d("Go to choose avatar activity")
        val intent = Intent(this, TVProfileAvatarSelectActivity::class.java)
        intent.putExtra("kCurrentAvatarUrl", mCurrentAvatarImageUrl)
        startActivityForResult(intent, REQUEST_CODE_AVATAR_SELECT)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Callback when press save button
     */
    private fun onSaveButtonPressed() {
        // isEmpty does not trim, so a name of only spaces passes this check and is sent.
        if (mNameEditText.text.isEmpty()) {
            mNameEditText.error = resources.getString(R.string.enter_profile_name)
            mNameEditText.requestFocus()
            return
        }
        // Neither branch runs for any other mode value; both always send isKid = false.
        if (mCurrentMode == TVProfileEditActivityMode.EditMode) {
            Timber.d("Saving sub profile ")
            // In edit mode the element is non-null because setupData set it; 0 is only the
            // fallback the type requires.
            val id = mSubProfileElement?.id ?: 0
            MonoMaxAPI.updateSubProfile(this,
                subProfileId = id,
                subProfileName = mNameEditText.text.toString(),
                isKid = false,
                templateId = mTemplateId,
                onSuccess = {
                if (!isFinishing) {
                    // The toast is posted to the UI thread because the API callback may arrive on
                    // another thread; the isFinishing check skips all of this once the activity is
                    // already closing.
                    runOnUiThread {
                        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_LONG).show()
                    }
                    // On success the screen closes; on failure it stays open so the user can
                    // retry.
                    finish()
                }
            }, onFailure = {
                code, message ->
                Timber.d("profile error code : $code : $message")
                if (!isFinishing) {
                    runOnUiThread {
                        Toast.makeText(this, R.string.profile_save_failed, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
        else if (mCurrentMode == TVProfileEditActivityMode.AddMode) {
            // Adding sends no profile id, only the template id and name.
            MonoMaxAPI.addSubProfile(this,
                templateId = mTemplateId,
                subProfileName = mNameEditText.text.toString(),
                isKid = false,
                onSuccess = {
                if (!isFinishing) {
                    runOnUiThread {
                        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_LONG).show()
                    }
                    finish()
                }
            }, onFailure = {
                _, _ ->
                if (!isFinishing) {
                    runOnUiThread {
                        Toast.makeText(this, R.string.profile_save_failed, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    /**
     * Callback when press cancel button
     */
    private fun onCancelButtonPressed() {
        Timber.d("on cancel button pressed")
        finish()
    }

    /**
     * Callback when press delete button
     */
    private fun onDeleteButtonPressed() {
        // Nothing is deleted until the user confirms; the negative button only dismisses the
        // dialog.
        AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle(R.string.delete_profile)
                .setMessage(R.string.confirm_delete_profile)
                .setPositiveButton(R.string.delete_profile) { _, _ ->
                    if (isFinishing) {
                        // Skips the request if the activity is already closing when the user
                        // confirms.
                        return@setPositiveButton
                    }
                    Timber.d("Deleting")
                    // Delete is only visible in edit mode, where the element and its id are
                    // present.
                    val id = mSubProfileElement?.id ?: 0
                    MonoMaxAPI.deleteSubProfile(this,
                            subProfileId = id,
                            onSuccess = {
                            runOnUiThread {
                                Toast.makeText(this, R.string.profile_deleted, Toast.LENGTH_LONG).show()
                            }
                            finish()
                    }, onFailure = {
                        _, _ ->
                        Toast.makeText(this, R.string.profile_save_failed, Toast.LENGTH_LONG).show()
                    })
                }.setNegativeButton(R.string.Cancel) { _, _ -> }.show()
    }

    /**
     * Determine avatar template according to mSubProfileElement data
     */
    private fun determineAvatarTemplate() {
        // Without an element or an avatar URL, mTemplateId keeps its current value.
        val element = mSubProfileElement ?: return
        val urlString: String = element.avatar_url ?: return
        // The template id is read from the avatar file name: a URL ending in "sub_profile12.png"
        // gives 12, and a URL without "sub_profile" gives 1. Non-digit text between "sub_profile"
        // and ".png" also gives 1.
        mTemplateId = if (urlString.contains("sub_profile")) {
            urlString.substringAfter("sub_profile").substringBefore(".png").toIntOrNull() ?: 1
        }
        else {
            1
        }
    }

    /**
     * Callback when return from a sub activity
     * @param requestCode : request code
     * @param resultCode : result code
     * @param data : intent data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, and cancelled picks, leave the template and the avatar
        // unchanged.
        if (requestCode == REQUEST_CODE_AVATAR_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                // A null data intent or a missing extra both give template id 1; for example, a
                // pick returning 7 makes the next save send templateId = 7.
                val templateId = data?.getIntExtra("kSelectedAvatarTemplateID", 1) ?: 1
                val avatarUrl = data?.getStringExtra("kSelectedAvatarUrl")
                Timber.d("On template selected , id  : $templateId , url : $avatarUrl")
                // The template id is stored even when no URL comes back, so the saved template can
                // differ from the avatar shown.
                mTemplateId = templateId
                if (!avatarUrl.isNullOrEmpty()) {
                    mCurrentAvatarImageUrl = avatarUrl
                    // The image and the URL passed to the next picker launch are replaced only
                    // when the picker returned a non-empty URL.
                    Glide.with(this)
                            .load(avatarUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.downward_black_gradient_full)
                            .into(mAvatarImageView)
                }
            }
        }
    }
}
