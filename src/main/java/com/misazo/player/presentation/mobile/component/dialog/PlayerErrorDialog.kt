/*
 * Shows a stream error in a dialog with a transparent window background. When the stored message
 * exactly equals one of the two known license-denial messages, it swaps in localized title,
 * message and button text. The message travels through the fragment arguments, set by the
 * secondary constructor or setupData, and is read back in onViewCreated, so it must be set before
 * the view is created to take effect. The close button runs the optional callback, then dismisses
 * the dialog.
 */
package com.misazo.player.presentation.mobile.component.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.misazo.player.presentation.mobile.component.dialog.model.ErrorStreamShowDialogType
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.ui.R

class PlayerErrorDialog() : DialogFragment() {

    // The message is kept in the arguments, so a dialog the framework re-creates still shows it.
    // The host sets the close callback again on a re-created dialog.
    private var errorModel: StreamErrorType.Dialog?
        get() = arguments?.getString("errorMessage")?.let { StreamErrorType.Dialog(it) }
        set(value) { arguments = Bundle().apply { putString("errorMessage", value?.errorMessage) } }
    /**
     * Invoked just before dismiss; while it is null, the close button only dismisses.
     */
    var onClick: (() -> Unit)? = null

    /**
     * The no-argument constructor stays available for framework re-creation; this one only fills
     * the arguments and the callback.
     */
    constructor(
        model: StreamErrorType.Dialog?,
        onClick: (() -> Unit)? = null
    ) : this() {
        errorModel = model
        this.onClick = onClick
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_error_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewParent = view
        val errorTitle = viewParent.findViewById<TextView>(R.id.tv_error_title)
        val errorMessage = viewParent.findViewById<TextView>(R.id.tv_error_message)
        val closeButton = viewParent.findViewById<TextView>(R.id.button_cta1)

        // For any other message, including null, the texts stay as the inflated layout defines
        // them.
        if (errorModel?.errorMessage == ErrorStreamShowDialogType.LIMIT_EXCEEDED.errorMessage) {
            errorTitle.text = getString(R.string.limit_exceed_title)
            errorMessage.text = getString(R.string.limit_exceed_message)
            closeButton.text = getString(R.string.close)
        }

        if (errorModel?.errorMessage == ErrorStreamShowDialogType.ACCOUNT_SUSPENDED.errorMessage) {
            errorTitle.text = getString(R.string.account_suspended_title)
            errorMessage.text = getString(R.string.account_suspended_message)
            closeButton.text = getString(R.string.acknowledge_ok)
        }

        closeButton.setOnClickListener {
            onClick?.invoke()
            dismiss()
        }
    }

    /**
     * Replaces the whole arguments bundle; calling it after onViewCreated leaves the texts already
     * shown unchanged.
     */
    fun setupData(model: StreamErrorType.Dialog?) {
        this.errorModel = model
    }

    companion object {
        const val TAG = "CommonDialog"
    }
}
