/*
 * Builds the TV settings about page from its layout in one pass in onCreateView: it fills the
 * version line and wires three policy buttons, each opening its own web page in the in-app web
 * view activity.
 */
package com.misazo.setting.tv

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.misazo.activity.tv.ui.TVWebViewActivity
import com.misazo.data.config.CommonConfig
import com.misazo.setting.R

/** The settings' about page: the app's version and its terms, privacy and cookie policies. */
class TVSettingAboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv_setting_about, container, false)
        // The line is the version string resource, one space, then the app's version name, so a
        // version name of 1.2.3 appears after that label and a single space.
        view.findViewById<TextView>(R.id.tv_setting_version_text_view).text =
            getString(R.string.version) + " " + CommonConfig.getAppVersionName(requireContext())
        mapOf(
            R.id.tv_setting_policy_term_button to "https://www.streaming.example/termofuse?apps=y",
            R.id.tv_setting_policy_privacy_button to "https://www.streaming.example/privacy?apps=y",
            R.id.tv_setting_policy_cookie_button to "https://www.streaming.example/cookie?apps=y"
        ).forEach { (button, url) ->
            view.findViewById<Button>(button).setOnClickListener {
                // Each listener captures the url of its own map entry, so the three buttons open
                // three different pages, and the url travels in the intent as a string extra.
                startActivity(Intent(requireActivity(), TVWebViewActivity::class.java).putExtra("TVWebViewActivityKUrl", url))
            }
        }
        return view
    }
}
