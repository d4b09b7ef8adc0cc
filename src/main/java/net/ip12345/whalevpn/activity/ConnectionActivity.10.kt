package net.ip12345.whalevpn.activity

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding

class ConnectionActivity : AppCompatActivity() {

    companion object {
        private const val MAX_DEBUG_TEXT_LENGTH = 200
    }

    private lateinit var binding: ActivityConnectionBinding
    private lateinit var vpnPrefs: android.content.SharedPreferences

    private var ipBeforeConnect: String? = null
    private var exitIpInfoJob: Job? = null
    private var pendingExitIpInfoResponse: String? = null
    /**
     * With SupervisorJob, one failed lookup does not cancel the scope or later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Restores the disconnected look and unlocks area selection.
     */
    internal fun resetConnectionUI() {
        binding.logoImage.clearAnimation()
        binding.btnConnect.text = "一键换IP"
        binding.btnConnect.setBackgroundResource(R.drawable.bg_connect_button_new)
        binding.tvConnectionStatus.text = "未连接"
        binding.tvConnectionStatus.setTextColor(getColor(R.color.disconnected))
        binding.statusDot.setBackgroundResource(R.drawable.bg_status_dot)
        // 恢复显示：参考IP地址
        binding.tvIpInfo.text = "参考IP地址"
        binding.tvIpInfo.setTextColor(getColor(R.color.disconnected))
        binding.tvIpInfo.visibility = View.VISIBLE
        // 解除区域选择锁定
        binding.layoutSelectArea.isClickable = true
        binding.layoutSelectArea.isEnabled = true
        binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))
    }

    private fun fetchIpInfo() {
        debugLog("fetchIpInfo start beforeIp=${ipBeforeConnect}")
        binding.tvIpInfo.text = "正在查询归属..."
        binding.tvIpInfo.visibility = View.VISIBLE
        // Cancelling the previous lookup keeps an older, slower response from overwriting the text
        // of a newer one.
        exitIpInfoJob?.cancel()
        exitIpInfoJob = scope.launch {
            try {
                // A response captured earlier is shown instead of querying again
                val pending = pendingExitIpInfoResponse
                if (pending != null) {
                    // The stored response is cleared before it is shown, so it is used once and
                    // the next call queries again.
                    pendingExitIpInfoResponse = null
                    withContext(Dispatchers.Main) {
                        showPendingExitInfo(pending)
                    }
                    return@launch
                }
                val exitInfoResult = withContext(Dispatchers.IO) {
                    fetchExitInfoResult()
                }
                val response = exitInfoResult.getOrNull()
                val currentIp = response?.let { extractIpFromResponse(it) }
                // Any null, blank, IP-less or unsuccessful response counts as a failure, and the
                // whole Result goes to showExitInfoFailure.
                val exitInfoAvailable = response != null &&
                    response.isNotBlank() &&
                    currentIp != null &&
                    isSuccessfulIpInfoResponse(response)
                val failureMessage = exitInfoResult.exceptionOrNull()?.message
                // Only the first 200 characters of the response are logged.
                val debugText = response?.take(MAX_DEBUG_TEXT_LENGTH)
                debugLog(
                    "fetchIpInfo currentIp=$currentIp ok=$exitInfoAvailable error=${failureMessage.orEmpty()} response=${debugText.orEmpty()}"
                )
                if (!exitInfoAvailable) {
                    withContext(Dispatchers.Main) {
                        showExitInfoFailure(exitInfoResult)
                    }
                    return@launch
                }

                // The response is non-null here because exitInfoAvailable required it.
                rememberExitInfoFromResponse(response!!)

                withContext(Dispatchers.Main) {
                    showExitInfo(response)
                }
            } catch (e: Exception) {
                debugLog("fetchIpInfo failed: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showExitLookupFailure(e)
                }
            }
        }
    }

    private fun showWaitingForHeartbeatExitInfo() {
        // Stored heartbeat values take precedence over the waiting text.
        if (showHeartbeatExitInfoIfAvailable()) return

        binding.tvIpInfo.text = "已连接，正在等待归属更新..."
        binding.tvIpInfo.setTextColor(getColor(R.color.primary))
        binding.tvIpInfo.visibility = View.VISIBLE
        debugLog("waiting heartbeat exit info")
    }

    /**
     * Returns true only when this call wrote tvIpInfo. An empty IP with status "missing" shows a
     * notice; any other empty-IP case leaves the view untouched.
     */
    private fun showHeartbeatExitInfoIfAvailable(): Boolean {
        val ip = vpnPrefs.getString("sk5_exit_ip", "")?.trim().orEmpty()
        if (ip.isEmpty()) {
            val status = vpnPrefs.getString("sk5_exit_status", "")?.trim().orEmpty()
            if (status == "missing") {
                binding.tvIpInfo.text = "已连接，后端未返回归属，不影响换IP"
                binding.tvIpInfo.setTextColor(getColor(R.color.primary))
                binding.tvIpInfo.visibility = View.VISIBLE
                debugLog("heartbeat exit info missing")
                return true
            }
            return false
        }

        val location = vpnPrefs.getString("sk5_exit_location", "")?.trim().orEmpty()
        binding.tvIpInfo.text = buildString {
            append("IP:")
            append(ip)
            if (location.isNotEmpty()) {
                append("  参考地址：")
                append(location)
            }
        }
        binding.tvIpInfo.setTextColor(getColor(R.color.primary))
        binding.tvIpInfo.visibility = View.VISIBLE
        debugLog("heartbeat exit info displayed ip=$ip location=$location")
        return true
    }

    /**
     * The reason is only logged; the user always sees the same fixed message.
     */
    internal fun displayExitLookupUnavailable(reason: String?) {
        binding.tvIpInfo.text = "已连接，归属查询失败，不影响换IP功能"
        binding.tvIpInfo.setTextColor(getColor(R.color.primary))
        binding.tvIpInfo.visibility = View.VISIBLE
        debugLog("exit ip lookup unavailable: ${reason.orEmpty()}")
    }

}
