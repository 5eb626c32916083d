package com.misazo.ui.xml

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.R

/**
 * Shows an API error's title and message; its button closes it, and the listener hears of each
 * dismissal.
 */
class ErrorAlertDialog() : DialogFragment() {

    interface OnErrorDialogListener {
        fun onErrorDialogDismiss()
    }

    // The error is kept in the arguments, and a re-created dialog tells the fragment that shows
    // it, so both outlive the framework re-creating the dialog.
    private val error: ErrorData? get() = arguments?.getParcelable("error")
    private var listener: OnErrorDialogListener? = null

    constructor(error: ErrorData, listener: OnErrorDialogListener) : this() {
        arguments = Bundle().apply { putParcelable("error", error) }
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.layout_error_dialog, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        error?.title?.let { view.findViewById<TextView>(R.id.tv_error_title).text = it }
        error?.message?.let { view.findViewById<TextView>(R.id.tv_error_message).text = it }
        view.findViewById<TextView>(R.id.button_cta1).apply {
            setText(R.string.close)
            setOnClickListener { dismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (listener ?: parentFragment as? OnErrorDialogListener)?.onErrorDialogDismiss()
    }
}
