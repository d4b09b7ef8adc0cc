package net.ip12345.whalevpn.activity

import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding

class ConnectionActivity : AppCompatActivity() {
    companion object {
        private const val PREF_SK5_EXIT_IP = "sk5_exit_ip"
        private const val PREF_SK5_EXIT_LOCATION = "sk5_exit_location"
        private const val PREF_SK5_EXIT_STATUS = "sk5_exit_status"
    }

    private lateinit var binding: ActivityConnectionBinding

    /**
     * SupervisorJob keeps one failed child from cancelling the other coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private lateinit var vpnPrefs: SharedPreferences

    private lateinit var connectionListener: SharedPreferences.OnSharedPreferenceChangeListener

    private data class Sk5Credential(
        val sessionId: String,
        val clientId: String,
        val host: String,
        val port: Int,
        val username: String,
        val password: String,
        val heartbeatInterval: Int,
        val planExpireAt: String
    )

    private fun parseAndDisplayIpInfo(rawIp: String) {
        try {
            val cleanIp = rawIp.trim().removePrefix("\uFEFF").removePrefix("IP:").trim()
            if (cleanIp.isEmpty()) {
                binding.tvIpInfo.text = "IP信息为空"
                binding.tvIpInfo.visibility = View.VISIBLE
                return
            }

            var ipText = extractIpv4(cleanIp)
            var locationText = extractLocationText(cleanIp)
            // Only text starting with a brace or bracket goes through Gson. Anything Gson rejects
            // lands in the catch fallback below.
            val display = if (!cleanIp.startsWith("{") && !cleanIp.startsWith("[")) {
                if (ipText.isNotEmpty()) {
                    val loc = if (locationText.isNotEmpty()) "  参考地址：$locationText" else ""
                    "IP:$ipText$loc"
                } else {
                    "IP归属查询失败，不影响换IP功能"
                }
            } else {
                val json = Gson().fromJson(cleanIp, JsonObject::class.java)
                val data = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                // Top-level keys win over the nested "data" object. Both are tried before the
                // regex result.
                ipText = jsonString(json, "ip", "query", "client_ip", "real_ip", "") ?: data?.let { jsonString(it, "ip", "query", "client_ip", "real_ip", "") } ?: ipText
                locationText = jsonString(json, "location", "addr", "address", "region", "isp") ?: data?.let { jsonString(it, "location", "addr", "address", "region", "isp") } ?: locationText
                val country = jsonString(json, "country") ?: data?.let { jsonString(it, "country") } ?: ""
                val province = jsonString(json, "province") ?: data?.let { jsonString(it, "province") } ?: ""
                val city = jsonString(json, "city") ?: data?.let { jsonString(it, "city") } ?: ""
                if (ipText.isNotEmpty()) {
                    if (locationText.isEmpty()) {
                        // This applies only when no explicit location key exists. Empty parts are
                        // dropped, so country "X" with city "Y" gives "X Y".
                        locationText = listOf(country, province, city).filter { it.isNotEmpty() }.joinToString(" ")
                    }
                    "IP:$ipText" + if (locationText.isNotEmpty()) "  参考地址：$locationText" else ""
                } else {
                    "IP归属查询失败，不影响换IP功能"
                }
            }

            binding.tvIpInfo.text = display
            // The color depends on the "IP:" prefix, so every success text must start with it.
            binding.tvIpInfo.setTextColor(getColor(if (display.startsWith("IP:")) R.color.primary else R.color.disconnected))
            binding.tvIpInfo.visibility = View.VISIBLE
        } catch (e: Exception) {
            // Fall back to plain-text extraction from the untouched response
            val fallbackText = rawIp.trim()
            val ipText = extractIpv4(fallbackText)
            val locationText = extractLocationText(fallbackText)
            if (ipText.isNotEmpty()) {
                binding.tvIpInfo.text = "IP:$ipText" + if (locationText.isNotEmpty()) "  参考地址：$locationText" else ""
                binding.tvIpInfo.setTextColor(getColor(R.color.primary))
            } else {
                binding.tvIpInfo.text = "IP归属查询失败，不影响换IP功能"
                binding.tvIpInfo.setTextColor(getColor(R.color.disconnected))
            }
            binding.tvIpInfo.visibility = View.VISIBLE
        }
    }

    private fun extractIpv4(text: String): String {
        val regex = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
        return regex.find(text)?.value.orEmpty()
    }

    private fun extractLocationText(text: String): String {
        // Only string values match. The first key in text order wins, case-insensitively.
        val jsonKeyRegex = Regex("\"(?:location|addr|address|region|isp)\"\\s*:\\s*\"([^\"]+)\"", RegexOption.IGNORE_CASE)
        jsonKeyRegex.find(text)?.let { return it.groupValues.getOrNull(1).orEmpty().trim() }
        return ""
    }

    private fun rememberExitInfoFromResponse(rawIp: String) {
        val cleanIp = rawIp.trim().removePrefix("\uFEFF").removePrefix("IP:").trim()
        var ipText = extractIpv4(cleanIp)
        var locationText = extractLocationText(cleanIp)
        // A parse failure is swallowed here, and the regex results are kept. The prefs are written
        // either way.
        runCatching {
            if (cleanIp.startsWith("{") || cleanIp.startsWith("[")) {
                val json = Gson().fromJson(cleanIp, JsonObject::class.java)
                val data = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                ipText = jsonString(json, "ip", "query", "client_ip", "real_ip") ?: data?.let { jsonString(it, "ip", "query", "client_ip", "real_ip") } ?: ipText
                locationText = jsonString(json, "location", "addr", "address", "region", "isp") ?: data?.let { jsonString(it, "location", "addr", "address", "region", "isp") } ?: locationText
            }
        }
        vpnPrefs.edit {
            putString(PREF_SK5_EXIT_IP, ipText)
            putString(PREF_SK5_EXIT_LOCATION, locationText)
            // The status is "missing" whenever no IP was found, even if a location was.
            putString(PREF_SK5_EXIT_STATUS, if (ipText.isNotBlank()) "ok" else "missing")
        }
        debugLog("exit info saved ip=$ipText location=$locationText")
    }

    private fun jsonString(json: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            val element = json.get(key) ?: continue
            // Numbers and booleans are returned as text. Blank values fall through to the next
            // key.
            if (!element.isJsonNull && element.isJsonPrimitive) {
                val value = element.asString.trim()
                if (value.isNotEmpty()) return value
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelFailoverWatch()
        // This guard avoids an uninitialized-property exception if setup never assigned them.
        if (::vpnPrefs.isInitialized && ::connectionListener.isInitialized) {
            vpnPrefs.unregisterOnSharedPreferenceChangeListener(connectionListener)
        }
        scope.cancel()
    }
}
