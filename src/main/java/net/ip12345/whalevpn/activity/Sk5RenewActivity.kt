package net.ip12345.whalevpn.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import java.net.URLEncoder
import net.ip12345.whalevpn.AppConfig

/**
 * The server's buy or renew page (extras token and mode) for the plan. When the page reports the
 * purchase done (a page address with purchase=success) the screen returns purchase_success.
 */
class Sk5RenewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = intent.getStringExtra("mode") ?: "buy"
        title = if (mode == "renew") "续费套餐" else "购买套餐"
        val token = intent.getStringExtra("token").orEmpty()
        val web = WebView(this)
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("purchase=success")) {
                    setResult(RESULT_OK, Intent().putExtra("purchase_success", true))
                    finish()
                    return true
                }
                return false
            }
        }
        val base = if (mode == "renew") AppConfig.SK5_RENEW_URL else AppConfig.SK5_BUY_URL
        web.loadUrl(base + "?token=" + URLEncoder.encode(token, "UTF-8"))
    }
}
