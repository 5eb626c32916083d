/*
 * Shows a bottom sheet that asks the user to allow a device login from a scanned QR link, then
 * sends that request through MonoMaxAPI. updateURL stores the link's token in mToken and fills the
 * sheet's texts and click handler. Tapping the link calls allowDeviceLogin, whose callbacks either
 * dismiss the sheet and finish the host activity or show a failure toast. If updateURL runs before
 * the view exists, only the token is stored.
 */
package com.misazo.activity.mobile.qr

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import timber.log.Timber

class BarcodeResultBottomSheet : BottomSheetDialogFragment() {

    private var mToken = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_barcode_data, container, false)
    }

    fun updateURL(url: String) {
        // A link with no token parameter leaves mToken empty; for example
        // "...devicelogin?token=abc" gives "abc".
        mToken = parseToken(url) ?: ""
        Timber.d("Allow token : $mToken")

        // view is null before onCreateView, so in that case no texts or click handler are set.
        view?.let { view ->
            val tvTitle = view.findViewById<TextView>(R.id.text_view_title)
            tvTitle?.text = getString(R.string.tv_login_sign_in_qr)
            val tvDesc = view.findViewById<TextView>(R.id.text_view_desc)
            tvDesc?.text = getString(R.string.allow_device_login_with_qr)

            val tvLink = view.findViewById<TextView>(R.id.text_view_visit_link)
            tvLink.setOnClickListener {
                allowDeviceLogin()
            }
        }
    }

    private fun parseToken(url: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter("token")
    }

    private fun allowDeviceLogin() {
        Timber.d("allow device login with token : $mToken")

        // mToken is read at tap time, so a later updateURL call changes which token is sent.
        MonoMaxAPI.allowDevice(requireActivity(), mToken, {
            // Device login success
            onAllowSuccess()
        }, { code, message ->
            onAllowFailed(code, message)
        })
    }

    /**
     * On device allow success
     */
    private fun onAllowSuccess() {
        // The callback can arrive after the host activity has gone or is finishing, so it returns
        // without dismissing or finishing anything.
        if (activity == null || activity?.isFinishing == true) return
        Timber.d("Allow success")
        this.dismiss()
        //Finish QR screen
        activity?.finish()
    }

    /**
     * On device allow failed
     */
    private fun onAllowFailed(code: Int, message: String) {
        // Same guard as on success, so no toast is shown for an activity that is going away.
        if (activity == null || activity?.isFinishing == true) return
        Timber.d("On allow failed , code : $code")
        Toast.makeText(requireActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show()
    }

}
