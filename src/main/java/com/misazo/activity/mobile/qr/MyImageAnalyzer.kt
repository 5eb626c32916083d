/*
 * Runs ML Kit barcode scanning on each CameraX analysis frame. When a URL barcode starts with the
 * expected device-login prefix, it shows a BarcodeResultBottomSheet and passes the URL to it.
 * analyze hands each frame to scanBarcode, which closes the frame once scanning completes, and
 * readBarcodeData then filters the results. One sheet instance is kept for all frames, so repeated
 * scans update that sheet.
 */
package com.misazo.activity.mobile.qr

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.fragment.app.FragmentManager
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import timber.log.Timber

class MyImageAnalyzer(private val fragmentManager: FragmentManager, private val context: Context) : ImageAnalysis.Analyzer {

    private var bottomSheet : BarcodeResultBottomSheet = BarcodeResultBottomSheet()

    /**
     * One scanner client is reused for every frame.
     */
    private val scanner = BarcodeScanning.getClient()

    override fun analyze(imageProxy: ImageProxy) {
        scanBarcode(imageProxy)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun scanBarcode(imageProxy: ImageProxy) {
        imageProxy.image?.let { image ->
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            scanner.process(inputImage).addOnCompleteListener {
                // Closing the proxy lets CameraX deliver the next frame, and it is closed whether
                // the scan succeeds or fails.
                imageProxy.close()
                if (it.isSuccessful) {
                    readBarcodeData(it.result as List<Barcode>)
                } else {
                    it.exception?.printStackTrace()
                }
            }
        }
    }

    private fun readBarcodeData(barcodes: List<Barcode>) {
        // The context must be an Activity because of this cast, and results are ignored once it is
        // finishing.
        if((context as Activity).isFinishing) return

        for (barcode in barcodes) {
            if(barcode.valueType == Barcode.TYPE_URL){
                val qrURL = barcode.url?.url.toString()
                Timber.d("We got QR url : ${barcode.url?.url}")
                if(isValidMonomaxURL(qrURL)){
                    // isAdded keeps the sheet from being shown twice when several frames hold the
                    // code, while updateURL still runs for each one.
                    if (!bottomSheet.isAdded)
                        bottomSheet.show(fragmentManager, "")
                    bottomSheet.updateURL(barcode.url?.url.toString())
                }else{
                    Timber.d("Invalid URL")
                }
            }
        }
    }

    private fun isValidMonomaxURL(url :String): Boolean{
        return url.startsWith("https://www.vidhub.example/account/devicelogin?token=", true)
    }

}
