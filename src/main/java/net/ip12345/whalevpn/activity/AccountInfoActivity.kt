/*
 * Builds a plain vertical list of three text rows in code, filled from the login_prefs file. The
 * rows show the current user, the expiry date or a not-opened label when it is blank, and the
 * device count, which is 0 when unset.
 */
package net.ip12345.whalevpn.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The account in use: its name, when its plan expires and how many devices it allows.
 */
class AccountInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "账号信息"
        val prefs = getSharedPreferences("login_prefs", MODE_PRIVATE)
        val expireAt = prefs.getString("current_expire_at", "").orEmpty()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes pixels, so this 48 margin is not scaled by screen density.
            setPadding(48, 48, 48, 48)
        }
        listOf(
            "账号：" + prefs.getString("current_user", "").orEmpty(),
            "到期时间：" + expireAt.ifBlank { "未开通" },
            "设备数：" + prefs.getInt("current_device_count", 0)
        ).forEach { line -> layout.addView(TextView(this).apply { text = line; textSize = 16f }) }
        setContentView(layout)
    }
}
