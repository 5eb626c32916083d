/*
 * Shows a dialog with only a message and a single OK button, which does nothing beyond closing the
 * dialog. The window is white, the text is black and the buttons are red.
 */
package com.misazo.activity.tv.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.misazo.activity.R

class ConfirmationDialogFragment : DialogFragment {
    constructor() : super()

    /**
     * The message goes into the arguments Bundle under the key message, and chaining to this()
     * keeps the framework's no-argument construction path.
     */
    constructor(msg: String) : this() {
        arguments = Bundle().apply { putString("message", msg) }
    }

    /** Kept in the arguments, so a dialog the framework re-creates still shows it. */
    private val message: String get() = requireArguments().getString("message")!!
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = TextView(requireContext()).apply {
            text = message
            setTextColor(Color.BLACK)
            // The message is drawn as a custom title view rather than as the dialog message, with
            // 56 pixels of padding on each side.
            setPadding(56, 56, 56, 56)
        }
        return AlertDialog.Builder(requireContext()).setCustomTitle(title)
            .setPositiveButton(getString(R.string.OK)) { _, _ ->
            }
            .create().apply {
                window?.setBackgroundDrawableResource(android.R.color.white)
            }
    }

    /**
     * Button colors are set here because the AlertDialog's buttons only exist once the dialog has
     * been shown.
     */
    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
    }


}
