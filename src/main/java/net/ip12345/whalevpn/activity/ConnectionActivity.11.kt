package net.ip12345.whalevpn.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import net.ip12345.whalevpn.service.ACTION_VPN_DISCONNECT
import net.ip12345.whalevpn.service.Sk5VpnService

class ConnectionActivity : AppCompatActivity() {

    companion object

    private lateinit var binding: ActivityConnectionBinding

    // 状态跟踪
    private var isConnecting = false
    private var isConnected = false
    private var isCancelling = false
    private var isSwitchingIp = false
    private var userDisconnected = false

    private var currentConnectedNodeId: Int = 0

    private var areaPreparedForNextConnect = false
    private lateinit var vpnPrefs: android.content.SharedPreferences

    private var selectedAreaAddress: String? = null
    private var selectedNationwideRandom: Boolean = true
    private var selectedNodeId: Int = 0

    private fun switchAfterExitLookupFailure(reason: String?) {
        // Failover only runs from a settled connection with a known node, never during a connect
        // or cancel.
        if (!isConnected || isConnecting || isCancelling || currentConnectedNodeId <= 0) return
        val nextArea = pickSwitchArea()
        if (nextArea == null) {
            debugLog("exit lookup failover no next reason=${reason ?: ""}")
            return
        }
        val nextNodeId = pickNodeIdForArea(nextArea, currentConnectedNodeId)
        // Giving up when the pick is the current node avoids tearing down and rebuilding the same
        // line.
        if (nextNodeId <= 0 || nextNodeId == currentConnectedNodeId) {
            debugLog("exit lookup failover no usable node current=$currentConnectedNodeId actual=$nextNodeId reason=${reason ?: ""}")
            return
        }
        debugLog("exit lookup failed, switching current=$currentConnectedNodeId next=$nextNodeId reason=${reason ?: ""}")
        binding.tvIpInfo.text = "归属查询失败，正在自动切换线路..."
        applySelectedArea(nextArea, selectedNationwideRandom, forcedNodeId = nextNodeId)
        areaPreparedForNextConnect = true
        userDisconnected = false
        isSwitchingIp = true
        isConnecting = false
        // Clearing isConnected before connectVPN() means the guard above blocks another failover
        // until the new connection is up.
        isConnected = false
        val stopIntent = Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_DISCONNECT
        }
        startService(stopIntent)
        connectVPN()
    }

    private fun requestIpInfoResponse(): String {
        val connection = URL(ipInfoUrlWithCacheBuster()).openConnection().apply {
            connectTimeout = 10000
            readTimeout = 10000
            useCaches = false
            setRequestProperty("Accept", "application/json, text/plain, */*")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Pragma", "no-cache")
        }
        return connection.getInputStream().bufferedReader().use { it.readText() }
    }

    private fun requestExitIpInfoResponse(): String {
        // The stored sk5_node_id wins over selectedNodeId. Zero or a negative value means no line,
        // so the request is never sent.
        val nodeId = vpnPrefs.getInt("sk5_node_id", selectedNodeId).takeIf { it > 0 }
            ?: throw IllegalStateException("线路ID为空")
        // An API URL that already has a query gets "&", e.g. "…/ip?k=1" becomes
        // "…/ip?k=1&node_id=5&_t=…". The timestamp keeps each URL unique so caches never serve an
        // old answer.
        val separator = if (AppConfig.IP_INFO_API_URL.contains("?")) "&" else "?"
        val url = URL("${AppConfig.IP_INFO_API_URL}${separator}node_id=$nodeId&_t=${System.currentTimeMillis()}")
        debugLog("serverIpLookup start nodeId=$nodeId url=$url")
        val connection = url.openConnection().apply {
            connectTimeout = 10000
            readTimeout = 10000
            useCaches = false
            setRequestProperty("Accept", "application/json, text/plain, */*")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Pragma", "no-cache")
        }
        return connection.getInputStream().bufferedReader().use { it.readText() }
    }

    private fun requestConnectedNodeIpInfoResponse(): String {
        // A blank HOME_HOSTNAME falls back to the selected area address.
        val hostname = vpnPrefs.getString("HOME_HOSTNAME", "")
            ?.takeIf { it.isNotBlank() }
            ?: selectedAreaAddress.orEmpty()
        if (hostname.isBlank()) throw IllegalStateException("线路地址为空")
        val nodeIp = if (isIpv4(hostname)) {
            hostname
        } else {
            // This is a blocking DNS lookup and may return an IPv6 address.
            InetAddress.getByName(hostname).hostAddress.orEmpty()
        }
        if (nodeIp.isBlank()) throw IllegalStateException("线路IP解析失败")
        debugLog("connected node ip lookup host=$hostname ip=$nodeIp")
        return requestIpInfoResponseForIp(nodeIp)
    }

    private fun requestIpInfoResponseForIp(ip: String): String {
        val separator = if (AppConfig.IP_INFO_API_URL.contains("?")) "&" else "?"
        val encodedIp = URLEncoder.encode(ip, "UTF-8")
        val timestamp = System.currentTimeMillis()
        val connection = URL("${AppConfig.IP_INFO_API_URL}${separator}ip=$encodedIp&_t=$timestamp").openConnection().apply {
            connectTimeout = 10000
            readTimeout = 10000
            useCaches = false
            setRequestProperty("Accept", "application/json, text/plain, */*")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Pragma", "no-cache")
        }
        return connection.getInputStream().bufferedReader().use { it.readText() }
    }

    private fun isIpv4(value: String): Boolean {
        return Regex("^(?:\\d{1,3}\\.){3}\\d{1,3}\$").matches(value)
    }

    private fun ipInfoUrlWithCacheBuster(): String {
        val separator = if (AppConfig.IP_INFO_API_URL.contains("?")) "&" else "?"
        return "${AppConfig.IP_INFO_API_URL}${separator}_t=${System.currentTimeMillis()}"
    }

    private fun extractIpFromResponse(response: String): String? {
        val raw = response.trim()
        if (raw.isEmpty()) return null
        val ipRegex = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
        return try {
            // Lookup order is top-level "ip", then "data.ip", then the first dotted quad anywhere.
            // A JSON array, or a non-string "ip", throws and falls back to the regex.
            if (raw.startsWith("{") || raw.startsWith("[")) {
                val json = Gson().fromJson(raw, JsonObject::class.java)
                json.get("ip")?.asString
                    ?: json.get("data")?.asJsonObject?.get("ip")?.asString
                    ?: ipRegex.find(raw)?.value
            } else {
                ipRegex.find(raw)?.value
            }
        } catch (e: Exception) {
            ipRegex.find(raw)?.value
        }
    }

    private fun isSuccessfulIpInfoResponse(response: String): Boolean {
        val text = response.trim().removePrefix("\uFEFF").trim()
        // Non-JSON bodies count as success. JSON passes when "code" is absent, non-primitive or
        // 200. Unparseable JSON or a non-numeric code fails.
        if (!text.startsWith("{")) return true
        return runCatching {
            val json = Gson().fromJson(text, JsonObject::class.java)
            val code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asInt
            code == null || code == 200
        }.getOrDefault(false)
    }

}
