/*
 * Shows the terms of service in a WebView: onCreateView inflates the layout and keeps a reference
 * to the WebView, and onResume loads the page each time the fragment becomes visible.
 */
package com.misazo.activity.tv.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.misazo.activity.R

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 *
 */
class TVTermOfServiceFragment : Fragment() {

    val TAG = "TVTermOfServiceFragment"

    /**
     * Assigned in setupView during onCreateView; because it is lateinit, reading it before then
     * throws.
     */
    lateinit var mWebView: WebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_term_of_service, container, false)

        setupView(view)

        return view
    }

    private fun setupView(view: View) {
        mWebView = view.findViewById(R.id.tv_term_of_service_web_view)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreateView means the page is fetched again on every
        // resume.
        loadWebView()
    }

    private fun loadWebView() {
        Timber.d("Loading web view")
        mWebView.loadUrl("https://www.videoservice.example/termofuse?apps=y")
    }
}
