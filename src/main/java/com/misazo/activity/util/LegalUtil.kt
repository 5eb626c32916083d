package com.misazo.activity.util

import android.app.Activity
import android.content.Intent
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBWebViewActivity

/**
 * Each legal page opens in the in-app web view. Every link carries the apps=y query.
 */
object LegalUtil {

  fun openTermAndConditionFromActivity(activity: Activity) {
    openWebUrlFromActivity(activity, "https://www.videoapp.example/termofuse?apps=y")
  }

  fun openAgreementFromActivity(activity: Activity) {
    openWebUrlFromActivity(activity, "https://www.videoapp.example/package2/agreement?apps=y")
  }

  fun openPrivacyPolicyFromActivity(activity: Activity) {
    openWebUrlFromActivity(activity, "https://www.videoapp.example/privacy?apps=y")
  }

  fun openInAppConditionFromActivity(activity: Activity) {
    openWebUrlFromActivity(activity, "https://www.videoapp.example/mobile_app/payment_detail?apps=y")
  }

  fun openContactUsFromActivity(activity: Activity) {
    openWebUrlFromActivity(activity, "https://www.videoapp.example/faq?apps=y")
  }


  private fun openWebUrlFromActivity(activity: Activity, url: String) {
    val intent = Intent(activity, MBWebViewActivity::class.java)
    intent.putExtra(MBWebViewActivity.kUrl, url)
    activity.startActivity(intent)
    // Must come right after startActivity so the slide-in and scale-down transition applies to
    // this launch.
    activity.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
  }


}
