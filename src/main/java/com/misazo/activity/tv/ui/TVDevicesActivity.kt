/*
 * Shows a list of devices fetched through MonoMaxAPI and lets the user remove one after a
 * confirmation dialog. onCreate prepares the RecyclerView and then starts the fetch. The success
 * callback builds a TVDevicesAdapter from the response, and that adapter calls back into
 * onRemoveClicked. A confirmed delete calls the API and, on success, fetches the list again so a
 * fresh adapter replaces the old one.
 */
package com.misazo.activity.tv.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.DevicesData
import com.misazo.activity.api.model.DevicesResponse
import com.misazo.activity.tv.adapter.TVDevicesAdapter
import com.misazo.activity.tv.adapter.TVDevicesAdapterDelegate
import timber.log.Timber

class TVDevicesActivity : AppCompatActivity() , TVDevicesAdapterDelegate {

    private lateinit var mRecyclerView : RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_devices)

        // initViews must run before loadDevices, because the success callback writes to
        // mRecyclerView, which is only assigned in initViews.
        initViews()

        loadDevices()
    }

    private fun  initViews(){
        mRecyclerView = findViewById(R.id.tv_devices_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun loadDevices(){
        Timber.d("Loading Device recent")
        MonoMaxAPI.getDevices(this, ::onLoadDeviceSuccess, ::onLoadDeviceFailed )
    }


    /**
     * A null response throws at the non-null assertion. Each successful load builds a new adapter
     * and replaces the whole list instead of updating the existing one.
     */
    private fun onLoadDeviceSuccess(devicesResponse : DevicesResponse?){
        Timber.d("Devices response  :" + devicesResponse + " ")

        val adapter = TVDevicesAdapter(this, devicesResponse!!)
        mRecyclerView.adapter = adapter



    }

    /**
     * Failures are only logged, so the list keeps its current adapter, and nothing is shown if no
     * load has succeeded yet.
     */
    private fun onLoadDeviceFailed(code: Int, message : String){
        Timber.d("On load sport failed ,code : " + code + " ,message : " + message)
    }

    /**
     * Called by TVDevicesAdapter; nothing is deleted until the positive button is pressed, and
     * Cancel just closes the dialog.
     */
    override fun onRemoveClicked(devicesData: DevicesData){
        Timber.d("remove devices : " + devicesData )

        AlertDialog.Builder(this)
            .setMessage(R.string.do_you_want_to_delete)
            .setTitle(R.string.Delete)
            .setPositiveButton(R.string.Delete) { _, _ ->

                Timber.d("exception delete devices")

                // The device id must be non-null. On success the list is reloaded from the server,
                // not edited locally. On failure the server message is shown and the list stays as
                // it was.
                MonoMaxAPI.deleteDevice(this, devicesData.id!! , {
                    loadDevices()
                    Toast.makeText( this, R.string.mb_accound_device_delete , Toast.LENGTH_SHORT).show()

                }, { message: String ->
                    Toast.makeText( this, message , Toast.LENGTH_SHORT).show()

                })
            }
            .setNegativeButton(R.string.Cancel) { _, _ -> }
            .create().show()

    }

}
