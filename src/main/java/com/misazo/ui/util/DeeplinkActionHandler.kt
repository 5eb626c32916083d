package com.misazo.ui.util

import android.content.Context
import android.net.Uri
import com.misazo.ui.compose.component.findActivity

/**
 * Follows the deeplink of an upsell's button from the screen that shows it: "package_list" opens
 * the packages (of the link's category_id when it has one), "finish" closes the screen.
 */
class DeeplinkActionHandler(
    private val context: Context,
    private val navigateHelper: NavigateHelper
) {
    fun execute(deeplink: String) {
        val activity = context.findActivity() ?: return
        val uri = Uri.parse(deeplink)
        when (uri.host ?: deeplink) {
            "package_list" -> uri.getQueryParameter("category_id")?.toIntOrNull()
                ?.let { navigateHelper.navigateToBuyPackage(activity, it) }
                ?: navigateHelper.navigateToBuyPackage(activity)
            "finish" -> activity.finish()
        }
    }
}
