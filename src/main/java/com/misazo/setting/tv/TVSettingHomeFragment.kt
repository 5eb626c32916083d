/*
 * Hosts the TV settings screen as two child-fragment panes: a menu pane filled with
 * TVSettingMenuFragment, and a content pane that starts with account info only when a user is
 * logged in. Other code swaps the content pane through showContent and empties it through
 * clearContent.
 */
package com.misazo.setting.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.misazo.data.config.CommonConfig
import com.misazo.setting.R

class TVSettingHomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_setting_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        childFragmentManager.beginTransaction()
            .replace(R.id.settings_menu_container, TVSettingMenuFragment())
            .commit()

        if (CommonConfig.isLogin()) {
            childFragmentManager.beginTransaction()
                .replace(R.id.settings_content_container, TVSettingAccountInfoFragment())
                .commit()
        }

        // The footer reads as the version label, then name and code, e.g. "<label> 1.2.0 (45)"; a
        // null package info prints "null" in both slots.
        val version = context?.packageManager?.getPackageInfo(requireActivity().packageName, 0)
        view.findViewById<AppCompatTextView>(R.id.tv_setting_version).text =
            "${getString(R.string.version)} ${version?.versionName} (${version?.versionCode})"
    }

    fun showContent(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.settings_content_container, fragment)
            .commitAllowingStateLoss()
    }

    fun clearContent() {
        val container = R.id.settings_content_container
        val currentFragment = childFragmentManager.findFragmentById(container)
        // Does nothing when the content pane is already empty.
        currentFragment?.also {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }
}
