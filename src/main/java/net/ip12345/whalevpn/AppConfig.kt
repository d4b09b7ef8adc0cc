package net.ip12345.whalevpn

object AppConfig {

    const val APP_VERSION   = "2026.1.193"
    const val APP_NAME      = "示例加速器"

    // ── 服务器 ──
    const val SERVER_BASE_URL = "https://api.vpnvendor.example"
    /**
     * Both values are the same host, so changing SERVER_BASE_URL also moves every SK5 call that
     * uses this name.
     */
    const val SK5_LOCAL_BASE_URL = SERVER_BASE_URL

    /**
     * Endpoint URLs are compile-time templates on SERVER_BASE_URL; client calls sit under
     * pc_client, registration and captcha under api.
     */
    const val LOGIN_API_URL = "$SERVER_BASE_URL/pc_client/login.php"
    const val REGISTER_API_URL = "$SERVER_BASE_URL/api/register.php"
    const val CAPTCHA_API_URL = "$SERVER_BASE_URL/api/captcha.php"
    const val ACCOUNTS_API_URL = "$SERVER_BASE_URL/pc_client/accounts_detail_api.php"
    const val SK5_NODES_API_URL = "$SERVER_BASE_URL/pc_client/sk5_nodes_api.php"
    const val SK5_SERVER_API_URL = "$SERVER_BASE_URL/pc_client/sk5_server_api.php"
    const val SK5_HEARTBEAT_API_URL = "$SERVER_BASE_URL/pc_client/sk5_session_heartbeat.php"
    const val SK5_SESSION_CLOSE_API_URL = "$SERVER_BASE_URL/pc_client/sk5_session_close.php"
    const val SK5_BUY_URL = "$SERVER_BASE_URL/pc_client/sk5_buy.php"
    const val SK5_RENEW_URL = "$SERVER_BASE_URL/pc_client/sk5_renew.php"
    /**
     * This URL is not built from SERVER_BASE_URL and will not follow a change to it.
     */
    const val RENEWAL_URL = "https://www.vpnvendor.example"

    // ── 隐私政策 ──
    const val PRIVACY_POLICY_URL = "$SERVER_BASE_URL/privacy.php"

    // ── 版本检测 ──
    const val UPDATE_CHECK_URL = "$SERVER_BASE_URL/qqip/android-update.json"

    // ── IP 信息 ──
    const val IP_INFO_API_URL = "$SERVER_BASE_URL/qqip/index.php"

    // ── 客服地址 ──
    const val CUSTOMER_SERVICE_URL = "https://tb.53kf.com/code/app/YOUR_53KF_APP_ID/2"

    // ── 品牌颜色 ──
    const val COLOR_PRIMARY    = "#D9A411"   // 主色
    /**
     * Colors are "#RRGGBB" strings; accent is the same value as primary.
     */
    const val COLOR_ACCENT     = "#D9A411"   // 强调色
    const val COLOR_TEXT_PRIMARY   = "#000000"   // 主文字
    const val COLOR_TEXT_SECONDARY = "#888888"
}
