/*
 * Shows a TV-styled error dialog whose title, message, info lines and up to two buttons come from
 * an ErrorData body, or from fallback strings when the body is null. onCreateView inflates the
 * layout, applies the font and text, and binds each button to a branch picked by reducing its cta
 * deeplink to a URI host with getDeepLink. Package redirects read mPackageLink, which the second
 * button sets before calling onClickRedirectToPackage; otherwise the first cta deeplink is used.
 * onCreateDialog makes the window transparent and makes back finish the activity, onStart fixes
 * the width, and focus listeners redraw the rounded button backgrounds.
 */
package com.misazo.ui.xml

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.R
import com.misazo.ui.util.NavigateHelper
import org.koin.android.ext.android.inject

/**
 * Mode "sport" makes close, package and login actions also finish the host activity; mIsShowImage
 * only toggles the error image.
 */
class TVMessageDialogFragment(
    private var mMode: String? = null,
    private var mIsShowImage: Boolean = false,
    private var errorBody: ErrorData? = null
) : DialogFragment() {

    /**
     * Resolved lazily through Koin, so it is first looked up when a redirect runs.
     */
    private val navigateHelper: NavigateHelper by inject()

    /**
     * Null until the second button's package branch assigns cta2's link; onClickRedirectToPackage
     * prefers it over cta1's deeplink.
     */
    private var mPackageLink: String? = null

    private lateinit var mTitleTextView: TextView
    private lateinit var mMessageTextView: TextView
    private lateinit var mInfoTitleTextView: TextView
    private lateinit var mInfoMessageTextView: TextView
    private lateinit var mErrorImageView: ImageView
    private lateinit var mOKButton: Button
    private lateinit var mCancelButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_tv_message_dialog,
            container,
            false
        )
        val typeFaceNotoSans = ResourcesCompat.getFont(requireContext(), R.font.notosans)

        mErrorImageView = view.findViewById(R.id.tv_error_imageView)
        mTitleTextView = view.findViewById(R.id.tv_title_textView)
        mMessageTextView = view.findViewById(R.id.tv_message_textView)
        mInfoTitleTextView = view.findViewById(R.id.tv_info_title_textView)
        mInfoMessageTextView = view.findViewById(R.id.tv_info_message_textView)
        mOKButton = view.findViewById(R.id.tv_ok_button)
        mCancelButton = view.findViewById(R.id.tv_cancel_button)

        mTitleTextView.typeface = typeFaceNotoSans
        mMessageTextView.typeface = typeFaceNotoSans
        mInfoTitleTextView.typeface = typeFaceNotoSans
        mInfoMessageTextView.typeface = typeFaceNotoSans
        mOKButton.typeface = typeFaceNotoSans
        // Clearing the transformation method shows labels exactly as given instead of the button
        // theme's default transformation.
        mOKButton.transformationMethod = null
        mCancelButton.typeface = typeFaceNotoSans
        mCancelButton.transformationMethod = null

        if (mIsShowImage) {
            mErrorImageView.visibility = View.VISIBLE
        } else {
            mErrorImageView.visibility = View.GONE
        }

        errorBody?.let { errorBody ->
            if (!errorBody.title.isNullOrEmpty()) {
                mTitleTextView.visibility = View.VISIBLE
                // Line breaks in the server title are flattened to spaces.
                mTitleTextView.text = errorBody.title?.replace("\n", " ")
            } else {
                mTitleTextView.visibility = View.VISIBLE
                mTitleTextView.text = getString(R.string.general_error_message)
            }

            if (errorBody.code != null) {
                mMessageTextView.visibility = View.GONE
            }

            // Final message rule: a non-empty message wins, else the code as text (code 401 shows
            // "401"), else the view is hidden.
            if (!errorBody.message.isNullOrEmpty()) {
                mMessageTextView.visibility = View.VISIBLE
                mMessageTextView.text = errorBody.message?.replace("\n", " ")
            } else {
                if (errorBody.code != null) {
                    mMessageTextView.visibility = View.VISIBLE
                    mMessageTextView.text = errorBody.code.toString()
                } else {
                    mMessageTextView.visibility = View.GONE
                }
            }

            // Only the first info entry is shown; a null or empty info list hides both info views.
            if (errorBody.info?.firstOrNull()?.title.isNullOrEmpty()) {
                mInfoTitleTextView.visibility = View.GONE
            } else {
                mInfoTitleTextView.visibility = View.VISIBLE
                mInfoTitleTextView.text = errorBody.info?.firstOrNull()?.title
            }

            if (errorBody.info?.firstOrNull()?.message.isNullOrEmpty()) {
                mInfoMessageTextView.visibility = View.GONE
            } else {
                mInfoMessageTextView.visibility = View.VISIBLE
                mInfoMessageTextView.text = errorBody.info?.firstOrNull()?.message
            }

            // A missing deeplink becomes the string "null" via toString, which has no URI host and
            // so falls to the else branch below, just dismissing.
            val link = errorBody.action?.cta1?.deeplink

            val deepLink: String = getDeepLink(link.toString())

            val link2 = errorBody.action?.cta2?.deeplink

            val deepLink2: String = getDeepLink(link2.toString())

            if (errorBody.action != null) {
                // A label of the literal text "null" is treated the same as a missing one.
                if (errorBody.action?.cta1?.label.isNullOrEmpty() || errorBody.action?.cta1?.label == "null")
                    mOKButton.text = getString(R.string.close)
                else mOKButton.text = errorBody.action?.cta1?.label
            } else mOKButton.text = getString(R.string.close)

            mOKButton.setOnClickListener {
                // deepLink is computed once here and captured by the listener, so later changes to
                // errorBody do not affect it.
                when (deepLink) {
                    "finish", "player", "back", "close", "dismiss" -> {
                        // In "sport" mode the activity is finished first, then the dialog is
                        // dismissed.
                        if(mMode == "sport") {
                            requireActivity().finish()
                        }
                        dismiss()
                        dismiss()
                    }
                    "package_list", "package", "package_category" -> {
                        // mPackageLink is still null on this path, so the redirect falls back to
                        // cta1's deeplink.
                        onClickRedirectToPackage()
                        dismiss()
                    }
                    "loginOTP" -> {
                        onClickRedirectToLoginOtp()
                        dismiss()
                    }
                    "login" -> {
                        onClickRedirectToLogin()
                        dismiss()
                    }
                    else -> {
                        dismiss()
                        dismiss()
                    }
                }
            }

            if (errorBody.action != null) {
                if(errorBody.action?.cta2 != null) {
                    if (!errorBody.action?.cta2?.label.isNullOrEmpty() && errorBody.action?.cta2?.label != "null") {
                        mCancelButton.visibility = View.VISIBLE
                        mCancelButton.text = errorBody.action?.cta2?.label
                    } else mCancelButton.visibility = View.GONE
                } else mCancelButton.visibility = View.GONE
            } else mCancelButton.visibility = View.GONE

            mCancelButton.setOnClickListener {
                when (deepLink2) {
                    "finish", "player", "back", "close", "dismiss" -> {
                        if(mMode == "sport") {
                            requireActivity().finish()
                        }
                        dismiss()
                        dismiss()
                    }
                    "package_list", "package", "package_category" -> {
                        // Setting this makes onClickRedirectToPackage read cta2's link and its
                        // category_id instead of cta1's.
                        mPackageLink = link2
                        onClickRedirectToPackage()
                        dismiss()
                    }
                    "loginOTP" -> {
                        onClickRedirectToLoginOtp()
                        dismiss()
                    }
                    "login" -> {
                        onClickRedirectToLogin()
                        dismiss()
                    }
                    else -> {
                        dismiss()
                        dismiss()
                    }
                }
            }

        } ?: run {
            // Without an error body, only the generic title and a close button are shown; the
            // message and info views keep their layout defaults.
            mTitleTextView.visibility = View.VISIBLE
            mTitleTextView.text = getString(R.string.general_error_message)
            mOKButton.text = getString(R.string.close)
            mOKButton.setOnClickListener {
                dismiss()
            }
            mCancelButton.visibility = View.GONE
        }

        // Gives the OK button an orange fill with a white 1px stroke before it ever gains focus;
        // the focus listener below replaces it on the first focus change.
        setStrokeRadiusForView(
            view = mOKButton,
            radius = 8.0f,
            inActiveColor = R.color.orange_EB3606,
            inActiveStrokeColor = R.color.white,
            inActiveStrokeValue = 1
        )
        setFocusColorAndRadiusAndStrokeForView(
            view = mOKButton,
            activity = requireActivity(),
            inActiveColor = R.color.clear,
            activeColor = R.color.orange_EB3606,
            radius = 8.0f,
            inActiveStrokeColor = R.color.gray_6B6B6B,
            activeStrokeColor = R.color.white,
            inActiveStrokeValue = 3,
            activeStrokeValue = 1
        )
        // Both stroke colours are clear, so the cancel button shows only a fill change on focus
        // and keeps its layout background until first focused.
        setFocusColorAndRadiusAndStrokeForView(
            view = mCancelButton,
            activity = requireActivity(),
            inActiveColor = R.color.clear,
            activeColor = R.color.orange_EB3606,
            radius = 8.0f,
            inActiveStrokeColor = R.color.clear,
            activeStrokeColor = R.color.clear,
            inActiveStrokeValue = 3,
            activeStrokeValue = 1
        )

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }.apply {
            // Back key closes the whole activity, not just the dialog
            this.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the key, so the dialog's default back-to-cancel does
                    // not also run; key-up events return false.
                    requireActivity().finish()
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // setLayout takes pixels, so the width is 900px regardless of density; height wraps the
        // content.
        dialog?.window?.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun onClickRedirectToLoginOtp() {
        // Unlike login and package redirects, this one does not finish the activity in "sport"
        // mode.
        navigateHelper.navigateToLoginOTP(activity = requireActivity())
    }

    private fun onClickRedirectToLogin() {
        if(mMode == "sport") {
            requireActivity().finish()
        }
        // requireActivity is still called after finish, since a finishing activity remains
        // attached until destroyed.
        navigateHelper.navigateToLogin(activity = requireActivity())
    }

    private fun onClickRedirectToPackage() {
        if(mMode == "sport") {
            requireActivity().finish()
        }
        var mCategoryId = 0
        val link = mPackageLink ?: errorBody?.action?.cta1?.deeplink
        val deepLink: String = getDeepLink(link.toString())

        // Only "package_list" reads category_id; "package" and "package_category" navigate with
        // category 0.
        if (deepLink == "package_list") {
            mCategoryId = getDeepLinkCategory(link.toString())
        }

        navigateHelper.navigateToTVPackage(
            requireActivity(),
            categoryId = mCategoryId
        )

    }

    /**
     * Sets a single static rounded background with no focus handling; stroke width is in pixels.
     */
    fun setStrokeRadiusForView(
        view: View,
        radius: Float,
        inActiveColor: Int,
        inActiveStrokeColor: Int,
        inActiveStrokeValue: Int
    ) {
        val shape = GradientDrawable()
        shape.cornerRadius = radius
        shape.setStroke(inActiveStrokeValue, ContextCompat.getColor(requireContext(), inActiveStrokeColor))
        shape.setColor(ContextCompat.getColor(requireContext(), inActiveColor))
        view.background = shape
    }

    private fun setFocusColorAndRadiusAndStrokeForView(
        view: View,
        activity: Activity,
        inActiveColor: Int,
        activeColor: Int,
        radius: Float,
        inActiveStrokeColor: Int,
        activeStrokeColor: Int,
        inActiveStrokeValue: Int,
        activeStrokeValue: Int
    ) {
        // Replaces any earlier focus listener on the view and allocates a new drawable on every
        // focus change.
        view.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                val shape = GradientDrawable()
                shape.cornerRadius = radius
                shape.setColor(ContextCompat.getColor(requireContext(), activeColor))
                shape.setStroke(activeStrokeValue, ContextCompat.getColor(requireContext(), activeStrokeColor))
                view.background = shape

                // Hiding the soft keyboard when a button gains focus keeps it from covering the
                // dialog during D-pad navigation.
                val inputMethodManager: InputMethodManager? = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
            }else {
                val shape = GradientDrawable()
                shape.cornerRadius = radius
                shape.setColor(ContextCompat.getColor(requireContext(), inActiveColor))
                shape.setStroke(inActiveStrokeValue, ContextCompat.getColor(requireContext(), inActiveStrokeColor))
                view.background = shape
            }
        }
    }

    private fun getDeepLink(link: String?): String {
        var deepLink: String = link.toString()

        if(Uri.parse(deepLink).host != null) {
            deepLink = Uri.parse(deepLink).host.toString()
        }

        return deepLink
    }

    private fun getDeepLinkCategory(link: String?): Int {
        val categoryId = Uri.parse(link.toString()).getQueryParameter("category_id")

        // "category_id=12" yields 12; a link without the parameter yields 0.
        return categoryId?.toInt() ?: 0
    }

}
