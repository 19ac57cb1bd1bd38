package com.ralvavan.dp.openbook.reader

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.reader.stats.LayoutIds
import app.reader.stats.ViewIds
import web.JsBridge
import web.LocalWebServer
import java.io.File
import java.net.BindException

class OpenBookActivity: AppCompatActivity() {
    /**
     * Assigned only when startServer succeeds, so onDestroy checks isInitialized before stopping
     * it.
     */
    private lateinit var webServer: LocalWebServer;

    /**
     * Starts at 8080 and is raised by startServer on each BindException. The loaded URL and the
     * external-link check both read the final value.
     */
    private var port: Int = 8080

    private fun setupWebView() {
        val webView = findViewById<WebView>(ViewIds.webview)!!

        webView.settings.apply {
            javaScriptEnabled = true
            setLoadWithOverviewMode(true);
            useWideViewPort =true;
            defaultTextEncodingName = "UTF-8"
            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            domStorageEnabled = true
        }

        // The bridge is exposed to page script as window.OpenBook, which the injected back
        // listener calls.
        findViewById<WebView>(ViewIds.webview)!!.setLayerType(WebView.LAYER_TYPE_HARDWARE,  null)
        findViewById<WebView>(ViewIds.webview)!!.addJavascriptInterface(JsBridge(this), "OpenBook")

        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                injectBackListener()
            }
            
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Open external URLs in system browser
                if (url != null && !url.startsWith("http://127.0.0.1:$port/") && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false
            }
        }

        webView.webChromeClient = android.webkit.WebChromeClient()
    }

    /**
     * Recurses with port + 1 on BindException, so if 8080 and 8081 are taken the server ends on
     * 8082. Any other exception is printed and leaves webServer uninitialized.
     */
    private fun startServer(root: String, url: String) {
        try {
            webServer = LocalWebServer(this, "127.0.0.1", port,
                File(root), url, false)
            webServer.start()
        } catch (_: BindException) {
            // Port already taken: try the next one
            port++
            startServer(root, url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = intent.extras?.getString("root");
        val url = intent.extras?.getString("url");
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
        }
        WebView.setWebContentsDebuggingEnabled(true)
        // Without both extras no server is started here, but the page below still loads from the
        // current port.
        if(url != null && root != null)
            startServer(root, url)
        setContentView(LayoutIds.openBook)
        setupWebView()
        // Must follow startServer, which may have changed port.
        findViewById<WebView>(ViewIds.webview)!!.loadUrl("http://127.0.0.1:$port/")
    }


    override fun onDestroy() {
        super.onDestroy()
        if (::webServer.isInitialized) webServer.stop()
    }

    /**
     * Called from onPageFinished, so every finished page load registers another message listener.
     * A posted message whose action is 'OpenbookBack' calls close() on the JsBridge.
     */
    private fun injectBackListener() {
        findViewById<WebView>(ViewIds.webview)!!.loadUrl("javascript:window.addEventListener('message',\n" +
                "            function(event){\n" +
                "                if (event.data.action == 'OpenbookBack'){\n" +
                "                    OpenBook.close();\n" +
                "                }\n" +
                "            }, false);");
    }
}
