/*
 * Tells the user a verification email was sent. Setup wires the sign-in button, onResume plays a
 * reveal animation on the mail image and focuses the button, and pressing it finishes the host
 * TVAuthActivity.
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

/**
 * A simple [Fragment] subclass.
 *
 */
class TVVerifyEmailFragment : Fragment() {

    private val TAG = "TVVerifyEmailFragment"

    lateinit var mMailImageView: ImageView
    lateinit var mSignInButton : Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_tv_verify_email, container, false)

        setupView(view)

        return view
    }

    private fun setupView(view : View){
        mMailImageView = view.findViewById(R.id.tv_verify_email_sent_mail_image_view)
        mSignInButton = view.findViewById(R.id.tv_verify_email_sign_in_button)

        // Supplies two colour resources for the button's focus styling; it needs the attached
        // activity, which is present while the view is being created.
        ViewUtil.setFocusColorForView(mSignInButton, activity!!, R.color.light_grey, R.color.primaryColor)

        mSignInButton.setOnClickListener { onSignInButtonPressed() }
    }

    override fun onResume() {
        super.onResume()

        if(activity == null){
            return
        }

        // The animator is loaded again on each resume, so the reveal replays whenever the fragment
        // comes back to the foreground.
        val animator = AnimatorInflater.loadAnimator(context, R.animator.scale_reveal) as AnimatorSet
        animator.setTarget(mMailImageView)
        animator.start()

        // Key navigation starts on the only action, so the user does not have to move focus to it
        // first.
        mSignInButton.requestFocus()

    }

    /**
     * This finishes the whole auth activity, not just this fragment.
     */
    private fun onSignInButtonPressed(){
        (activity as TVAuthActivity).finish()
    }
}
