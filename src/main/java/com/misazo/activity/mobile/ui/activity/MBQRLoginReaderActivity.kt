/*
 * Reads QR codes with the back camera through CameraX, showing a live preview while frames go to
 * MyImageAnalyzer on a single background thread. onCreate checks for a camera and for permission.
 * If permission is already held, initCamera runs at once; otherwise it runs only once the user
 * grants the request. initCamera creates the analyzer and executor and then waits for the
 * ProcessCameraProvider, after which bindPreview ties the preview and the analysis to this
 * activity's lifecycle. The executor is shut down on destroy, but only if it was ever created.
 */
package com.misazo.activity.mobile.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.misazo.activity.R
import com.misazo.activity.mobile.qr.MyImageAnalyzer
import com.google.common.util.concurrent.ListenableFuture
import timber.log.Timber
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MBQRLoginReaderActivity : AppCompatActivity() {
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private lateinit var analyzer: MyImageAnalyzer
    private lateinit var cameraExecutor: ExecutorService

    private lateinit var previewView: PreviewView
    private lateinit var mToolbar : Toolbar
    private lateinit var mTitleTextView : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_qrlogin_reader)
        // initCamera only registers a listener on the main executor, so bindPreview runs after
        // onCreate returns and previewView is assigned by then.
        checkCameraPermission()

        previewView = findViewById(R.id.previewView)
        mToolbar = findViewById(R.id.mb_qr_login_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    override fun onDestroy() {
        super.onDestroy()
        // cameraExecutor exists only if initCamera ran, which does not happen without a camera or
        // without permission; reading an unset lateinit would throw.
        if (::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }
    }

    private fun makeRequest() {
        Timber.d("Making request for camera permission")
        // Request code 101 must match the branch in onRequestPermissionsResult that starts the
        // camera.
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.CAMERA),
            101)
    }


    private fun checkCameraPermission() {
        Timber.d("Checking camera permission")
        // With no camera hardware, the activity only shows a toast and never asks for permission
        // or starts the camera.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(this, R.string.camera_required, Toast.LENGTH_SHORT).show()
            return
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) {
            Timber.d("Camera not allowed")
            makeRequest()
        } else {
            Timber.d("Camera already allowed")
            initCamera()
        }
    }

    private fun initCamera() {
        analyzer = MyImageAnalyzer(supportFragmentManager, this)
        cameraExecutor = Executors.newSingleThreadExecutor()
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            // The listener fires only after the future completes, so get() returns without
            // blocking.
            cameraProviderFuture.get().also {
                bindPreview(it)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> {
                // grantResults can be empty if the request was interrupted, so it is checked
                // before index 0 is read.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("", "Permission has been granted by user")
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show()
                    initCamera()
                } else {
                    Log.i("", "Permission has been denied by user")
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun bindPreview(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Asks for 1280x720 frames; KEEP_ONLY_LATEST drops older frames while the analyzer is
        // busy, so it always gets the newest one.
        val analysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(1280, 720))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // The analyzer runs on the single background thread, not the main thread.
        analysis.setAnalyzer(cameraExecutor, analyzer)

        try {
            // Binding to this activity's lifecycle makes CameraX start and stop the camera with
            // it; if binding fails, for example when there is no back camera, the user only sees a
            // toast.
            cameraProvider.bindToLifecycle(
                this as LifecycleOwner,
                cameraSelector,
                analysis,
                preview
            )
        } catch (e: Exception) {
            runOnUiThread {
                Toast.makeText(this, R.string.camera_required, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
