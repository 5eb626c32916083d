/*
 * Shows confirmation after sign-up that a verification email was sent. It reuses the
 * forget-password email-sent layout and swaps in the registration text. The login button returns
 * the MBAuthActivity host to its login fragment. The envelope image is revealed in onResume, so
 * the animation replays each time the screen resumes.
 */
package com.misazo.activity.mobile.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil

class MBSignUpEmailSentFragment : Fragment() {

    private lateinit var mTextView: TextView
    private lateinit var mLoginButton: Button
    private lateinit var mEmailImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is shared with the forget-password flow, which is why the view IDs below
        // carry that prefix.
        return inflater.inflate(R.layout.fragment_mb_forget_password_email_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTextView = view.findViewById(R.id.mb_forget_password_email_sent_text_view)
        // Overrides the layout's text with the registration-specific message.
        mTextView.text = getString(R.string.tv_register_verify_email_sent)

        mLoginButton = view.findViewById(R.id.mb_forget_password_email_sent_login_button)
        mLoginButton.setOnClickListener {
            (activity as MBAuthActivity).showLoginFragment(true)
        }

        mEmailImageView = view.findViewById(R.id.mb_forget_password_email_sent_image_view)

    }

    override fun onResume() {
        super.onResume()
        // Placing the reveal here rather than in onViewCreated replays it on every resume.
        ViewUtil.animateRevealView(activity!!, mEmailImageView)
    }

    companion object {

    }

}
