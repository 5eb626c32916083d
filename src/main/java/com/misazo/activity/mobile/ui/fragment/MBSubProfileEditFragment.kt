/*
 * A screen for adding or editing one sub profile: its name, a kid flag and an avatar template id.
 * newInstance packs the mode and the profile (as Gson JSON) into the arguments, onCreate decodes
 * them, and onViewCreated wires the views and, in edit mode only, fills them from the profile.
 * Avatar choice is a round trip through MBSubProfileActivity: the button asks it to push a picker,
 * and onResume reads back the selected template and clears it. Save checks the name, then sends
 * either an update or an add through MonoMaxAPI, and delete sends a removal. Each success callback
 * shows a toast and goes back.
 */
package com.misazo.activity.mobile.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SubProfileElement
import com.misazo.activity.api.model.UpdateSubProfileResponse
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import com.misazo.activity.util.ViewUtil
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import timber.log.Timber

class MBSubProfileEditFragment : Fragment() {
    /**
     * Re-evaluated on every access, so it is null while detached or when the host is another
     * activity type.
     */
    private val mParentActivity: MBSubProfileActivity?
        get() = activity as? MBSubProfileActivity
    private var mSubProfileElement: SubProfileElement? = null
    private var mMode = MBSubProfileEditFragmentMode.AddMode
    /**
     * Template id sent with add and update requests; it stays 1 unless determineAvatarTemplate or
     * a picked template in onResume replaces it.
     */
    private var mTemplateId: Int = 1
    private lateinit var mAvatarImageView: ImageView
    private lateinit var mProfileNameInputEditText: TextInputEditText
    private lateinit var mChooseAvatarButton: Button
    private lateinit var mSaveButton: Button
    private lateinit var mDeleteButton: Button
    private lateinit var mIsKidSwitch: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("editing sub profile : $mSubProfileElement")
        // With no arguments bundle this is null, and it falls to the else branch like any number
        // matching neither mode's value, giving AddMode.
        val mode: Int? = arguments?.getInt(kMode)
        mMode = when (mode) {
            MBSubProfileEditFragmentMode.AddMode.value -> {
                MBSubProfileEditFragmentMode.AddMode
            }
            MBSubProfileEditFragmentMode.EditMode.value -> {
                MBSubProfileEditFragmentMode.EditMode
            }
            else -> MBSubProfileEditFragmentMode.AddMode
        }

        // This is the JSON text written by newInstance; it is only decoded when the key holds a
        // non-null string.
        val data: String? = arguments?.getString(kSubProfileElement)
        if (data != null) {
            mSubProfileElement = Gson().fromJson(data, SubProfileElement::class.java)
        }
        (activity as? MBSubProfileActivity)?.hideEditButton()
        (activity as? MBSubProfileActivity)?.hideDoneButton()
        (activity as? MBSubProfileActivity)?.setToolbarTitle(getString(R.string.edit_profile))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mb_sub_profile_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAvatarImageView = view.findViewById(R.id.mb_sub_profile_edit_avatar_image_view)
        mChooseAvatarButton = view.findViewById(R.id.mb_sub_profile_edit_choose_avatar_button)
        mChooseAvatarButton.setOnClickListener {
            onChooseAvatarButtonPressed()
        }
        mProfileNameInputEditText = view.findViewById(R.id.mb_sub_profile_edit_profile_name)
        // Returning true consumes every editor action after hiding the keyboard, so no default IME
        // handling follows.
        mProfileNameInputEditText.setOnEditorActionListener { v, actionId, event ->
            activity?.let {
                ViewUtil.hideKeyboard(it, mProfileNameInputEditText)
            }
            true
        }
        mSaveButton = view.findViewById(R.id.mb_sub_profile_edit_save_button)
        mSaveButton.setOnClickListener {
            onSaveButtonPressed()
        }
        mDeleteButton = view.findViewById(R.id.mb_sub_profile_edit_delete_button)
        mDeleteButton.setOnClickListener {
            onDeleteButtonPressed()
        }
        mIsKidSwitch = view.findViewById(R.id.mb_sub_profile_edit_is_kid_switch)
        // The template guess from the avatar URL must run before binding, so that a save without
        // picking an avatar keeps the profile's current template.
        if (mMode == MBSubProfileEditFragmentMode.EditMode) {
            determineAvatarTemplate()
            bindControlToSubProfile()
            mParentActivity?.setToolbarTitle(getString(R.string.edit_profile))
            mDeleteButton.visibility = View.VISIBLE
        } else {
            mParentActivity?.setToolbarTitle(getString(R.string.add_profile))
            mDeleteButton.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // A hard cast, unlike mParentActivity: it throws if the fragment is hosted by any other
        // activity.
        val activity = this.activity as MBSubProfileActivity
        // A picked template is applied once. Its id falls back to 1 when absent, and the selection
        // is then cleared on the activity so a later resume does not reapply it.
        activity.getSelectedAvatarTemplateElement()?.let { avatarTemplateElement ->
            mTemplateId = avatarTemplateElement.id ?: 1
            Glide.with(mAvatarImageView)
                .load(avatarTemplateElement.image_url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mAvatarImageView)
            activity.setSelectedAvatarTemplateId(null)
        }
    }

    private fun bindControlToSubProfile() {
        Glide.with(mAvatarImageView)
            .load(mSubProfileElement?.avatar_url)
            .into(mAvatarImageView)
        mProfileNameInputEditText.setText(mSubProfileElement?.name)
        // Comparing with true leaves the switch off when the profile or its is_kid value is null.
        mIsKidSwitch.isChecked = mSubProfileElement?.is_kid == true
    }

