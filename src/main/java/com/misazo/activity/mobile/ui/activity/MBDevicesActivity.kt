/*
 * Shows the user's devices from MonoMaxAPI in a list that the user can refresh or delete entries
 * from. onCreate wires up the toolbar, the pull-to-refresh layout and the list, and every resume
 * schedules a fetch. loadDevices turns the refresh spinner on, and both API callbacks turn it off
 * again; a successful fetch replaces the list adapter. The adapter reports remove taps back
 * through the delegate interface, and a confirmed delete triggers a fresh fetch. initViews must
 * run before any load, because the load and its callbacks use the lateinit views it assigns.
 */
package com.misazo.activity.mobile.ui.activity

import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.DevicesData
import com.misazo.activity.api.model.DevicesResponse
import com.misazo.activity.mobile.ui.adapter.MBDevicesAdapter
import com.misazo.activity.mobile.ui.adapter.MBDevicesAdapterDelegate
import timber.log.Timber

class MBDevicesActivity : AppCompatActivity(),MBDevicesAdapterDelegate {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mToolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_devices)

        initViews()
    }

    /**
     * The toolbar's up arrow goes through finish, so it plays the same exit animation as any other
     * close.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The transition is set after super.finish so that these animations replace the default close
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.scale_up,
            R.anim.slide_out_exit
        )
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.mb_devices_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        mSwipeRefreshLayout = findViewById(R.id.mb_devices_swipe_refresh_layout)
        mSwipeRefreshLayout.setOnRefreshListener {
            loadDevices()
        }

        mRecyclerView = findViewById(R.id.mb_devices_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // The fetch runs 200 ms after each resume, so the list is reloaded whenever the screen
        // comes back into view.
        Handler().postDelayed({
            loadDevices()
        }, 200)
    }

    internal fun loadDevices() {
        Timber.d("Loading notification recent")
        // The spinner stays visible until one of the two callbacks below clears it.
        mSwipeRefreshLayout.isRefreshing = true
        MonoMaxAPI.getDevices(
            this,
            { devicesResponse -> onLoadDeviceSuccess(devicesResponse) },
            { code, message -> onLoadDeviceFailed(code, message) }
        )
    }

    internal fun onLoadDeviceSuccess(devicesResponse: DevicesResponse?) {
        Timber.d("Devices response  :$devicesResponse ")
        mSwipeRefreshLayout.isRefreshing = false
        // A new adapter is built on each success, so the list always shows exactly the latest
        // response; this activity is passed in as the delegate that gets remove taps.
        mRecyclerView.adapter = MBDevicesAdapter(this, devicesResponse!!)
    }

    internal fun onLoadDeviceFailed(code: Int, message: String) {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("On load sport failed ,code : $code ,message : $message")
    }

    /**
     * Called by the adapter when the user taps remove on a row, and only asks for confirmation
     * before doing anything.
     */
    override fun onRemoveClicked(devicesData: DevicesData) {
        Timber.d("remove devices : $devicesData")
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.do_you_want_to_delete)
            .setTitle(R.string.Delete)
            .setPositiveButton(R.string.Delete) { dialog, id ->
                Timber.d("exception delete devices")
                // On a successful delete the whole list is fetched again rather than edited in
                // place, then a confirmation toast is shown.
                MonoMaxAPI.deleteDevice(this, devicesData.id!!, {
                    loadDevices()
                    Toast.makeText(this, R.string.mb_accound_device_delete, Toast.LENGTH_SHORT).show()
                }, {
                    // On failure, the message the API returned is shown as-is, and the list is
                    // left unchanged.
                    message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                })
            }
            .setNegativeButton(R.string.Cancel) { dialog, id ->

            }
        val dialog = builder.create()
        dialog.show()
    }
}
