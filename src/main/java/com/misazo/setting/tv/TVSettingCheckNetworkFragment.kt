/*
 * Shows a settings page with two buttons: one opens TVCheckNetworkActivity with a fade-in/fade-out
 * transition, the other hands off to NavigateHelper to open the playback specification screen.
 */
package com.misazo.setting.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.misazo.setting.R
import com.misazo.setting.tv.networkchecker.TVCheckNetworkActivity
import com.misazo.ui.util.NavigateHelper
import com.misazo.ui.util.SystemUtils
import org.koin.android.ext.android.inject

class TVSettingCheckNetworkFragment : Fragment() {

    /**
     * Resolved from Koin on first access, which happens only when the playback specification
     * button is clicked.
     */
    private val navigateHelper: NavigateHelper by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val result = inflater.inflate(R.layout.fragment_tv_setting_check_network, container, false)
        setupUI(result)
        return result
    }

    private fun setupUI(view: View) {
        view.findViewById<Button>(R.id.tv_setting_check_network_button).also {
            it.setOnClickListener {
                navigateToTVCheckNetwork()
            }
            // Clearing the transformation method drops the button's default all-caps styling, so
            // the label appears exactly as written in resources.
            it.transformationMethod = null
        }

        view.findViewById<Button>(R.id.tv_setting_playback_specification_button).also {
            it.setOnClickListener {
                navigateHelper.navigateToTVPlaybackSpec(requireActivity())
            }
            it.transformationMethod = null
        }
    }

    private fun navigateToTVCheckNetwork() {
        val intent = Intent(activity as Context, TVCheckNetworkActivity::class.java)
        activity?.startActivity(intent)
        activity?.also {
            // The transition override is applied right after startActivity so the new activity
            // fades in instead of using the default animation.
            SystemUtils.overrideTransition(it, R.anim.fade_in, R.anim.fade_out)
        }
    }
}