    private fun onChooseAvatarButtonPressed() {
        Timber.d("Choose avatar button pressed")
        val activity = this.activity as MBSubProfileActivity
        activity.pushAvatarPickerFragment()
    }

    private fun isValidProfileName(): Boolean {
        // Blank covers empty text and text of only whitespace; the field is shaken and given an
        // error, and nothing is sent.
        if (mProfileNameInputEditText.text.isNullOrBlank()) {
            activity?.runOnUiThread {
                ViewUtil.shakeView(activity!!, mProfileNameInputEditText)
            }
            mProfileNameInputEditText.error = getString(R.string.enter_profile_name)
            return false
        }
        return true
    }

    private fun onSaveButtonPressed() {
        Timber.d("Save button pressed")
        if (isValidProfileName()) {
            // The mode fixed in onCreate picks the request: update needs the existing profile id,
            // while add does not.
            if (mMode == MBSubProfileEditFragmentMode.EditMode) {
                updateProfile()
            } else {
                addProfile()
            }
        }
    }

    private fun updateProfile() {
        // Without a decoded profile or id, id 0 is sent.
        MonoMaxAPI.updateSubProfile(
            context = context!!,
            subProfileId = mSubProfileElement?.id ?: 0,
            subProfileName = mProfileNameInputEditText.text.toString(),
            isKid = mIsKidSwitch.isChecked,
            templateId = mTemplateId,
            onSuccess = ::onUpdateProfileSuccess,
            onFailure = ::onUpdateProfileFailed
        )
    }

    private fun onUpdateProfileSuccess(updateSubProfileResponse: UpdateSubProfileResponse?) {
        Timber.d("on Save success  :$updateSubProfileResponse")
        // If the fragment is already detached, the result is dropped without a toast or
        // navigation.
        val context = activity ?: return
        Toast.makeText(context, R.string.profile_saved, Toast.LENGTH_SHORT).show()
        activity?.runOnUiThread {
            activity?.onBackPressed()
        }
    }

    private fun onUpdateProfileFailed(code: Int, message: String?) {
        Timber.d("On save failed , code : $code , message : $message")
        val context = activity ?: return
        Toast.makeText(context, R.string.profile_save_failed, Toast.LENGTH_SHORT).show()
    }

    private fun addProfile() {
        Timber.d("add profile ")
        MonoMaxAPI.addSubProfile(
            context = context!!,
            templateId = mTemplateId,
            subProfileName = mProfileNameInputEditText.text.toString(),
            isKid = mIsKidSwitch.isChecked,
            onSuccess = ::onAddProfileSuccess,
            onFailure = ::onAddProfileFailed
        )
    }

    /**
     * Besides needing an attached activity, the toast and back navigation are skipped when that
     * activity is finishing or destroyed.
     */
    private fun onAddProfileSuccess() {
        activity?.let { context ->
            if (!context.isDestroyed && !context.isFinishing) {
                Toast.makeText(context, R.string.profile_saved, Toast.LENGTH_SHORT).show()
                activity?.runOnUiThread {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun onAddProfileFailed(code: Int, message: String?) {
        activity?.let { context ->
            if (!context.isDestroyed && !context.isFinishing) {
                Toast.makeText(context, R.string.profile_save_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onDeleteButtonPressed() {
        Timber.d("on Delete button pressed")
        // The profile id falls back to 0, the same as in updateProfile.
        MonoMaxAPI.deleteSubProfile(
            context = activity!!,
            subProfileId = mSubProfileElement?.id ?: 0,
            onSuccess = ::onDeleteProfileSuccess,
            onFailure = ::onDeleteProfileFailed,
        )
    }

    private fun onDeleteProfileSuccess() {
        val context = activity ?: return
        Toast.makeText(context, R.string.profile_deleted, Toast.LENGTH_SHORT).show()
        activity?.runOnUiThread {
            activity?.onBackPressed()
        }
    }

    private fun onDeleteProfileFailed(code: Int, message: String?) {
        // The failure toast reuses the save-failed text, not a text specific to deleting.
        activity?.let { context ->
            Toast.makeText(context, R.string.profile_save_failed, Toast.LENGTH_SHORT).show()
        }
        Timber.d("save failed ,code : $code, message : $message")
    }


    // Takes the template id from the last of the numbers 1..10 found in the avatar URL
    private fun determineAvatarTemplate() {
        mSubProfileElement ?: return
        // The numbers are tested in ascending order and each match overwrites the previous one.
        // For example, "avatar_3.png" gives 3, "x12.png" matches 1 and then 2 and gives 2, and a
        // URL containing "10" also matches 1 but ends at 10. With no match the value stays
        // unchanged.
        for (i in 1 until 11) {
            if (mSubProfileElement?.avatar_url?.contains(i.toString(), true) == true) {
                mTemplateId = i
            }
        }
    }

    companion object {
        /**
         * Class simple name, available for tagging fragment transactions.
         */
        val TAG = MBSubProfileEditFragment::class.java.simpleName
        private const val kMode = "SubProfileMode"
        private const val kSubProfileElement = "SubProfileElement"

        /**
         * A null profile is stored as an empty string, so the key is always present in the
         * arguments.
         */
        fun newInstance(
            subProfileElement: SubProfileElement?,
            mode: MBSubProfileEditFragmentMode,
        ): MBSubProfileEditFragment {
            val subProfileData =
                if (subProfileElement != null) Gson().toJson(subProfileElement) else ""
            val subProfileFragment = MBSubProfileEditFragment()
            val bundle = Bundle()
            // The mode is stored as its int value, and onCreate maps that value back to the mode.
            bundle.putInt(kMode, mode.value)
            bundle.putString(kSubProfileElement, subProfileData)
            subProfileFragment.arguments = bundle
            return subProfileFragment
        }
    }
}
