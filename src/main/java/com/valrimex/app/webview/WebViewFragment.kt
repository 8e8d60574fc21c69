package com.valrimex.app.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

/**
 * Shows one web page, e.g. the terms or the privacy policy. The view is a WebView made in code,
 * so no layout is needed.
 */
class WebViewFragment : Fragment() {

    companion object {
        const val URL = "URL"

        /**
         * The url travels in the arguments Bundle so it is still there when the system recreates
         * the fragment.
         */
        fun newInstance(url: String) = WebViewFragment().apply {
            arguments = Bundle().apply { putString(URL, url) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = WebView(inflater.context).apply {
        // Links open inside this view instead of handing the page to a browser.
        webViewClient = WebViewClient()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a url the view stays blank.
        arguments?.getString(URL)?.let {
            (view as WebView).loadUrl(it)
        }
    }

    override fun onDestroyView() {
        (view as? WebView)?.destroy()
        super.onDestroyView()
    }
}
