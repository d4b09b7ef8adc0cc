package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding

class ConnectionActivity : AppCompatActivity() {
    private var cachedAreas: JsonArray? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. Work launched
     * here runs on the main thread unless it switches dispatchers.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var binding: ActivityConnectionBinding
    private var isConnecting = false
    private var isConnected = false
    private var userDisconnected = false
    private var isLoadingAreas = false
    private var areaPreparedForNextConnect = false
    private lateinit var prefs: SharedPreferences
    private lateinit var vpnPrefs: SharedPreferences
    private var selectedNodeId = 0
    private var currentConnectedNodeId = 0
    private var selectedAreaName: String? = null
    private var selectedAreaAddress: String? = null
    private var selectedAreaPort: String? = null
    private var selectedAreaCityName: String? = null
    private var selectedType: String = ""
    private var selectedNationwideRandom = true
    private var rawNodesJson: JsonObject? = null
    private val attemptedNodeIds = mutableSetOf<Int>()
    private var isSwitchingIp = false
    private val randomQueues = mutableMapOf<String, MutableList<JsonObject>>()
    private val recentRandomNodeIds = ArrayDeque<Int>()
    private var currentConnectedCityName: String = ""
    private var realNamePromptShowing = false
    private var exitIpInfoJob: Job? = null
    private var failoverJob: Job? = null
    private var pendingExitIpInfoResponse: String? = null
    private var ipBeforeConnect: String? = null
    private var isCancelling = false
    private lateinit var vpnPreparationLauncher: ActivityResultLauncher<Intent>
    private lateinit var areaSelectionLauncher: ActivityResultLauncher<Intent>
    private lateinit var purchaseLauncher: ActivityResultLauncher<Intent>

    /**
     * Rewrites a display name: substring swaps first, then the trailing-digit mapping. Only the
     * last character is looked at, so "12" becomes "1B", while a trailing "0" stays as it is.
     */
    private fun transformAreaName(name: String): String {
        var res = name
        res = res.replace("混合", "随机")
        res = res.replace("大宽带", "自营")
        res = res.replace("大带宽", "自营")
        res = res.replace("大宽度", "自营")
        // A trailing digit 1-9 becomes the letter A-I
        res = Regex("(\\d)$").replace(res) { m ->
            val n = m.value.toIntOrNull() ?: 0
            if (n in 1..9) {
                ('A'.code + n - 1).toChar().toString()
            } else {
                m.value
            }
        }
        return res
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable; the log then goes to
     * internal storage.
     */
    private fun debugLogFile(): File {
        return File(getExternalFilesDir(null) ?: filesDir, "whale_android_connect.log")
    }

    private fun resetDebugLog(reason: String) {
        val logFile = debugLogFile()
        // writeText truncates the old log. Any I/O failure is swallowed, so logging can never
        // break a connect attempt.
        runCatching {
            logFile.parentFile?.mkdirs()
            logFile.writeText("Whale Android connect log\nreason=$reason\npath=${logFile.absolutePath}\n")
        }
        debugLog("log reset")
    }

    private fun debugLog(message: String, throwable: Throwable? = null) {
        runCatching {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe to
            // share.
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())
            // Append mode keeps earlier entries. use closes the writer even if a write throws.
            FileWriter(debugLogFile(), true).use { writer ->
                writer.append('[').append(stamp).append("] ").append(message).append('\n')
                // The stack trace is written only when a throwable is passed.
                if (throwable != null) {
                    writer.append(throwable.stackTraceToString()).append('\n')
                }
            }
        }
    }

    companion object {
        const val EXTRA_ACCOUNT = "extra_account"
        const val EXTRA_PASSWORD = "extra_password"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_EXPIRE_AT = "extra_expire_at"
        /**
         * Entry 0 is empty, so the twelve step texts sit at indexes 1 through 12.
         */
        private val STEP_TEXTS = arrayOf(
            "",
            "连接终端...",
            "正在握手...",
            "启动管理器...",
            "创建隧道...",
            "认证线路...",
            "准备代理...",
            "身份验证...",
            "发送连接...",
            "建立会话...",
            "初始化IP...",
            "启动转发...",
            "监控连接..."
        )
        const val PREF_SK5_NODE_ID = "sk5_node_id"
        const val PREF_SK5_NODE_HOST = "sk5_node_host"
        const val PREF_SK5_CLIENT_ID = "sk5_client_id"
        const val PREF_SK5_SESSION_ID = "sk5_session_id"
        const val PREF_SK5_HEARTBEAT_INTERVAL = "sk5_heartbeat_interval"
        const val PREF_SK5_EXIT_IP = "sk5_exit_ip"
        const val PREF_SK5_EXIT_LOCATION = "sk5_exit_location"
        const val PREF_SK5_EXIT_STATUS = "sk5_exit_status"
        private const val PREF_SK5_INSTALL_ID = "sk5_install_id"
        private const val DEVICE_BUSY_MESSAGE = "您有设备占线中，请等待90秒后再试。"
    }

}
