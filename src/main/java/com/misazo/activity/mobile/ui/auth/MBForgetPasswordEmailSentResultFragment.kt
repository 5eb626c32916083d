/*
 * Inflates a fixed layout and wires its login button back to the sign-in screen. Each time the
 * fragment resumes, it plays a reveal animation on the e-mail image. The host is cast to
 * MBAuthActivity on click, so any other host activity throws ClassCastException.
 */
package com.misazo.activity.mobile.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil

/** Tells that the password reset e-mail was sent, with a button back to sign in. */
class MBForgetPasswordEmailSentResultFragment : Fragment() {

    private lateinit var mLoginButton: Button
    private lateinit var mEmailImageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mb_forget_password_email_sent, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLoginButton = view.findViewById(R.id.mb_forget_password_email_sent_login_button)
        mLoginButton.setOnClickListener {
            (activity as MBAuthActivity).showLoginFragment(true)
        }
        mEmailImageView = view.findViewById(R.id.mb_forget_password_email_sent_image_view)
    }

    /**
     * The reveal runs here rather than in onViewCreated, so it plays again whenever the user comes
     * back to this screen, not only the first time.
     */
    override fun onResume() {
        super.onResume()
        ViewUtil.animateRevealView(requireActivity(), mEmailImageView)
    }
}
