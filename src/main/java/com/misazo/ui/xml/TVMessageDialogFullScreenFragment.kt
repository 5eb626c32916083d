/*
 * Shows a message dialog with an optional image, a title, a message and one button whose label and
 * action come from the caller. All values are stored in the fragment arguments and read through
 * getters each time they are used. onCreateView binds the four views, then styles them, fills the
 * texts and wires the button, in that order. onStart then fixes the window width once the dialog
 * window exists.
 */
package com.misazo.ui.xml

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.misazo.ui.R

class TVMessageDialogFullScreenFragment : DialogFragment {

    private lateinit var mErrorImageView: ImageView
    private lateinit var mTitleTextView: TextView
    private lateinit var mMessageTextView: TextView
    private lateinit var mOKButton: Button
    // Kept in the arguments, so a dialog the framework re-creates still shows them.
    private val mIsShowImage get() = requireArguments().getBoolean("isShowImage")
    /**
     * The !! makes a missing key throw a NullPointerException, so the no-argument constructor
     * works only when these arguments are supplied some other way.
     */
    private val title: String get() = requireArguments().getString("title")!!
    private val message: String get() = requireArguments().getString("msg")!!
    private val messageButton: String get() = requireArguments().getString("messageButton")!!
    /**
     * Chooses the button action in setMessageButton: three listed values close the hosting
     * activity as well, and anything else only dismisses.
     */
    private val mModeButton: String get() = requireArguments().getString("modeButton")!!

    constructor() : super()

    constructor(title: String, msg: String, messageButton: String, modeButton: String, isShowImage: Boolean = false) : this() {
        arguments = Bundle().apply {
            putBoolean("isShowImage", isShowImage)
            putString("title", title)
            putString("msg", msg)
            putString("messageButton", messageButton)
            putString("modeButton", modeButton)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootLayout = inflater.inflate(R.layout.fragment_tv_message_dialog_full_screen, container, false)
        mErrorImageView = rootLayout.findViewById(R.id.tv_error_imageView)
        mTitleTextView = rootLayout.findViewById(R.id.tv_title_textView)
        mMessageTextView = rootLayout.findViewById(R.id.tv_message_textView)
        mOKButton = rootLayout.findViewById(R.id.tv_ok_button)

        // These must run after the lateinit views are assigned above; otherwise reading them
        // throws.
        setFont()
        setMessageData()
        setMessageButton()

        return rootLayout
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * The dialog window exists by onStart, so the width is set here: fixed at 900 pixels, with
     * height wrapping the content.
     */
    override fun onStart() {
        super.onStart()
        //Set width window
        dialog?.window?.setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT)
    }
    private fun setFont(){
        val typeface = ResourcesCompat.getFont(requireContext(), R.font.notosans)

        mTitleTextView.typeface = typeface
        mMessageTextView.typeface = typeface
        mOKButton.typeface = typeface
        // Clearing the transformation method turns off the button's default all-caps display, so
        // the label shows as given.
        mOKButton.transformationMethod = null
        setStrokeRadiusForView(mOKButton, 8.0f, R.color.orange_EB3606, R.color.white,1)
    }

    private fun setMessageData() {
        if (mIsShowImage) {
            mErrorImageView.visibility = View.VISIBLE
        } else {
            mErrorImageView.visibility = View.GONE
        }

        // An empty title hides its view; newlines are replaced by spaces, so "Error\nRetry" shows
        // as "Error Retry". The message below follows the same rule.
        if (title != "") {
            mTitleTextView.visibility = View.VISIBLE
            mTitleTextView.text = title.replace("\n", " ")
        } else {
            mTitleTextView.visibility = View.GONE
        }

        if (message != "") {
            mMessageTextView.visibility = View.VISIBLE
            mMessageTextView.text = message.replace("\n", " ")
        } else {
            mMessageTextView.visibility = View.GONE
        }

    }

    private fun setMessageButton() {
        // Both an empty string and the literal text "null" fall back to the localized close label.
        if (messageButton != "" && messageButton != "null") {
            mOKButton.text = messageButton
        } else {
            mOKButton.text = getString(R.string.close)
        }
        mOKButton.setOnClickListener {
            // For these three modes the hosting activity is finished along with the dialog.
            if (mModeButton == "finish" || mModeButton == "monomax://dismiss" || mModeButton == "null"){
                requireActivity().finish()
                dismiss()
            }else{
                dismiss()
            }
            dismiss()
        }
    }

    /**
     * Builds a rounded rectangle filled with inActiveColor and outlined inActiveStrokeValue pixels
     * wide in inActiveStrokeColor. Both colors are resource ids resolved through requireContext,
     * so the fragment must be attached. setFont calls it with radius 8, an R.color.orange_EB3606
     * fill and a 1-pixel R.color.white stroke.
     */
    fun setStrokeRadiusForView(view: View, radius: Float, inActiveColor: Int, inActiveStrokeColor: Int, inActiveStrokeValue: Int) {
        val shape = GradientDrawable()
        shape.cornerRadius = radius
        shape.setStroke(inActiveStrokeValue, ContextCompat.getColor(requireContext(), inActiveStrokeColor))
        shape.setColor(ContextCompat.getColor(requireContext(), inActiveColor))

        view.background = shape
    }
}
