/*
 * Confirms that a reset email was sent and lets the user leave the auth flow. Each time the
 * fragment resumes, it replays a scale animation on the mail image and moves focus to the sign-in
 * button. Pressing that button finishes the hosting TVAuthActivity.
 */
package com.misazo.activity.tv.ui.auth

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil

class TVForgetPasswordEmailSentConfirmationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_tv_forget_password_email_sent, container, false)
        this.setupView(view)
        return view
    }

    lateinit var mMailImageView : ImageView
    lateinit var mSignInButton : Button
    private fun setupView(view : View) {
        mMailImageView = view.findViewById(R.id.tv_forget_password_email_sent_mail_image_view)
        mSignInButton = view.findViewById(R.id.tv_forget_password_email_sent_sign_in_button)
        mSignInButton.setOnClickListener {
            this.onSignInButtonPressed()
        }

        ViewUtil.setFocusColorForView(
            mSignInButton,
            getActivity()!!,
            R.color.light_grey, R.color.primaryColor
        )
    }

    override fun onResume() {
        super.onResume()
        if (getActivity() == null) {
            return
        }
        // This runs on every resume, so coming back to this screen replays the reveal. Focus is
        // requested so that remote D-pad navigation starts on the sign-in button.
        val set = AnimatorInflater.loadAnimator(getContext(), R.animator.scale_reveal) as AnimatorSet
        set.setTarget(mMailImageView)
        set.start()
        mSignInButton.requestFocus()
    }

    /**
     * Finishes the whole activity instead of popping the back stack, so every screen beneath this
     * one closes with it.
     */
    private fun onSignInButtonPressed() {
        (getActivity()!! as TVAuthActivity).
            finish()
    }
}
