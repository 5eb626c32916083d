/*
 * Shows the TV language settings page, with one button for each language choice. onCreateView
 * marks the saved choice with a check icon and sends every button to a confirmation dialog.
 * Confirming stores the new choice through Config and then starts the splash activity in a fresh
 * task, so the app runs again from its start.
 */
package com.misazo.setting.tv

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.misazo.activity.Config
import com.misazo.activity.tv.ui.TVSplashActivity
import com.misazo.activity.util.AppLanguageElement
import com.misazo.setting.R

/** The settings' language page: automatic, Thai or English; a confirmed choice restarts the app in it. */
class TVSettingChangeLanguageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv_setting_change_language, container, false)
        val buttons = mapOf(
            AppLanguageElement.Auto to view.findViewById<Button>(R.id.tv_setting_language_auto_button),
            AppLanguageElement.Thai to view.findViewById<Button>(R.id.tv_setting_language_thai_button),
            AppLanguageElement.English to view.findViewById<Button>(R.id.tv_setting_language_english_button)
        )
        val selected = Config.getInstance(requireActivity()).getSelectedLanguageElement()
        // The drawable gets explicit 32x32 bounds because setCompoundDrawables draws a drawable at
        // its own bounds, and a freshly loaded drawable has empty bounds.
        val check = requireActivity().getDrawable(R.drawable.baseline_check_circle_24)?.apply { setBounds(0, 0, 32, 32) }
        buttons.forEach { (language, button) ->
            if (language == selected) button.setCompoundDrawables(null, null, check, null)
            button.setOnClickListener { askConfirmChangeLanguage(language) }
        }
        return view
    }

    private fun askConfirmChangeLanguage(languageElement: AppLanguageElement) {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.change_language)
            .setMessage(R.string.confirm_changing_language_message)
            .setPositiveButton(R.string.OK) { _, _ ->
                Config.getInstance(requireActivity()).setSelectedLanguageElement(languageElement)
                // The choice is written to persistence before the activity start, so it is already
                // stored when the new task begins.
                Config.getInstanceRef().savePersistence()
                // NEW_TASK together with CLEAR_TASK finishes every activity of the current task,
                // so none of the old screens stays on the back stack.
                startActivity(Intent(requireActivity(), TVSplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            .setNegativeButton(R.string.Cancel, null)
            .show()
    }
}
