/*
 * Holds the app-wide constants: version, name, server endpoints and brand colours. The server base
 * is resolved once, on first use of the object, and every endpoint below is built from it with
 * string templates, so they all move together.
 */
package net.ip12345.whalevpn

import java.util.Properties

object AppConfig {

    private fun serverUrlSetting(): String? = Properties().apply {
        AppConfig::class.java.getResourceAsStream("/server.properties")?.use { load(it) }
    }.getProperty("server.url")?.trim()?.takeIf { it.startsWith("http") }

    const val APP_VERSION   = "2026.1.193"
    const val APP_NAME      = "示例加速器"

    // ── 服务器 ──
    /**
     * The build property server.url (README) when it is set; otherwise the vendor's address.
     */
    val SERVER_BASE_URL = serverUrlSetting() ?: "https://api.vpnvendor.example"
    /**
     * This is an alias, so it also follows the server.url override.
     */
    val SK5_LOCAL_BASE_URL = SERVER_BASE_URL

    val LOGIN_API_URL = "$SERVER_BASE_URL/pc_client/login.php"
    val REGISTER_API_URL = "$SERVER_BASE_URL/api/register.php"
    val CAPTCHA_API_URL = "$SERVER_BASE_URL/api/captcha.php"
    val ACCOUNTS_API_URL = "$SERVER_BASE_URL/pc_client/accounts_detail_api.php"
    val SK5_NODES_API_URL = "$SERVER_BASE_URL/pc_client/sk5_nodes_api.php"
    val SK5_SERVER_API_URL = "$SERVER_BASE_URL/pc_client/sk5_server_api.php"
    val SK5_HEARTBEAT_API_URL = "$SERVER_BASE_URL/pc_client/sk5_session_heartbeat.php"
    val SK5_SESSION_CLOSE_API_URL = "$SERVER_BASE_URL/pc_client/sk5_session_close.php"
    val SK5_BUY_URL = "$SERVER_BASE_URL/pc_client/sk5_buy.php"
    val SK5_RENEW_URL = "$SERVER_BASE_URL/pc_client/sk5_renew.php"
    /**
     * Being a const literal, this one ignores server.url.
     */
    const val RENEWAL_URL = "https://www.vpnvendor.example"

    // ── 隐私政策 ──
    val PRIVACY_POLICY_URL = "$SERVER_BASE_URL/privacy.php"

    // ── 版本检测 ──
    val UPDATE_CHECK_URL = "$SERVER_BASE_URL/qqip/android-update.json"

    // ── IP 信息 ──
    val IP_INFO_API_URL = "$SERVER_BASE_URL/qqip/index.php"

    // ── 客服地址 ──
    const val CUSTOMER_SERVICE_URL = "https://tb.53kf.com/code/app/YOUR_53KF_APP_ID/2"

    // ── 品牌颜色 ──
    const val COLOR_PRIMARY    = "#D9A411"   // 主色
    const val COLOR_ACCENT     = "#D9A411"   // 强调色
    const val COLOR_TEXT_PRIMARY   = "#000000"   // 主文字
    const val COLOR_TEXT_SECONDARY = "#888888"
}
