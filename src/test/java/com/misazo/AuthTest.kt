/*
 * Exercises sign-in, sign-up, consent, Facebook, QR approval and password reset under Robolectric,
 * checking each step against both the screens and the accounts and codes TestApi keeps. The auth
 * helper opens MBAuthActivity in a chosen mode and with an accepted consent version that defaults
 * to 2. awaitStarted waits for the next started activity to be a given class. A successful sign-in
 * shows as MBSplashActivity being started and Config reporting isLogIn. Codes are read back from
 * TestApi's state, so a test can type the right one or a wrong one.
 */
package com.misazo

import android.content.Intent
import android.widget.EditText
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBConsentAcceptSignup
import com.misazo.activity.mobile.ui.activity.MBMainActivity
import com.misazo.activity.mobile.ui.activity.MBOnboardingActivity
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import com.misazo.activity.mobile.ui.auth.MBAuthActivity
import com.misazo.activity.mobile.ui.auth.MBAuthActivityMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AuthTest : AppTest() {
    /**
     * The mode travels as its ordinal, so the enum's declaration order must match what the
     * activity reads. acceptedVersion goes under the same extra key that the consent screen sets
     * in the onboarding test.
     */
    private fun auth(mode: MBAuthActivityMode, acceptedVersion: Int = 2) = Robolectric.buildActivity(MBAuthActivity::class.java,
        Intent(context, MBAuthActivity::class.java).putExtra(MBAuthActivity.kAuthMode, mode.ordinal)
            .putExtra("MBAuthActivityAcceptedVersion", acceptedVersion)).setup().get()

    private fun awaitStarted(activity: android.app.Activity, className: String) {
        // nextStartedActivity removes the intent it returns from the shadow's queue, so each poll
        // uses one up. Any activity started ahead of the one wanted is dropped, not kept.
        TestApi.awaitUntil { shadowOf(activity).nextStartedActivity?.component?.className == className }
    }

    @Test
    fun onboardingLeadsToSignInConsentAndSkip() {
        val onboarding = Robolectric.buildActivity(MBOnboardingActivity::class.java).setup().get()
        // The last page shows its own text.
        val lastPage = TestApi.row(onboarding.findViewById(R.id.mb_onboarding_recycler_view), 3)
        // Page index 3 is the fourth page, so its text must be onboarding_detail_4.
        assertEquals(onboarding.getString(R.string.onboarding_detail_4),
            lastPage.findViewById<android.widget.TextView>(R.id.cell_mb_onboarding_detail_text_view).text.toString())
        TestApi.press(onboarding, R.id.mb_onboarding_login_button)
        // Each press is checked right after it, because reading nextStartedActivity takes that
        // intent off the queue.
        val login = shadowOf(onboarding).nextStartedActivity
        assertEquals(MBAuthActivity::class.java.name, login.component?.className)
        // The login button must open the auth screen in login mode. The default of -1 makes a
        // missing extra fail the comparison.
        assertEquals(MBAuthActivityMode.MBAuthActivityModeLogin.ordinal, login.getIntExtra(MBAuthActivity.kAuthMode, -1))
        TestApi.press(onboarding, R.id.mb_onboarding_register_button)
        val consentIntent = shadowOf(onboarding).nextStartedActivity
        assertEquals(MBConsentAcceptSignup::class.java.name, consentIntent.component?.className)
        // Before sign-up the consent screen loads the current terms; read to the end, they lead to sign-up with that version.
        val consent = Robolectric.buildActivity(MBConsentAcceptSignup::class.java, consentIntent).setup().get()
        // The consent screen is built from the very intent onboarding sent, and it must load the
        // terms page whose address ends in /consent/2.
        val page = shadowOf(consent.findViewById<android.webkit.WebView>(R.id.mb_consent_accept_web_view))
        TestApi.awaitUntil { page.lastLoadedUrl?.endsWith("/consent/2") == true }
        // The terms run past the screen. Robolectric's WebView renders no page, so a view of a long page's height stands in for it.
        val scroll = consent.findViewById<android.widget.ScrollView>(R.id.mb_consent_accept_scroll_view)
        // The real content is replaced by a plain view three times the scroll view's height, so
        // scrolling has a range to cover.
        scroll.removeAllViews()
        scroll.addView(android.view.View(consent).apply { minimumHeight = scroll.height * 3 })
        // Layout has to run before the child's height is known and the scroll target can be worked
        // out.
        TestApi.awaitUntil { scroll.getChildAt(0).height > scroll.height }
        // Child height minus viewport height is the bottom. With a viewport of h, the child is 3h,
        // so the scroll lands at 2h.
        scroll.scrollTo(0, scroll.getChildAt(0).height - scroll.height)
        // onScrollChanged is called directly after the scroll, so the activity weighs the new
        // position before accept is pressed.
        consent.onScrollChanged()
        TestApi.press(consent, R.id.mb_consent_accept_accept_button)
        // Accepting must start the next screen with version 2, the same version whose terms were
        // loaded.
        assertEquals(2, shadowOf(consent).nextStartedActivity.getIntExtra("MBAuthActivityAcceptedVersion", 0))
        // Skip is pressed on the onboarding activity, which is still alive, and it must lead to
        // the main screen.
        TestApi.press(onboarding, R.id.mb_onboarding_skip_button)
        assertEquals(MBMainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component?.className)

    }

    @Test
    fun signInRefusesWrongPasswordThenSignsIn() {
        // The account is created already verified and with consent version 2, matching the
        // helper's default.
        val account = TestApi.state().createAccount("reader@example.com", null, "secret1", 2).apply { verified = true }
        val auth = auth(MBAuthActivityMode.MBAuthActivityModeLogin)
        // An empty form is caught by the screen before any request, with an error on the username
        // field.
        TestApi.press(auth, R.id.mb_login_button)
        assertNotNull(auth.findViewById<EditText>(R.id.mb_login_username_edit_text).error)

        TestApi.type(auth, R.id.mb_login_username_edit_text, account.email)
        TestApi.type(auth, R.id.mb_login_password_edit_text, "wrong-password")
        TestApi.press(auth, R.id.mb_login_button)
        // A wrong password comes back as an error on the password field, and the app stays signed
        // out.
        TestApi.awaitUntil { auth.findViewById<EditText>(R.id.mb_login_password_edit_text).error != null }
        assertFalse(Config.getInstance(context).isLogIn)

        TestApi.type(auth, R.id.mb_login_password_edit_text, "secret1")
        TestApi.press(auth, R.id.mb_login_button)
        // The right password signs in, shown by the splash screen starting and Config turning
        // isLogIn on.
        awaitStarted(auth, MBSplashActivity::class.java.name)
        assertTrue(Config.getInstance(context).isLogIn)
    }

    @Test
    fun signUpByPhoneNeedsTheOtpTheStandInSent() {
        val auth = auth(MBAuthActivityMode.MBAuthActivityModeSignUp)
        TestApi.type(auth, R.id.mb_sign_up_username_edit_text, "0812345678")
        TestApi.type(auth, R.id.mb_sign_up_password_edit_text, "secret1")
        TestApi.type(auth, R.id.mb_sign_up_confirm_password_edit_text, "secret1")
        TestApi.press(auth, R.id.mb_sign_up_button)
        // The OTP input appearing marks that sign-up went through and a code was issued.
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.mb_forget_otp_verify_input_edit_text) != null }
        val account = TestApi.state().findAccount("0812345678")
        // The account exists but stays unverified until the OTP is entered, and it records the
        // consent version that the intent carried.
        assertFalse(account.verified)
        assertEquals(2, account.acceptedConsent)

        val code = TestApi.state().lastCode(account, "signup-telno").code
        // The typed code is chosen so it can never equal the real one: when the real code is one
        // of the two fixed values, the other is typed.
        TestApi.type(auth, R.id.mb_forget_otp_verify_input_edit_text, if (code == "000000") "111111" else "000000")
        TestApi.press(auth, R.id.mb_forget_password_otp_verify_submit_button)
        // A wrong code brings up a dialog and leaves the account unverified.
        TestApi.awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(account.verified)

        // The latest code issued for signup-telno verifies the account and signs in.
        TestApi.type(auth, R.id.mb_forget_otp_verify_input_edit_text, TestApi.state().lastCode(account, "signup-telno").code)
        TestApi.press(auth, R.id.mb_forget_password_otp_verify_submit_button)
        awaitStarted(auth, MBSplashActivity::class.java.name)
        assertTrue(account.verified)
        assertTrue(Config.getInstance(context).isLogIn)
    }

    @Test
    fun facebookSignInGoesToFacebookAndACancelIsShown() {
        val auth = auth(MBAuthActivityMode.MBAuthActivityModeLogin)
        TestApi.press(auth, R.id.mb_login_facebook_button)
        // No Facebook app here: the SDK's own screen takes the sign-in, and the person cancels it.
        val request = shadowOf(auth).nextStartedActivityForResult
        assertEquals(com.facebook.FacebookActivity::class.java.name, request.intent.component?.className)
        // The request comes back with RESULT_CANCELED and no data, so the app must show its cancel
        // message in a dialog.
        shadowOf(auth).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null)
        TestApi.awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(context.getString(R.string.login_facebook_cancel_msg), (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun signUpByEmailSignsInOnceTheMailedLinkIsFollowed() {
        val auth = auth(MBAuthActivityMode.MBAuthActivityModeSignUp)
        TestApi.press(auth, R.id.mb_sign_up_switch_to_email_text_view)
        TestApi.type(auth, R.id.mb_sign_up_username_edit_text, "mailed@example.com")
        TestApi.type(auth, R.id.mb_sign_up_password_edit_text, "secret1")
        TestApi.type(auth, R.id.mb_sign_up_confirm_password_edit_text, "secret1")
        TestApi.press(auth, R.id.mb_sign_up_button)
        // Sign-up by email ends on a notice about the mailed link rather than on an OTP screen.
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.mb_forget_password_email_sent_login_button) != null }
        TestApi.press(auth, R.id.mb_forget_password_email_sent_login_button)
        TestApi.awaitUntil { auth.findViewById<EditText>(R.id.mb_login_username_edit_text) != null }
        TestApi.type(auth, R.id.mb_login_username_edit_text, "mailed@example.com")
        TestApi.type(auth, R.id.mb_login_password_edit_text, "secret1")
        TestApi.press(auth, R.id.mb_login_button)
        // Signing in before the link is followed must fail. The progress view going away marks the
        // finished request, after which the app is still signed out.
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.progressView).visibility == android.view.View.GONE }
        assertFalse(Config.getInstance(context).isLogIn)

        // The mailed link hands the stand-in the code it sent.
        val account = TestApi.state().findAccount("mailed@example.com")
        val mailed = TestApi.state().lastCode(account, "signup-email")
        TestApi.state().takeCode(mailed.ref, mailed.code, "signup-email")!!.verified = true
        // The same filled fields are submitted again, and with the mailed code now verified, the
        // sign-in goes through.
        TestApi.press(auth, R.id.mb_login_button)
        awaitStarted(auth, MBSplashActivity::class.java.name)
    }

    @Test
    fun scanningATvQrCodeAllowsThatTvToSignIn() {
        val account = TestApi.signIn()
        // newDeviceToken gives the token that the TV's QR address carries.
        val token = TestApi.state().newDeviceToken()
        // A plain FragmentActivity hosts the bottom sheet, which needs only its fragment manager.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val sheet = com.misazo.activity.mobile.qr.BarcodeResultBottomSheet()
        sheet.show(host.supportFragmentManager, "qr")
        TestApi.awaitUntil { sheet.view != null }
        // What the camera's analyzer hands over when it reads the TV's code.
        sheet.updateURL("https://tv.example/qr?token=$token")
        sheet.requireView().findViewById<android.view.View>(R.id.text_view_visit_link).performClick()
        // Tapping the link must leave the token allowed for the signed-in account.
        // takeAllowedDevice's result is compared with that account.
        TestApi.awaitUntil { TestApi.state().takeAllowedDevice(token) == account }
    }

    @Test
    fun forgottenPasswordByPhoneSetsANewPassword() {
        val account = TestApi.state().createAccount(null, "0898765432", "old-secret", 2).apply { verified = true }
        val auth = auth(MBAuthActivityMode.MBAuthActivityModeLogin)
        TestApi.press(auth, R.id.mb_login_forget_password_text_view)
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.mb_forget_input_edit_text) != null }
        // The SMS option is chosen before typing, so the number takes the phone path and its code
        // is filed under reset-telno.
        TestApi.press(auth, R.id.mb_forget_password_sms_button)
        TestApi.type(auth, R.id.mb_forget_input_edit_text, "0898765432")
        TestApi.press(auth, R.id.mb_forget_password_button)
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.mb_forget_password_otp_verify_submit_button) != null }

        // The reset code read from the account's latest reset-telno entry leads on to the
        // new-password form.
        TestApi.type(auth, R.id.mb_forget_otp_verify_input_edit_text, TestApi.state().lastCode(account, "reset-telno").code)
        TestApi.press(auth, R.id.mb_forget_password_otp_verify_submit_button)
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.mb_set_new_password_submit_button) != null }
        TestApi.type(auth, R.id.mb_set_new_password_edit_text, "new-secret")
        TestApi.type(auth, R.id.mb_set_new_password_confirm_edit_text, "new-secret")
        TestApi.press(auth, R.id.mb_set_new_password_submit_button)
        // Submitting returns to the login screen, and the account's stored password is now the new
        // one.
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.mb_login_button) != null }
        assertEquals("new-secret", account.password)
    }
}
