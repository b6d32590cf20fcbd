package ua.valretor.android.app.ui.activity.transfer

import android.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import ua.valretor.android.app.databinding.ActivityTransferWebViewBinding

/**
 * Shows one transfer page of TransferURL in a web view. Links open in the same view.
 */
class WebViewTransferActivity : Activity() {

    companion object {
        const val EXTRA_URL = "url"

        fun start(context: Context, url: String) {
            val intent = Intent(context, WebViewTransferActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }

    override fun implementOnCreate(savedInstanceState: Bundle?) {
        val binding = ActivityTransferWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The transfer pages are forms that need JavaScript.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return)
    }
}
