/*
 * Shows the user's recent notification inbox in a pull-to-refresh list and lets them act on its
 * entries. Each resume and each swipe fetches the inbox through MonoMaxAPI. A successful fetch
 * installs a fresh adapter, then posts a mark-as-read request and clears the local
 * NotificationInbox. Taps come back through the adapter delegate and are routed by the item's
 * target: close this screen, open a product detail screen, or open a browser. While the system
 * reports notifications turned off for the app, a panel with an enable button is shown, and the
 * button opens the matching settings page.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.InboxData
import com.misazo.activity.api.model.InboxItem
import com.misazo.activity.mobile.ui.adapter.MBNotificationAdapter
import com.misazo.activity.mobile.ui.adapter.MBNotificationAdapterDelegate
import com.misazo.activity.util.NotificationInbox

import java.util.Locale

import timber.log.Timber

class MBNotificationActivity : AppCompatActivity(), MBNotificationAdapterDelegate {
    private lateinit var mToolbar: Toolbar
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mNotificationStatusPanel: LinearLayout
    private lateinit var mEnableNotificationButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_notification)
        initViews()
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.mb_notification_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mSwipeRefreshLayout = findViewById(R.id.mb_notification_swipe_refresh_layout)
        // Pull-to-refresh and onResume share loadNotificationRecent, so either path shows the
        // spinner and reloads the whole list.
        mSwipeRefreshLayout.setOnRefreshListener {
            loadNotificationRecent()
        }

        mRecyclerView = findViewById(R.id.mb_notification_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mNotificationStatusPanel = findViewById(R.id.mb_notification_status_panel)
        mEnableNotificationButton = findViewById(R.id.mb_notification_enable_button)
        mEnableNotificationButton.setOnClickListener {
            openAppNotificationSetting()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back from a product page, browser or
        // settings reloads the list; the call is deferred by 200 ms through a Handler on the main
        // thread.
        Handler().postDelayed({
            loadNotificationRecent()
        }, 200)
        // Re-checked on each resume, so the panel hides once the user returns from the settings
        // page opened by the enable button.
        val isNotiServiceEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (isNotiServiceEnabled) {
            hideNotificationStatusPanel()
        } else {
            showNotificationStatusPanel()
        }
    }

    /**
     * Makes the toolbar's up arrow act exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //Callback for load notification recent

    private fun loadNotificationRecent() {
        Timber.d("Loading notification recent")
        // Set here as well as by the swipe gesture, so the spinner also shows for loads started
        // from onResume; both callbacks turn it off.
        mSwipeRefreshLayout.isRefreshing = true
        MonoMaxAPI.getNotificationInboxRecent(this, ::onLoadNotificationRecentSuccess, ::onLoadNotificationRecentFailed)
    }

    private fun onLoadNotificationRecentSuccess(inboxData: InboxData) {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("on load notification success : $inboxData")
        // A new adapter is built from each response, replacing the old list wholesale rather than
        // merging items.
        mRecyclerView.adapter = MBNotificationAdapter(this, inboxData)
        // Marking as read only follows a successful load, so a failed fetch leaves the read state
        // and the local inbox untouched.
        sendMarkAsRead()
    }

    private fun onLoadNotificationRecentFailed(code: Int, message: String?) {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("on Load notification recent failed ,code : $code, message :$message")
        // The raw code and message are shown to the user; a null message prints as the word null.
        Toast.makeText(this, "recent load failed ,code : $code, message : $message", Toast.LENGTH_SHORT).show()

    }

    private fun sendMarkAsRead() {
        Timber.d("Sending mask as read ")
        MonoMaxAPI.postNotificationMarkAsRead(this, ::onSendMarkAsReadSuccess, ::onSendMarkAsReadFailed)
        // The local inbox is cleared right after the request is issued, not in
        // onSendMarkAsReadSuccess, so it is emptied whether or not the server call succeeds.
        NotificationInbox.clear()
    }

    private fun onSendMarkAsReadSuccess() {
        Timber.d("Mask as read success")
    }

    private fun onSendMarkAsReadFailed(code: Int, message: String?) {
        Timber.d("on send mask as read failed ,code : $code ,message : $message")
    }

    //Notification Adapter delegate
    override fun onNotificationClicked(inboxItem: InboxItem) {
        Timber.d("Notifcation clicked : $inboxItem")
        // Items without a target are ignored.
        val target = inboxItem.target ?: return
        // The page is compared case-insensitively, so Product and PRODUCT both match; a null page,
        // or any page not listed, skips the when and falls through to the URL below.
        when (target.page?.toLowerCase(Locale.ROOT)) {
            "home", "livesport" -> {
                finish()
                return
            }
            "product" -> {
                // A product page with no product_id does nothing, and the return below keeps it
                // from falling back to the URL; for example, page product with product_id 42 opens
                // the detail screen for 42.
                target.product_id?.let {
                    gotoDetail(it)
                }
                return
            }
        }

        target.url?.let {
            openBrowser(it)
        }
    }

    private fun gotoDetail(productId: Int) {
        val intent = Intent(this, MBProductDetailActivity::class.java)
        // The id travels as an Int extra under the key kProductID.
        intent.putExtra("kProductID", productId)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    private fun openBrowser(url: String) {
        // Any string is parsed; if no installed app handles the resulting URI, startActivity
        // throws and the catch only logs it, so the tap gives no visible feedback.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } catch (e: ActivityNotFoundException) {
            Timber.d("No activity to open url : $url")
        }
    }

    //Check notification service enable or not

    private fun showNotificationStatusPanel() {
        mNotificationStatusPanel.visibility = View.VISIBLE
    }

    private fun hideNotificationStatusPanel() {
        mNotificationStatusPanel.visibility = View.GONE
    }

    // Opens the system notification settings for this app, per platform version
    private fun openAppNotificationSetting() {
        val intent: Intent = Intent()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            }
            // From Lollipop up to just below Oreo, the same settings action reads the package and
            // uid from these extra keys instead of the Oreo extra.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            else -> {
                // Before Lollipop, the code opens the general app details screen, addressed by a
                // package: URI, instead.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
            }
        }
        startActivity(intent)

    }
}
