/*
 * Walks the TV sign-in, sign-up, QR login and password-reset flows under Robolectric, each
 * starting from the auth wall or from TVAuthActivity directly, against the account state that
 * TestApi keeps. Each step types into fields and presses buttons through TestApi, then waits for
 * the next form's button to appear in the same TVAuthActivity, since the flows swap forms inside
 * that activity. Codes the flows send are read back from the API state with lastCode, so the tests
 * type the codes the server recorded. Results are checked on that state (verification, password,
 * accepted consent) and on Config.isLogIn, and a finished sign-in shows as TVSplashActivity being
 * started.
 */
package com.misazo

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.tv.ui.TVAuthWallActivity
import com.misazo.activity.tv.ui.TVSplashActivity
import com.misazo.activity.tv.ui.auth.TVAuthActivity
import com.misazo.activity.tv.ui.auth.TVQRLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig

/**
 * The class-level qualifier gives every test here a television configuration.
 */
@RobolectricConfig(qualifiers = "television")
class TvAuthTest : AppTest() {
    @Test
    fun signInFromTheWallReturnsToTheSplash() {
        // The account must exist and be verified before the wall opens, so the email login that
        // follows can succeed.
        TestApi.state().createAccount("tv.viewer@example.com", null, "secret1", 2).verified = true
        val wall = Robolectric.buildActivity(TVAuthWallActivity::class.java).setup().get()
        TestApi.press(wall, R.id.tv_auth_wall_login_button)
        // Read right after the press with no wait: the wall's click records the TVAuthActivity
        // intent at once.
        val next = shadowOf(wall).nextStartedActivity
        assertEquals(TVAuthActivity::class.java.name, next.component?.className)
        val auth = Robolectric.buildActivity(TVAuthActivity::class.java, next).setup().get()
        // The login form appears only after the activity has started, so its button is polled for
        // rather than expected straight after setup.
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_login_button) != null }
        TestApi.type(auth, R.id.tv_login_email_edit_text, "tv.viewer@example.com")
        TestApi.type(auth, R.id.tv_login_password_edit_text, "secret1")
        TestApi.press(auth, R.id.tv_login_button)
        // Login goes to the API server asynchronously; the splash intent is recorded only once the
        // reply is handled on the main looper.
        TestApi.awaitUntil { shadowOf(auth).nextStartedActivity?.component?.className == TVSplashActivity::class.java.name }
        assertTrue(Config.getInstance(context).isLogIn)
    }

    @Test
    fun signUpByPhoneFromTheWallNeedsTheOtp() {
        val wall = Robolectric.buildActivity(TVAuthWallActivity::class.java).setup().get()
        TestApi.press(wall, R.id.tv_auth_wall_sign_up_button)
        val auth = Robolectric.buildActivity(TVAuthActivity::class.java, shadowOf(wall).nextStartedActivity).setup().get()
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_signup_with_telno_button) != null }
        // Sign-up by phone number; the account it creates is looked up afterwards by that same
        // number.
        TestApi.type(auth, R.id.tv_signup_with_telno_telno_text_view, "0823456789")
        TestApi.type(auth, R.id.tv_signup_with_telno_password_textview, "secret1")
        TestApi.type(auth, R.id.tv_signup_with_telno_confirm_password_textview, "secret1")
        TestApi.press(auth, R.id.tv_signup_with_telno_button)
        // The verify form taking the sign-up form's place shows the server accepted the sign-up
        // and issued a code.
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_verify_telno_verify_button) != null }
        val account = TestApi.state().findAccount("0823456789")
        // "signup-telno" picks the code recorded for this account's sign-up, not one from another
        // flow.
        TestApi.type(auth, R.id.tv_verify_telno_code_edit_text, TestApi.state().lastCode(account, "signup-telno").code)
        TestApi.press(auth, R.id.tv_verify_telno_verify_button)
        TestApi.awaitUntil { shadowOf(auth).nextStartedActivity?.component?.className == TVSplashActivity::class.java.name }
        // Both the account on the server side and the app's Config must show the sign-up
        // completed.
        assertTrue(account.verified && Config.getInstance(context).isLogIn)
    }

    @Test
    fun signUpByEmailKeepsTheAcceptedTermsWhenTheScreenIsRebuilt() {
        // The accepted version of 2 passed in the intent is what the new account must end up with,
        // which the last assertion checks.
        val controller = Robolectric.buildActivity(TVAuthActivity::class.java, android.content.Intent(context, TVAuthActivity::class.java)
            .putExtra(TVAuthActivity.kAcceptedVersion, 2)).setup()
        TestApi.awaitUntil { controller.get().findViewById<android.view.View>(R.id.tv_signup_with_telno_switch_to_email_text_view) != null }
        TestApi.press(controller.get(), R.id.tv_signup_with_telno_switch_to_email_text_view)
        TestApi.awaitUntil { controller.get().findViewById<android.view.View>(R.id.tv_signup_with_email_button) != null }
        // recreate() destroys and rebuilds the activity as a configuration change would; the test
        // then types into the rebuilt instance without switching to the email form again, so that
        // form and the accepted version must survive the rebuild.
        val auth = controller.recreate().get()
        TestApi.type(auth, R.id.tv_signup_with_email_email_text_view, "new.viewer@example.com")
        TestApi.type(auth, R.id.tv_signup_with_email_password_textview, "secret1")
        TestApi.type(auth, R.id.tv_signup_with_email_confirm_password_textview, "secret1")
        TestApi.press(auth, R.id.tv_signup_with_email_button)
        // The sign-up reaches the server asynchronously, so the account is polled for before its
        // consent is read.
        TestApi.awaitUntil { TestApi.state().findAccount("new.viewer@example.com") != null }
        assertEquals(2, TestApi.state().findAccount("new.viewer@example.com").acceptedConsent)
    }

    @Test
    fun qrLoginWaitsForThePhoneThenSignsIn() {
        val wall = Robolectric.buildActivity(TVAuthWallActivity::class.java).setup().get()
        TestApi.press(wall, R.id.tv_auth_wall_login_qr_button)
        val auth = Robolectric.buildActivity(TVAuthActivity::class.java, shadowOf(wall).nextStartedActivity).setup().get()
        // Opened for QR login, TVAuthActivity records the TVQRLoginActivity intent during setup,
        // so it is read with no wait.
        val qrIntent = shadowOf(auth).nextStartedActivity
        assertEquals(TVQRLoginActivity::class.java.name, qrIntent.component?.className)
        val qr = Robolectric.buildActivity(TVQRLoginActivity::class.java, qrIntent).setup().get()
        // mToken is read by reflection; it stays null until the QR screen's request for a token
        // has been answered.
        val token = TVQRLoginActivity::class.java.getDeclaredField("mToken").apply { isAccessible = true }
        TestApi.awaitUntil { token.get(qr) != null }
        // A signed-in phone scans the code and allows this TV.
        val phone = TestApi.state().createAccount("phone.owner@example.com", null, "secret1", 2)
        // allowDevice approves this token for the phone's account on the server, and the wait that
        // follows allows 20 seconds, twice the default, for the QR screen to act on it.
        TestApi.state().allowDevice(token.get(qr) as String, phone)
        TestApi.awaitUntil(20000) { shadowOf(qr).nextStartedActivity?.component?.className == TVSplashActivity::class.java.name }
        assertTrue(Config.getInstance(context).isLogIn)
        // The new account has its main profile, so the main tabs ask which profile watches.
        val tabs = Robolectric.buildActivity(com.misazo.activity.tv.sidemenu.TVMainTabsActivity::class.java).setup().get()
        TestApi.awaitUntil { shadowOf(tabs).nextStartedActivity?.component?.className == com.misazo.activity.tv.ui.TVProfileSelectActivity::class.java.name }
    }

    @Test
    fun forgottenPasswordByPhoneNeedsTheOtpThenSetsANewPassword() {
        // A phone-only, already verified account; it is kept to read its reset code and finally
        // its password.
        val account = TestApi.state().createAccount(null, "0898765433", "old-secret", 2).apply { verified = true }
        val wall = Robolectric.buildActivity(TVAuthWallActivity::class.java).setup().get()
        TestApi.press(wall, R.id.tv_auth_wall_login_button)
        val auth = Robolectric.buildActivity(TVAuthActivity::class.java, shadowOf(wall).nextStartedActivity).setup().get()
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_login_forget_password_text_view) != null }
        TestApi.press(auth, R.id.tv_login_forget_password_text_view)
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_forget_password_telno_submit_button) != null }
        TestApi.type(auth, R.id.tv_forget_password_telno_edit_text, "0898765433")
        TestApi.press(auth, R.id.tv_forget_password_telno_submit_button)
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_forget_password_telno_verify_otp_submit_button) != null }

        // A wrong code is refused; the one the stand-in sent leads to the new password.
        TestApi.type(auth, R.id.tv_forget_password_telno_verify_otp_code_edit_text, "000000")
        // The wrong code must be refused: the toast shows its reply was handled, and the
        // new-password form must still be absent.
        TestApi.press(auth, R.id.tv_forget_password_telno_verify_otp_submit_button)
        TestApi.awaitUntil { org.robolectric.shadows.ShadowToast.getLatestToast() != null }
        assertTrue(auth.findViewById<android.view.View>(R.id.tv_new_password_submit_button) == null)
        // "reset-telno" picks the reset code, kept apart from any sign-up code for the same
        // account.
        TestApi.type(auth, R.id.tv_forget_password_telno_verify_otp_code_edit_text, TestApi.state().lastCode(account, "reset-telno").code)
        TestApi.press(auth, R.id.tv_forget_password_telno_verify_otp_submit_button)
        TestApi.awaitUntil { auth.findViewById<android.view.View>(R.id.tv_new_password_submit_button) != null }
        TestApi.type(auth, R.id.tv_new_password_password_edit_text, "new-secret")
        TestApi.type(auth, R.id.tv_new_password_confirm_password_edit_text, "new-secret")
        TestApi.press(auth, R.id.tv_new_password_submit_button)
        // Success is read from the account's password on the server, polled because the request is
        // asynchronous.
        TestApi.awaitUntil { account.password == "new-secret" }
    }
}
