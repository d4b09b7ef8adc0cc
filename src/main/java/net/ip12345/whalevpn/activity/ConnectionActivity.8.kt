package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import net.ip12345.whalevpn.preference.OscPrefKey
import net.ip12345.whalevpn.preference.accessor.setIntPrefValue
import net.ip12345.whalevpn.preference.accessor.setStringPrefValue
import net.ip12345.whalevpn.service.ACTION_VPN_CONNECT
import net.ip12345.whalevpn.service.Sk5VpnService

class ConnectionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConnectionBinding
    private lateinit var prefs: SharedPreferences
    private lateinit var vpnPrefs: SharedPreferences
    /**
     * SupervisorJob keeps one failed connect attempt from cancelling the scope. The Main
     * dispatcher lets the coroutine update views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private lateinit var vpnPreparationLauncher: ActivityResultLauncher<Intent>

    private var isConnecting = false
    private var isCancelling = false // 取消连接标记
    private var isSwitchingIp = false
    private var userDisconnected = false
    private var selectedNodeId = 0
    private var selectedAreaName: String? = null
    private var areaPreparedForNextConnect = false // 区域已选好，跳过再次准备
    private var ipBeforeConnect: String? = null  // 连接前的出口 IP
    private var exitIpInfoJob: Job? = null
    private var pendingExitIpInfoResponse: String? = null

    private fun connectVPN() {
        try {
            debugLog("connectVPN enter areaPrepared=$areaPreparedForNextConnect selectedNodeId=$selectedNodeId selectedName=$selectedAreaName")
            // 取消可能残留的出口 IP 等待协程
            exitIpInfoJob?.cancel()
            // Cancel any leftover exit-IP wait so a result from the previous connection cannot
            // land on this one.
            exitIpInfoJob = null

            // 如果区域已选好，跳过再次准备
            if (areaPreparedForNextConnect) {
                // This flag is one-shot. Clearing it makes the next connect prepare the area again
                // unless someone sets it anew.
                areaPreparedForNextConnect = false
            } else if (!prepareSelectedAreaForConnect()) {
                isSwitchingIp = false
                Toast.makeText(this, "当前条件下没有可用线路", Toast.LENGTH_SHORT).show()
                return
            }

            // 重置状态和UI
            binding.tvConnectionStatus.text = "连接中..."
            binding.tvConnectionStatus.setTextColor(getColor(net.ip12345.whalevpn.R.color.disconnected))
            binding.statusDot.setBackgroundResource(net.ip12345.whalevpn.R.drawable.bg_status_dot)
            
            // 重置出口IP显示
            binding.tvIpInfo.text = "正在获取地理位置..."
            binding.tvIpInfo.setTextColor(getColor(net.ip12345.whalevpn.R.color.disconnected))
            binding.tvIpInfo.visibility = android.view.View.VISIBLE

            // 设置连接状态
            userDisconnected = false
            isConnecting = true
            isCancelling = false
            
            // 启动Logo脉动动画
            binding.btnConnect.text = "连接中..."
            val breatheAnimation = AnimationUtils.loadAnimation(this, net.ip12345.whalevpn.R.anim.breathe)
            binding.logoImage.startAnimation(breatheAnimation)

            // 重置连接步骤
            setIntPrefValue(0, OscPrefKey.CONNECTION_STEP, vpnPrefs)

            // 清空错误消息
            setStringPrefValue("", OscPrefKey.ERROR_MESSAGE, vpnPrefs)

            // 在协程中直接获取IP和连接参数（异步）
            scope.launch {
                try {
                    debugLog("connect coroutine start selectedNodeId=$selectedNodeId")

                    // 先获取当前出口 IP
                    binding.tvIpInfo.text = "正在记录当前IP..."
                    // The exit IP is recorded on IO before credentials are fetched or the service
                    // starts, so it reflects the address without the tunnel.
                    ipBeforeConnect = withContext(Dispatchers.IO) { fetchCurrentIp(this@ConnectionActivity) }
                    debugLog("beforeIp=$ipBeforeConnect")
                    
                    binding.tvIpInfo.text = "正在认证中..."
                    // 获取连接参数（阻塞IO）
                    val credential = withContext(Dispatchers.IO) {
                        fetchCredential(this@ConnectionActivity)
                    }
                 
                    val host = credential.host
                    val port = credential.port
                    debugLog("credential ok session=${credential.sessionId} node=$selectedNodeId host=$host:$port userLen=${credential.username.length} heartbeat=${credential.heartbeatInterval}")
                    
                    // 存入SharedPreferences（带上端口）
                    vpnPrefs.edit().apply {
                        putString("HOME_HOSTNAME", host)
                        putString("HOME_USERNAME", credential.username)
                        putString("HOME_PASSWORD", credential.password)
                        putString("SSL_PORT", port.toString())
                        putString("sk5_session_id", credential.sessionId)
                        putString("sk5_client_id", credential.clientId)
                        // A zero or negative interval falls back to 15. For example, a credential
                        // interval of 0 is stored as 15.
                        putInt("sk5_heartbeat_interval", if (credential.heartbeatInterval > 0) credential.heartbeatInterval else 15)
                        putInt("sk5_node_id", selectedNodeId)
                        putString("sk5_node_host", host)
                        // Drop the previous session's exit details so they are not shown for the
                        // new node.
                        remove("sk5_exit_ip")
                        remove("sk5_exit_location")
                        remove("sk5_exit_status")
                        putStringSet("PPP_AUTH_PROTOCOLS", setOf("MSCHAPv2"))
                        // apply() updates the in-memory values at once and writes to disk in the
                        // background. Reads through these prefs see the new values straight away.
                        apply()
                    }
                    pendingExitIpInfoResponse = null
                    // A blank expiry leaves the stored value unchanged rather than erasing it.
                    if (credential.planExpireAt.isNotBlank()) {
                        prefs.edit().putString("current_expire_at", credential.planExpireAt).apply()
                    }
                    // 检查VPN权限
                    val vpnIntent = VpnService.prepare(this@ConnectionActivity)
                    // prepare() returns null only when VPN consent is already held. Otherwise the
                    // returned intent must be shown to the user first.
                    if (vpnIntent != null) {
                        // 需要权限，记录并启动
                        debugLog("vpn permission required")
                        vpnPreparationLauncher.launch(vpnIntent)
                    } else {
                        // 已有权限，直接启动
                        debugLog("vpn permission already granted, start service")
                        startVpnService()
                    }
                } catch (e: Exception) {
                    cancelFailoverWatch()
                    debugLog("connect coroutine failed: ${e.message}", e)
                    isSwitchingIp = false
                    isConnecting = false
                    resetConnectionUI()
                    val errorMsg = normalizeAuthMessage(e.message ?: "连接账号获取失败")
                    // Device-busy and real-name errors are checked before the failover test, so
                    // these messages end the attempt instead of switching lines.
                    if (isDeviceBusyMessage(errorMsg)) {
                        binding.tvIpInfo.text = "您有设备占线中，请等待90秒后再试。" // 设备占线提示
                        binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
                        return@launch
                    }
                    if (isRealNameMessage(errorMsg)) {
                        binding.tvIpInfo.text = "\u7481\u3088\u7609\u6fb6\u8fab\u89e6\u951b?message"
                        binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
                        showRealNamePrompt()
                        return@launch
                    }
                    // 需要切换线路时：保持连接状态，尝试下一条线路
                    if (shouldFailoverForMessage(errorMsg)) {
                        // resetConnectionUI above has cleared the connecting state, but failover
                        // keeps the attempt alive, so the flag is set again.
                        isConnecting = true
                        tryAutoFailover(errorMsg)
                        return@launch
                    }
                    val shownMsg = formatAuthFailureText(errorMsg)
                    binding.tvIpInfo.text = shownMsg
                    binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
                    Toast.makeText(this@ConnectionActivity, shownMsg, Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "连接异常: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun startVpnService() {
        debugLog("startVpnService selectedNodeId=$selectedNodeId host=${vpnPrefs.getString("HOME_HOSTNAME", "")}:${vpnPrefs.getString("SSL_PORT", "")}")
        // The failover watch starts before the service, so it is already running when the service
        // begins.
        startFailoverWatch()
        val intent = Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_CONNECT
        }
        // From Android O, starting a service while in the background needs startForegroundService,
        // and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

}
