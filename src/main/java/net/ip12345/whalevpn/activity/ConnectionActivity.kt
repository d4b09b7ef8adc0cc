/*
 * Shows the connect screen for a SOCKS-style node service and drives each connection attempt. It
 * loads the node list from the server, groups it by province and city for the area picker, and
 * picks nodes from a shuffled queue per scope that avoids the last five used. It then asks the
 * server for credentials packed with RSA and AES-GCM and writes them into the default shared
 * preferences before starting Sk5VpnService. The service reports back through the ROOT_STATE,
 * ERROR_MESSAGE and exit-info preference keys, and a listener registered in onCreate turns those
 * changes into UI updates, toasts and automatic failover. Flags such as isConnecting, isConnected,
 * isSwitchingIp and userDisconnected are shared by the click handlers, the listener and the
 * coroutines, so the order in which they are set before calling connectVPN matters. A switch or
 * failover first applies a chosen node and sets areaPreparedForNextConnect, so connectVPN uses
 * that node instead of picking again.
 */
package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.FileWriter
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import net.ip12345.whalevpn.preference.OscPrefKey
import net.ip12345.whalevpn.preference.accessor.getBooleanPrefValue
import net.ip12345.whalevpn.preference.accessor.getIntPrefValue
import net.ip12345.whalevpn.preference.accessor.resetReconnectionLife
import net.ip12345.whalevpn.preference.accessor.setIntPrefValue
import net.ip12345.whalevpn.preference.accessor.setStringPrefValue
import net.ip12345.whalevpn.service.ACTION_VPN_CONNECT
import net.ip12345.whalevpn.service.ACTION_VPN_DISCONNECT
import net.ip12345.whalevpn.service.Sk5VpnService

/**
 * Almost all mutable state here is read and written on the main thread: the coroutine scope uses
 * Dispatchers.Main and moves only blocking IO to Dispatchers.IO, and the preference listener posts
 * its work with runOnUiThread.
 */
class ConnectionActivity : AppCompatActivity() {
    /**
     * Stays null until the first successful node response; the area picker button opens
     * AreaActivity only once this is non-null and otherwise starts a load.
     */
    private var cachedAreas: JsonArray? = null  // 缓存的地区列表
    /**
     * SupervisorJob keeps one failing child, such as the failover watchdog or an IP lookup, from
     * cancelling its siblings; the whole scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    lateinit var binding: ActivityConnectionBinding
    
    // 连接状态标志
    var isConnecting: Boolean = false
    /**
     * Goes true only when the service reports ROOT_STATE true; isConnecting covers the span from
     * connectVPN until that report or a failure, and while it is true the main button ignores
     * clicks.
     */
    var isConnected: Boolean = false
    // 用户主动断开后置 true
    private var userDisconnected = false
    /**
     * Guards loadAreasAndShow against parallel loads; it is reset in that coroutine's finally
     * block, so a failed request also frees it.
     */
    private var isLoadingAreas = false
    /**
     * Read and cleared once by connectVPN; switchIp, tryAutoFailover and
     * switchAfterExitLookupFailure set it after applying a specific node so the connect does not
     * pick a different one.
     */
    private var areaPreparedForNextConnect = false // 区域已选好，跳过再次准备
    /**
     * Login store holding the account, token, IP type, plan expiry and install id; the VPN
     * settings live separately in vpnPrefs.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Default shared preferences, which also hold the connection parameters and status keys
     * exchanged with the VPN service.
     */
    private lateinit var vpnPrefs: SharedPreferences
    /**
     * Node id sent in the credential request and stored as PREF_SK5_NODE_ID; 0 means no node, and
     * requestSk5Credential then throws.
     */
    private var selectedNodeId: Int = 0
    /**
     * Copied from selectedNodeId when ROOT_STATE turns true and reset to 0 on any disconnect;
     * switches exclude this id from the candidate pool.
     */
    private var currentConnectedNodeId = 0            // 当前已连接的节点 ID
    /**
     * Display name after transformAreaName; may name a city or a region, depending on how the area
     * was chosen.
     */
    var selectedAreaName: String? = null
    /**
     * Host of the chosen node; null blocks a manual connect unless nationwide random is selected.
     */
    var selectedAreaAddress: String? = null
    /**
     * Kept as text because it comes from intent extras; applySelectedArea sets it to null when the
     * resolved port is 0 or less.
     */
    private var selectedAreaPort: String? = null
    /**
     * Narrows candidate nodes to one city; blank or empty means no city filter when nationwide
     * random is on.
     */
    private var selectedAreaCityName: String? = null  // 城市名
    
    // 数据
    var selectedType: String = ""
    /**
     * Starts true, so preloadAreas skips its auto-selection of a first area until a specific area
     * has been chosen.
     */
    var selectedNationwideRandom: Boolean = true
    /**
     * Last node response with status 200; candidate lists and id lookups read from this copy,
     * while cachedAreas holds the grouped view for the picker.
     */
    private var rawNodesJson: JsonObject? = null
    /**
     * Node ids tried in the current failover chain, passed as the exclusion set to
     * pickFailoverArea; cleared on a successful connect and at the start of switchIp.
     */
    private val attemptedNodeIds = LinkedHashSet<Int>()
    /**
     * True while a deliberate disconnect-and-reconnect is in flight, so the listener treats the
     * interim ROOT_STATE false as expected rather than as a failure.
     */
    private var isSwitchingIp: Boolean = false
    /**
     * Shuffled pick queues keyed by scope, for example "nationwide:3" or "city:3:<city>"; cleared
     * whenever cachedAreas is rebuilt, because the candidates may change.
     */
    private val randomQueues = mutableMapOf<String, MutableList<JsonObject>>()
    /**
     * Newest-first list of at most five recently connected node ids; pickFairRawNodeArea skips
     * these while other candidates remain.
     */
    private val recentRandomNodeIds = ArrayDeque<Int>()
    /**
     * City of the live connection; pickSwitchArea prefers it over the selected city so a switch
     * stays in the same city.
     */
    private var currentConnectedCityName = ""         // 当前连接的地区名
    /**
     * Prevents stacking several real-name dialogs when more than one error arrives for the same
     * failure.
     */
    private var realNamePromptShowing = false
    /**
     * The running exit-IP lookup; each new lookup or connect cancels it so a stale result cannot
     * overwrite newer text.
     */
    private var exitIpInfoJob: Job? = null
    /**
     * Ten-second connect watchdog started by startVpnService and cancelled by cancelFailoverWatch.
     */
    private var failoverJob: Job? = null
    /**
     * When non-null, fetchIpInfo shows this stored response instead of querying again; connectVPN
     * clears it after new credentials are written.
     */
    private var pendingExitIpInfoResponse: String? = null
    private var ipBeforeConnect: String? = null  // 连接前的出口 IP
    private var isCancelling = false // 取消连接标记
    private lateinit var vpnPreparationLauncher: ActivityResultLauncher<Intent>
    /**
     * Public because it is declared without a modifier; the result callback registered in onCreate
     * copies the returned area into the selected* fields.
     */
    lateinit var areaSelectionLauncher: ActivityResultLauncher<Intent>
    private lateinit var purchaseLauncher: ActivityResultLauncher<Intent>
    /**
     * Held in a field so onDestroy can unregister the same instance.
     */
    private lateinit var connectionListener: SharedPreferences.OnSharedPreferenceChangeListener
    /**
     * Result of requestSk5Credential; connectVPN writes host, port, username and password into the
     * HOME_* and SSL_PORT preference keys read by the service, replacing a heartbeat of 0 or less
     * with 15.
     */
    data class Sk5Credential(
        val sessionId: String,
        val clientId: String,
        val host: String,
        val port: Int,
        val username: String,
        val password: String,
        val heartbeatInterval: Int,
        val planExpireAt: String
    )

    companion object {
        /**
         * Intent extras that carry the login into this screen; onCreate stores account and
         * password in login prefs only when both are non-empty.
         */
        const val EXTRA_ACCOUNT = "extra_account"
        const val EXTRA_PASSWORD = "extra_password"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_EXPIRE_AT = "extra_expire_at"
        /**
         * Texts per connection step; index 0 is empty so step 0 shows nothing, and getStepText
         * returns "" for any index outside the array.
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
        /**
         * Preference keys written into vpnPrefs at connect time so the service and later exit-IP
         * lookups know which node, session and client are in use.
         */
        const val PREF_SK5_NODE_ID = "sk5_node_id"
        const val PREF_SK5_NODE_HOST = "sk5_node_host"
        const val PREF_SK5_CLIENT_ID = "sk5_client_id"
        const val PREF_SK5_SESSION_ID = "sk5_session_id"
        const val PREF_SK5_HEARTBEAT_INTERVAL = "sk5_heartbeat_interval"
        /**
         * Exit IP, location and status keys are removed before each connect and written by
         * rememberExitInfoFromResponse; a status of "missing" means a lookup finished without an
         * IP.
         */
        const val PREF_SK5_EXIT_IP = "sk5_exit_ip"
        const val PREF_SK5_EXIT_LOCATION = "sk5_exit_location"
        const val PREF_SK5_EXIT_STATUS = "sk5_exit_status"
        /**
         * Kept in login prefs, so the client id stays the same across launches until that store is
         * cleared.
         */
        private const val PREF_SK5_INSTALL_ID = "sk5_install_id"
        /**
         * Shown in place of the server text whenever isDeviceBusyMessage matches the error.
         */
        private const val DEVICE_BUSY_MESSAGE = "您有设备占线中，请等待90秒后再试。"
        /** 当前账号到期时间 key */
        private const val PREF_CURRENT_EXPIRE_AT = "current_expire_at"
        /**
         * Caps how much of an IP lookup response goes into the debug log.
         */
        private const val MAX_DEBUG_TEXT_LENGTH = 200
    }

    /**
     * Rewrites server area names for display with fixed substring swaps, then maps a single
     * trailing digit to a letter, e.g. a name ending in "混合2" becomes one ending in "随机B".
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
            // Only one final digit is matched, so "12" ends as "1B" and a final 0 stays "0"; 3
            // gives 'A'.code + 2, which is 'C'.
            if (n in 1..9) {
                ('A'.code + n - 1).toChar().toString()
            } else {
                m.value
            }
        }
        return res
    }

    /**
     * Uses the app-specific external files directory and falls back to internal filesDir when
     * external storage is unavailable and getExternalFilesDir returns null.
     */
    private fun debugLogFile(): File {
        return File(getExternalFilesDir(null) ?: filesDir, "whale_android_connect.log")
    }

    /**
     * Overwrites the log with a header, so after each connect or switch click the file holds only
     * that attempt; write errors are swallowed by runCatching.
     */
    private fun resetDebugLog(reason: String) {
        val logFile = debugLogFile()
        runCatching {
            logFile.parentFile?.mkdirs()
            logFile.writeText("Whale Android connect log\nreason=$reason\npath=${logFile.absolutePath}\n")
        }
        debugLog("log reset")
    }

    /**
     * Appends one timestamped line, plus the stack trace when given, opening the file in append
     * mode on each call; any IO error is swallowed, so logging does not throw into the caller.
     */
    private fun debugLog(message: String, throwable: Throwable? = null) {
        runCatching {
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())
            FileWriter(debugLogFile(), true).use { writer ->
                writer.append('[').append(stamp).append("] ").append(message).append('\n')
                if (throwable != null) {
                    writer.append(throwable.stackTraceToString()).append('\n')
                }
            }
        }
    }

    /**
     * The launchers are registered here because registerForActivityResult must be called before
     * the activity reaches STARTED; the listener is registered before the first load so no service
     * update is missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.versionText.text = "版本号：${AppConfig.APP_VERSION}"

        prefs = getSharedPreferences("login_prefs", MODE_PRIVATE)
        vpnPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Single listener for service feedback: ROOT_STATE carries the tunnel state, ERROR_MESSAGE
        // carries failures, and the exit-info keys carry lookup results.
        connectionListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "ROOT_STATE" -> {
                    val state = vpnPrefs.getBoolean("ROOT_STATE", false)
                    debugLog("pref ROOT_STATE=$state isConnecting=$isConnecting selectedNodeId=$selectedNodeId")
                    runOnUiThread {
                        // Success path: clears every in-progress flag, records the node and city
                        // as current, marks the node as recently used, stops the watchdog, ends
                        // the failover chain and starts the exit-IP lookup.
                        if (state) {
                            isConnecting = false
                            isConnected = true
                            isCancelling = false
                            isSwitchingIp = false
                            userDisconnected = false
                            currentConnectedNodeId = selectedNodeId
                            currentConnectedCityName = selectedAreaCityName ?: ""
                            // Recording the node here makes the next fair pick in the same scope
                            // prefer other nodes.
                            rememberRandomNode(currentConnectedNodeId)
                            cancelFailoverWatch()
                            attemptedNodeIds.clear()
                            updateConnectionUI()
                            fetchIpInfo()
                            // 连接成功后重置重连状态
                            resetReconnectionLife(vpnPrefs)
                        } else {
                            // The old flags are captured before they are cleared, because the
                            // branches below choose between failover, a toast or silence based on
                            // what was happening before the drop.
                            val wasConnecting = isConnecting
                            val wasConnected = isConnected
                            val wasCancelling = isCancelling
                            val wasSwitchingIp = isSwitchingIp
                            isConnecting = false
                            isConnected = false
                            isCancelling = false
                            currentConnectedNodeId = 0
                            currentConnectedCityName = ""
                            resetConnectionUI()
                            // A non-empty error message takes precedence over the flag-based
                            // branches, so a drop with an error is never reported only as a plain
                            // disconnect.
                            val errorMessage = vpnPrefs.getString("ERROR_MESSAGE", "") ?: ""
                            if (errorMessage.isNotEmpty()) {
                                binding.tvIpInfo.text = errorMessage
                                binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
                                // Cleared first; the failover branch below restores it when a
                                // switch was in progress.
                                isSwitchingIp = false
                            if (isRealNameMessage(errorMessage)) {
                                cancelFailoverWatch()
                                showRealNamePrompt()
                            } else if (wasConnecting && shouldFailoverForMessage(errorMessage)) {
                                // Failover only happens when a connect was in flight and the
                                // message is not about real-name checks, a busy device or the
                                // plan; e.g. a timeout text while connecting leads to the next
                                // node.
                                isSwitchingIp = wasSwitchingIp
                                tryAutoFailover(errorMessage)
                            } else {
                                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
                                }
                            } else if (wasCancelling) {
                                // A disconnect the user asked for shows a neutral toast instead of
                                // a failure.
                                isSwitchingIp = false
                                Toast.makeText(this, "VPN 已断开", Toast.LENGTH_SHORT).show()
                            } else if (userDisconnected) {
                                isSwitchingIp = false
                                Toast.makeText(this, "VPN 已断开", Toast.LENGTH_SHORT).show()
                            } else if (wasSwitchingIp) {
                                // 一键换IP期间忽略瞬时断开，不判定为连接失败
                                // isSwitchingIp保持true不重置，让后续 ROOT_STATE true-success-handler 正常处理
                                debugLog("suppress transient disconnect during switch")
                            } else if (wasConnecting) {
                                // A drop while connecting with no error text and no switch in
                                // progress counts as a failed attempt.
                                Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show()
                            } else if (wasConnected) {
                                Toast.makeText(this, "VPN 已断开", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                "ERROR_MESSAGE" -> {
                    // connectVPN writes an empty string to this key before each attempt, and that
                    // write reaches this branch but is ignored by the isNotEmpty check.
                    val msg = vpnPrefs.getString("ERROR_MESSAGE", "") ?: ""
                    if (msg.isNotEmpty()) {
                        debugLog("pref ERROR_MESSAGE=$msg")
                        runOnUiThread {
                            binding.tvIpInfo.text = msg
                            binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
                            // Marks the UI as disconnected at once without waiting for ROOT_STATE,
                            // because the service may report the error first.
                            binding.tvConnectionStatus.text = "未连接"
                            binding.tvConnectionStatus.setTextColor(getColor(R.color.disconnected))
                            binding.statusDot.setBackgroundResource(R.drawable.bg_status_dot)
                            binding.btnConnect.text = "一键换IP"
                            binding.btnConnect.setBackgroundResource(R.drawable.bg_connect_button_new)
                            binding.logoImage.clearAnimation()
                            isConnected = false
                            if (isRealNameMessage(msg)) {
                                cancelFailoverWatch()
                                isConnecting = false
                                showRealNamePrompt()
                            } else if (isConnecting && shouldFailoverForMessage(msg)) {
                                tryAutoFailover(msg)
                            } else {
                                isConnecting = false
                            }
                        }
                    }
                }
	                PREF_SK5_EXIT_IP, PREF_SK5_EXIT_LOCATION, PREF_SK5_EXIT_STATUS -> {
	                    // Any change to the exit-info keys redraws the IP line from the stored
	                    // values.
	                    runOnUiThread { showHeartbeatExitInfoIfAvailable() }
	                }
	            }
	        }
        // Unregistered in onDestroy; without that the preference store would keep calling into a
        // destroyed activity.
        vpnPrefs.registerOnSharedPreferenceChangeListener(connectionListener)

        val intentType = intent.getStringExtra(EXTRA_TYPE)
        // The intent extra wins, then the saved "type", then "3"; "1" selects IP type 2 and
        // anything else selects IP type 1 through currentIpType.
        selectedType = intentType ?: prefs.getString("type", "3") ?: "3"

        val account = intent.getStringExtra(EXTRA_ACCOUNT)
        val password = intent.getStringExtra(EXTRA_PASSWORD)
        val intentExpireAt = intent.getStringExtra(EXTRA_EXPIRE_AT)
        // Credentials are saved only when both are present; the expiry is saved only when the
        // extra is non-empty, so an older stored value otherwise remains.
        if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
            prefs.edit {
                putString("current_user", account)
                putString("current_pass", password)
                putString("type", selectedType)
                if (!intentExpireAt.isNullOrEmpty()) {
                    putString(PREF_CURRENT_EXPIRE_AT, intentExpireAt)
                }
            }
        }

        areaSelectionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // Extras returned by the area picker; missing extras give null, 0 or false through
                // the ?. chains.
                val areaAddress = result.data?.getStringExtra("result_area_address")
                val areaName = result.data?.getStringExtra("result_area_name")
                val areaPort = result.data?.getStringExtra("result_area_port")
                val areaNodeId = result.data?.getIntExtra("result_area_node_id", 0) ?: 0
                // When the picker returns no IP type, the default follows the current selection:
                // type "1" gives 2 and anything else gives 1.
                val areaIpType = result.data?.getIntExtra("result_area_ip_type",
                    if (selectedType == "1") 2 else 1) ?: 1
                val areaCityName = result.data?.getStringExtra("result_area_city_name")
                val areaNationwideRandom = result.data?.getBooleanExtra("result_area_nationwide_random", false) ?: false
                // The result is accepted only with a name and either an address or the nationwide
                // flag; otherwise the current selection stays as it was.
                if ((areaAddress != null || areaNationwideRandom) && areaName != null) {
                    // 仅在没有节点 ID 且没有城市时才按全国随机处理
                    val effectiveNationwideRandom = areaNationwideRandom && areaNodeId <= 0 &&
                        areaCityName.isNullOrBlank()
                    // With nationwide true but node id 12 or a non-blank city,
                    // effectiveNationwideRandom is false and the area is treated as a specific
                    // line.
                    selectedAreaAddress = areaAddress
                    selectedAreaPort = areaPort
                    selectedAreaName = transformAreaName(areaName)
                    selectedAreaCityName = if (effectiveNationwideRandom) "" else areaCityName
                    selectedNationwideRandom = effectiveNationwideRandom
                    selectedNodeId = areaNodeId
                    // IP type 2 maps back to type "1", any other value to "3", keeping
                    // selectedType and currentIpType consistent.
                    selectedType = if (areaIpType == 2) "1" else "3"

                    // Rebuilt because the IP type may have changed, which changes which nodes the
                    // picker and the random queues may use.
                    rebuildCachedAreasForSelectedType()

                    prefs.edit { putString("type", selectedType) }

                    binding.tvSelectedArea.text = if (selectedNationwideRandom) {
                        "全国随机"
                    } else {
                        selectedAreaName
                    }
                    binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))

                }
            }
        }

        vpnPreparationLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // Permission granted: the credentials are already in vpnPrefs, so the service can
                // start at once.
                startVpnService()
            } else {
                Toast.makeText(this, "VPN权限被拒绝", Toast.LENGTH_SHORT).show()
            }
        }

        // 购买页回调：购买成功后处理
        // 失败/取消不动任何状态
        purchaseLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val success = result.data?.getBooleanExtra("purchase_success", false) ?: false
            // Both a RESULT_OK code and the purchase_success extra are required; anything else
            // leaves state as is.
            if (result.resultCode == RESULT_OK && success) {
                // Launched in the activity scope, so the work is cancelled if the activity is
                // destroyed first.
                scope.launch { handlePurchaseSuccess() }
            }
        }

        // Listeners are wired before preloadAreas so that button states exist while the node list
        // loads.
        setupUI()
        preloadAreas()
    }

    private fun getStepText(step: Int): String {
        // Indices outside STEP_TEXTS, e.g. -1 or 13, give an empty string instead of throwing.
        return if (step in STEP_TEXTS.indices) STEP_TEXTS[step] else ""
    }

    private fun returnToAccountList() {
        // Leaving while connected asks first, because returning tears down the tunnel.
        if (isConnected) {
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("返回会断开连接，确定吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    disconnectAndOpenAccountList()
                }
                .show()
        } else {
            openAccountList()
        }
    }

    private fun disconnectAndOpenAccountList() {
        // The flags are set before the disconnect intent goes out, so any state callback that
        // arrives reads this as a user disconnect and not a failure.
        userDisconnected = true
        isConnecting = false
        isConnected = false
        isCancelling = false
        startService(Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_DISCONNECT
        })
        openAccountList()
    }

    /**
     * Finishing returns to whichever activity is below this one in the task.
     */
    private fun openAccountList() { finish() }

    private fun openCustomerService() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.CUSTOMER_SERVICE_URL))
        // runCatching covers the case where no app can handle the view intent and startActivity
        // throws.
        runCatching { startActivity(intent) }
            .onFailure { Toast.makeText(this, "无法打开客服页面", Toast.LENGTH_SHORT).show() }
    }

    private fun setupUI() {
        binding.btnLogout.setOnClickListener {
            returnToAccountList()
        }

        binding.btnCustomerService.setOnClickListener { openCustomerService() }

        // The cast uses as?, so the text is set only if the second child really is a TextView;
        // otherwise nothing happens.
        binding.layoutRenewal.contentDescription = "购买续费"
        (binding.layoutRenewal.getChildAt(1) as? TextView)?.text = "购买续费"

        // 选择地区按钮 - 使用已缓存的地区列表
        binding.layoutSelectArea.setOnClickListener {
            // A ready cache opens the picker; with no cache and no load running it starts one and
            // shows a loading label; during a load it only shows a toast.
            val cachedList = cachedAreas
            if (cachedList != null) {
                val currentUser = prefs.getString("current_user", "") ?: ""
                val intent = AreaActivity.createIntent(this, selectedType, currentUser, null)
                areaSelectionLauncher.launch(intent)
            } else if (!isLoadingAreas) {
                // 缓存未就绪，触发加载
                binding.tvSelectedArea.text = "加载中..."
                binding.tvSelectedArea.setTextColor(getColor(android.R.color.darker_gray))
                loadAreasAndShow()
            } else {
                Toast.makeText(this, "正在加载地区...", Toast.LENGTH_SHORT).show()
            }
        }

        // 连接/换IP按钮
        // 主按钮只负责切换或连接；断开由断开按钮负责。
        binding.btnConnect.setOnClickListener {
            // Clicks during an attempt are dropped so that two connects cannot overlap.
            if (isConnecting) return@setOnClickListener
            // The log is cleared here, so each connect or switch starts a fresh debug file.
            resetDebugLog(if (isConnected) "switch_click" else "connect_click")
            debugLog("button click isConnected=$isConnected selectedNodeId=$selectedNodeId selectedName=$selectedAreaName selectedCity=$selectedAreaCityName nationwide=$selectedNationwideRandom")
            // When connected, the main button switches to another node instead of disconnecting;
            // only btnDisconnect disconnects.
            if (isConnected) {
                // 执行换IP
                switchIp()
            } else {
                // 执行连接
                if (selectedAreaAddress == null && !selectedNationwideRandom) {
                    Toast.makeText(this, "请先选择地区", Toast.LENGTH_SHORT).show()
                } else {
                    debugLog("start connectVPN")
                    connectVPN()
                }
            }
        }

        // 断开按钮
        binding.btnDisconnect.setOnClickListener {
            cancelConnect()
        }

        // 账号信息
        binding.layoutAccountInfo.setOnClickListener {
            startActivity(Intent(this, AccountInfoActivity::class.java))
        }

        // 购买续费
        binding.layoutRenewal.setOnClickListener { showRenewalDialog() }

        // The reconnection controls are filled from the stored values before their listeners are
        // attached, so the initial fill does not write back.
        binding.switchReconnect.isChecked =
            getBooleanPrefValue(OscPrefKey.RECONNECTION_ENABLED, vpnPrefs)
        binding.etReconnectCount.setText(
            getIntPrefValue(OscPrefKey.RECONNECTION_COUNT, vpnPrefs).toString()
        )
        binding.etReconnectSeconds.setText(
            getIntPrefValue(OscPrefKey.RECONNECTION_INTERVAL, vpnPrefs).toString()
        )
        binding.switchReconnect.setOnCheckedChangeListener { _, isChecked ->
            vpnPrefs.edit().putBoolean("RECONNECTION_ENABLED", isChecked).apply()
        }
        binding.etReconnectCount.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Committed when focus leaves; non-numeric input becomes 3 and the value is
                // clamped to 1..10, so 25 is saved and shown as 10.
                val value = binding.etReconnectCount.text.toString().toIntOrNull() ?: 3
                val clampedValue = value.coerceIn(1, 10)
                vpnPrefs.edit().putInt("RECONNECTION_COUNT", clampedValue).apply()
                binding.etReconnectCount.setText(clampedValue.toString())
            }
        }
        binding.etReconnectSeconds.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Non-numeric input becomes 10 and the range is 3..60, so 1 is saved and shown as
                // 3.
                val value = binding.etReconnectSeconds.text.toString().toIntOrNull() ?: 10
                val clampedValue = value.coerceIn(3, 60)
                vpnPrefs.edit().putInt("RECONNECTION_INTERVAL", clampedValue).apply()
                binding.etReconnectSeconds.setText(clampedValue.toString())
            }
        }
    }

    /**
     * Tears down at once, updating the UI locally instead of waiting for the service's ROOT_STATE
     * callback.
     */
    private fun cancelConnect() {
        // The watchdog is stopped first, so it cannot start a failover after the user has
        // cancelled.
        cancelFailoverWatch()
        
        userDisconnected = true
        isConnecting = false
        isCancelling = false
        isConnected = false
        isSwitchingIp = false
        // Cleared so the next connect picks a node again instead of reusing one that a switch
        // prepared.
        areaPreparedForNextConnect = false
        currentConnectedNodeId = 0
        currentConnectedCityName = ""

        // 清理 logo 动画
        binding.logoImage.clearAnimation()

        // 直接更新 UI
        binding.btnConnect.text = "一键换IP"
        binding.btnConnect.setBackgroundResource(R.drawable.bg_connect_button_new)
        binding.tvConnectionStatus.text = "未连接"
        binding.tvConnectionStatus.setTextColor(getColor(R.color.disconnected))

        binding.layoutSelectArea.isClickable = true
        binding.layoutSelectArea.isEnabled = true
        binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))

        startService(Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_DISCONNECT
        })
        Toast.makeText(this, "已断开连接", Toast.LENGTH_SHORT).show()
    }

    // 从节点数据的 data.plan 中更新套餐到期时间和设备数
    private fun updatePlanExpireFromNodes(json: JsonObject) {
        // Returns without writing when data.plan is missing or not an object, or when expire_at is
        // blank; a missing device_count keeps the stored count.
        val plan = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.get("plan")
            ?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return
        val expireAt = plan.get("expire_at")?.takeUnless { it.isJsonNull }?.asString
        if (expireAt.isNullOrBlank()) return
        val deviceCount = plan.get("device_count")?.takeUnless { it.isJsonNull }?.asInt
            ?: prefs.getInt("current_device_count", 0)
        prefs.edit()
            .putString(PREF_CURRENT_EXPIRE_AT, expireAt)
            .putInt("current_device_count", deviceCount)
            .apply()
    }

    private fun showRenewalDialog() {
        // A blank token means the session is gone, so the purchase page is not opened.
        val token = prefs.getString("login_token", "") ?: ""
        if (token.isBlank()) {
            Toast.makeText(this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        purchaseLauncher.launch(
            Intent(this, Sk5RenewActivity::class.java)
                .putExtra("token", token)
                .putExtra("mode", "buy")
        )
    }

    /**
     * Returns true only when the response code is 200 and data.sk5_plan is an object; expiry and
     * device count are then stored, with "" and 0 used when absent. Any exception is logged and
     * gives false.
     */
    suspend fun refreshPurchasedUserInfo(showToast: Boolean = false): Boolean {
        val token = prefs.getString("login_token", "") ?: return false
        if (token.isBlank()) return false
        return try {
            val url = AppConfig.ACCOUNTS_API_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
            val text = withContext(Dispatchers.IO) {
                HttpClientHelper.fetchPurchasedUserResponse(url)
            }
            val json = Gson().fromJson(text, JsonObject::class.java)
            // The status is read from "code", then "status", and 0 when neither exists, so a
            // response without either counts as a failure.
            val code = json.get("code")?.asInt ?: json.get("status")?.asInt ?: 0
            if (code != 200) return false
            val data = json.getAsJsonObject("data") ?: return false
            val sk5 = data.get("sk5_plan")
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject ?: return false
            val expireAt = sk5.get("expire_at")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            val deviceCount = sk5.get("device_count")?.takeIf { !it.isJsonNull }?.asInt ?: 0
            prefs.edit()
                .putString(PREF_CURRENT_EXPIRE_AT, expireAt)
                .putInt("current_device_count", deviceCount)
                .apply()
            // The UI refresh runs on the main dispatcher only when the caller asks for it.
            if (showToast) {
                withContext(Dispatchers.Main) {
                    refreshPurchasedUiOnMain()
                }
            }
            true
        } catch (e: Exception) {
            debugLog("refreshPurchasedUserInfo failed: ${e.message}", e)
            false
        }
    }

    private fun sk5NodesFrom(json: JsonObject): JsonArray {
        // Handles two response shapes: data as an object with a nodes array, or data as the array
        // itself; any other shape yields an empty array.
        val data = json.get("data")
        return when {
            data?.isJsonObject == true -> json.getAsJsonObject("data").getAsJsonArray("nodes") ?: JsonArray()
            data?.isJsonArray == true -> json.getAsJsonArray("data")
            else -> JsonArray()
        }
    }

    // Groups the nodes of the current IP type by province code.
    private fun normalizeSk5Nodes(json: JsonObject): JsonArray {
        // Only nodes of the current IP type with a non-blank host are kept; each becomes an area
        // object filed under its province code, with "线路" used when the code is blank or missing.
        val nodes = sk5NodesFrom(json)
        val currentIpType = currentIpType()
        val cityMap = LinkedHashMap<String, JsonArray>()
        for (i in 0 until nodes.size()) {
            val node = nodes[i].asJsonObject
            val ipType = node.get("ip_type")?.asInt ?: 1
            if (ipType != currentIpType) continue
            // A blank province code and a missing one both fall back to the same "线路" group.
            val province = node.get("province_code")?.asString?.ifBlank { "线路" } ?: "线路"
            val regionName = node.get("region_name")?.asString
                ?: node.get("display_name")?.asString
                ?: node.get("node_code")?.asString
                ?: "线路"
            val address = node.get("host")?.asString.orEmpty()
            val cityName = node.get("city_name")?.asString.orEmpty()
            val collapseGroup = node.get("collapse_group")?.asInt ?: 0
            // Collapsed IP-type-1 nodes with both province and city are named "province-city";
            // other nodes use the region, display name or node code, in that order.
            val name = if (ipType == 1 && collapseGroup > 0 && province.isNotBlank() && cityName.isNotBlank()) {
                "$province-$cityName"
            } else {
                regionName
            }
            if (address.isBlank()) continue
            val area = JsonObject().apply {
                addProperty("node_id", node.get("id")?.asInt ?: 0)
                addProperty("name", name)
                addProperty("region_name", regionName)
                addProperty("city_name", cityName)
                addProperty("ip_type", ipType)
                addProperty("supplier_id", node.get("supplier_id")?.asInt ?: 0)
                addProperty("collapse_group", collapseGroup)
                addProperty("collapse_count", node.get("collapse_count")?.asInt ?: 1)
                // A node without collapse_node_ids gets a one-element array holding its own id, so
                // later merging always has at least one id.
                add("collapse_node_ids", node.getAsJsonArray("collapse_node_ids") ?: JsonArray().also { it.add(node.get("id")?.asInt ?: 0) })
                addProperty("address", address)
                addProperty("port", node.get("port")?.asInt ?: SK5_PORT)
                // The ping shown is derived from the node's position, giving 20 to 49; e.g. index
                // 35 gives 35 % 30 + 20 = 25.
                addProperty("ping", i % 30 + 20)
            }
            cityMap.getOrPut(province) { JsonArray() }.add(area)
        }
        val provinces = JsonArray()
        cityMap.forEach { (province, areas) ->
            provinces.add(JsonObject().apply {
                addProperty("name", province)
                // Each province's areas go through the city merge before display; LinkedHashMap
                // keeps provinces in first-seen order.
                add("areas", mergeCityAreasForDisplay(areas, currentIpType))
            })
        }
        return provinces
    }

    // Merges areas of the same city into one entry carrying all their node ids.
    private fun mergeCityAreasForDisplay(areas: JsonArray, targetIpType: Int): JsonArray {
        // Other IP types are returned unchanged; for type 1, areas are grouped by cityKey and each
        // group is merged into one entry.
        if (targetIpType != 1) return areas
        val cityMap = LinkedHashMap<String, MutableList<JsonObject>>()
        for (i in 0 until areas.size()) {
            val area = areas[i].asJsonObject
            cityMap.getOrPut(cityKey(area)) { mutableListOf() }.add(area)
        }
        val result = JsonArray()
        var groupIndex = 1
        // The representative is the area with the lowest ping, ties broken by lowest node id; it
        // supplies host, port and supplier.
        cityMap.forEach { (city, group) ->
            val first = group.minWithOrNull(
                compareBy<JsonObject> { it.get("ping")?.asInt ?: Int.MAX_VALUE }
                    .thenBy { it.get("node_id")?.asInt ?: Int.MAX_VALUE }
            ) ?: return@forEach
            // Ids from collapse lists and own node ids are joined in encounter order, dropping any
            // 0 or less; e.g. areas with ids [5,7] and [9] give node_id 5 and collapse_count 3.
            val ids = LinkedHashSet<Int>()
            group.forEach { node ->
                node.getAsJsonArray("collapse_node_ids")?.let { arr ->
                    for (i in 0 until arr.size()) arr[i].asInt.takeIf { it > 0 }?.let(ids::add)
                }
                node.get("node_id")?.asInt?.takeIf { it > 0 }?.let(ids::add)
            }
            result.add(JsonObject().apply {
                addProperty("node_id", ids.firstOrNull() ?: first.get("node_id")?.asInt ?: 0)
                addProperty("name", city)
                addProperty("region_name", city)
                addProperty("city_name", city)
                addProperty("ip_type", first.get("ip_type")?.asInt ?: targetIpType)
                addProperty("supplier_id", first.get("supplier_id")?.asInt ?: 0)
                // Group numbers restart at 1 for each province, because groupIndex is local to
                // this call.
                addProperty("collapse_group", groupIndex++)
                addProperty("collapse_count", ids.size.coerceAtLeast(1))
                val collapsed = JsonArray()
                ids.forEach { collapsed.add(it) }
                add("collapse_node_ids", collapsed)
                addProperty("address", first.get("address")?.asString.orEmpty())
                addProperty("port", first.get("port")?.asInt ?: SK5_PORT)
                // Uses the lowest positive ping in the group, or 0 when no area has one.
                addProperty("ping", group.mapNotNull { it.get("ping")?.asInt?.takeIf { ping -> ping > 0 } }.minOrNull() ?: 0)
            })
        }
        return result
    }

    private fun rebuildCachedAreasForSelectedType() {
        // Does nothing until a node response has loaded; otherwise re-groups that same response
        // for the current type and clears the random queues and recent ids.
        val raw = rawNodesJson ?: return
        cachedAreas = normalizeSk5Nodes(raw)
        randomQueues.clear()
        recentRandomNodeIds.clear()
    }

    /**
     * Maps the stored type text to the server's ip_type value: "1" gives 2 and any other text
     * gives 1.
     */
    private fun currentIpType(): Int = if (selectedType == "1") 2 else 1

    private fun cityKey(node: JsonObject): String {
        // Grouping key order: city name, region name, display name, then the node id as text, so
        // entries without names never merge with one another.
        node.get("city_name")?.asString?.takeIf { it.isNotBlank() }?.let { return it }
        node.get("region_name")?.asString?.takeIf { it.isNotBlank() }?.let { return it }
        node.get("name")?.asString?.takeIf { it.isNotBlank() }?.let { return it }
        return (node.get("node_id")?.asInt ?: 0).toString()
    }

    /**
     * Runs on the main dispatcher and moves only the HTTP read to IO. A non-200 status skips
     * caching but still reaches onPreloadedAreas, while network or parse exceptions go to
     * onPreloadFailed.
     */
    private fun preloadAreas() {

        binding.tvSelectedArea.text = "加载中..."
        binding.tvSelectedArea.setTextColor(getColor(android.R.color.darker_gray))

        scope.launch {
            try {
                // A missing token is sent as an empty parameter; the server's status then decides
                // the outcome.
                val token = prefs.getString("login_token", "") ?: ""

                val url = AppConfig.SK5_NODES_API_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
                val raw = withContext(Dispatchers.IO) { URL(url).readText() }

                val json = Gson().fromJson(raw, JsonObject::class.java)
                val status = json.get("code")?.asInt ?: json.get("status")?.asInt ?: 0

                if (status == 200) {
                    // The plan expiry is saved before the node data replaces the cache, so both
                    // come from the same response.
                    updatePlanExpireFromNodes(json)
                    rawNodesJson = json
                    cachedAreas = normalizeSk5Nodes(json)
                    val areas = cachedAreas

                    // Default to the first area that has an address
                    if (selectedAreaAddress == null && areas != null && !selectedNationwideRandom) {
                        // Picks the first area, in province then city order, that has a non-empty
                        // address; this runs only when no address is set and nationwide random is
                        // off.
                        outer@ for (gIdx in 0 until areas.size()) {
                        val group = areas[gIdx].asJsonObject
                            val innerAreas = group.getAsJsonArray("areas") ?: continue
                            for (aIdx in 0 until innerAreas.size()) {
                                val area = innerAreas[aIdx].asJsonObject
                                if (!area.has("address") || area.get("address").isJsonNull) continue
                            val address = area.get("address").asString
                            if (address.isEmpty()) continue
                            selectedAreaAddress = address
                            selectedAreaPort = area.get("port")?.asInt?.toString()
                            selectedNodeId = area.get("node_id")?.asInt ?: 0
                            selectedAreaName = transformAreaName(area.get("name")?.asString ?: "")
                            selectedAreaCityName = area.get("city_name")?.asString
                            selectedNationwideRandom = false
                            break@outer
                        }
                    }
                }
            }

            // Reached for both 200 and non-200 responses, so the loading label is replaced either
            // way.
            withContext(Dispatchers.Main) {
                onPreloadedAreas()
            }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onPreloadFailed()
                }
            }
        }
    }

    private fun loadAreasAndShow() {
        // The flag is checked and set on the main thread, so two quick taps cannot start two
        // loads.
        if (isLoadingAreas) return
        isLoadingAreas = true

        scope.launch {
            try {
                val token = prefs.getString("login_token", "") ?: ""

                val url = AppConfig.SK5_NODES_API_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
                val raw = withContext(Dispatchers.IO) { URL(url).readText() }

                val json = Gson().fromJson(raw, JsonObject::class.java)
                val status = json.get("code")?.asInt ?: json.get("status")?.asInt ?: 0
                if (status == 200) {
                    updatePlanExpireFromNodes(json)
                    rawNodesJson = json
                    cachedAreas = normalizeSk5Nodes(json)

                    withContext(Dispatchers.Main) {
                        onAreasLoaded()
                    }
                } else {
                    // The error text comes from "message", then "info", then a fixed fallback.
                    val msg = json.get("message")?.asString
                        ?: json.get("info")?.asString
                        ?: "获取线路失败"

                    withContext(Dispatchers.Main) {
                        onLoadAreasFailed(msg)
                    }
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onLoadAreasException(e)
                }
            } finally {
                // Cleared even after an exception, so a failed load can be retried.
                isLoadingAreas = false
            }
        }
    }

    
    /**
     * Disconnects and reconnects to another node in the same city, or pool. The new node is
     * applied and marked prepared before connectVPN, and isSwitchingIp makes the listener ignore
     * the interim disconnect.
     */
    private fun switchIp() {
        if (isConnecting) return
        debugLog("switchIp currentConnectedNodeId=$currentConnectedNodeId currentCity=$currentConnectedCityName")
        // Each switch starts a new failover chain, seeded with the node being left, so a failover
        // after the switch does not return to it.
        attemptedNodeIds.clear()
        if (currentConnectedNodeId > 0) attemptedNodeIds.add(currentConnectedNodeId)
        val nextArea = pickSwitchArea()
        if (nextArea == null) {
            isSwitchingIp = false
            Toast.makeText(this, "当前条件下没有可切换线路", Toast.LENGTH_SHORT).show()
            return
        }
        // When the picked area resolves to the current node this returns 0, and applySelectedArea
        // then takes the id from the area itself.
        val actualNodeId = pickNodeIdForArea(nextArea, currentConnectedNodeId)
        debugLog("switchIp next=${nextArea["name"]?.asString} node=${nextArea["node_id"]?.asInt} actualNodeId=$actualNodeId")
        applySelectedArea(nextArea, selectedNationwideRandom, forcedNodeId = actualNodeId)
        areaPreparedForNextConnect = true
        userDisconnected = false
        isSwitchingIp = true
        isConnecting = false
        isConnected = false
        val disconnectIntent = Intent(this, Sk5VpnService::class.java).setAction(ACTION_VPN_DISCONNECT)
        // The disconnect is sent just before connectVPN; the service receives the two requests in
        // that order.
        startService(disconnectIntent)
        connectVPN()
    }

    private fun prepareSelectedAreaForConnect(): Boolean {
        // Excludes only the node that is live right now; with nothing connected the exclusion set
        // is empty.
        val excludeNodeIds = setOfNotNullPositive(currentConnectedNodeId)
        // Returns false when no candidate exists for the current type and city; connectVPN then
        // stops with a toast.
        val area = pickAreaForCurrentSelection("prepare", excludeNodeIds, selectedAreaCityName.orEmpty()) ?: return false
        val actualNodeId = pickNodeIdForArea(area, currentConnectedNodeId)
        debugLog("prepareSelectedArea name=${area["name"]?.asString} node=${area["node_id"]?.asInt} actualNodeId=$actualNodeId nationwide=$selectedNationwideRandom")
        applySelectedArea(area, selectedNationwideRandom, forcedNodeId = actualNodeId)
        return true
    }

    private fun pickSwitchArea(): JsonObject? {
        // Prefers the city of the live connection and falls back to the selected city when that is
        // blank.
        val cityName = currentConnectedCityName.ifBlank { selectedAreaCityName.orEmpty() }
        return pickAreaForCurrentSelection("switch", setOfNotNullPositive(currentConnectedNodeId), cityName)
    }

    private fun pickAreaForCurrentSelection(
        reason: String,
        excludeNodeIds: Set<Int>,
        cityOverride: String? = null
    ): JsonObject? {
        val targetIpType = currentIpType()
        // Nationwide mode applies only when the flag is on and no city is given; a non-blank city,
        // even under nationwide, narrows the pool to that city.
        val cityName = cityOverride.orEmpty().ifBlank { selectedAreaCityName.orEmpty() }
        val isNationwide = selectedNationwideRandom && cityName.isBlank()
        val city = when {
            isNationwide -> ""
            else -> cityName
        }
        // The scope key gives each type and city combination its own queue, e.g. "nationwide:3" or
        // "city:1:<city>", so queues for different filters never mix.
        val scopeKey = if (isNationwide) "nationwide:$selectedType" else "city:$selectedType:$cityName"
        // The city filter is null in nationwide mode, which lets rawNodeCandidates accept every
        // city.
        val candidates = rawNodeCandidates(targetIpType, cityName.takeIf { !isNationwide && it.isNotBlank() }, excludeNodeIds)
        logSwitchPool(reason, scopeKey, city, candidates, excludeNodeIds)
        return pickFairRawNodeArea(scopeKey, candidates)
    }

    // Expands each matching node into one copy per collapsed node id, skipping excluded ids.
    private fun rawNodeCandidates(targetIpType: Int, cityName: String?, excludeNodeIds: Set<Int>): List<JsonObject> {
        // A node is kept only if its type matches, its host is non-blank and its city matches when
        // a city is given; each usable collapsed id then becomes a deep copy with "id" replaced,
        // so host and port come from the group node.
        val root = rawNodesJson ?: return emptyList()
        val nodes = sk5NodesFrom(root)
        val result = mutableListOf<JsonObject>()
        for (i in 0 until nodes.size()) {
            val node = nodes[i].asJsonObject
            if ((node["ip_type"]?.asInt ?: 1) != targetIpType) continue
            val nodeHost = node["host"]?.asString.orEmpty()
            if (nodeHost.isBlank()) continue
            if (cityName != null && node["city_name"]?.asString.orEmpty() != cityName) continue
            val collapseIds = mutableListOf<Int>()
            node.getAsJsonArray("collapse_node_ids")?.let { ids ->
                for (j in 0 until ids.size()) {
                    // Entries that cannot be read as an int become 0 and are dropped by the
                    // positive check below.
                    val id = runCatching { ids[j].asInt }.getOrDefault(0)
                    if (id > 0) collapseIds.add(id)
                }
            }
            val id = node["id"]?.asInt ?: 0
            // A node without collapse ids stands for itself, provided its own id is positive.
            if (collapseIds.isEmpty() && id > 0) collapseIds.add(id)
            // Ids are de-duplicated and filtered against the exclusion set; e.g. collapse ids
            // [4,4,9] with 9 excluded give one copy with id 4.
            collapseIds.distinct().filter { it > 0 && it !in excludeNodeIds }.forEach { candidateId ->
                result.add(node.deepCopy().apply { addProperty("id", candidateId) })
            }
        }
        return result
    }

    // Avoids recently used nodes where possible and serves a shuffled queue per scope.
    private fun pickFairRawNodeArea(scopeKey: String, nodes: List<JsonObject>): JsonObject? {
        // Recently used ids are left out unless that would empty the pool. For candidates 1,2,3
        // with 2 recent, the pool is {1,3}; an empty queue refills with, say, [3,1], so 3 is
        // returned and 1 waits for the next call in this scope.
        val candidates = nodes.map { rawNodeToArea(it) }
        if (candidates.isEmpty()) return null
        val candidateIds = candidates.mapNotNull { it["node_id"]?.asInt?.takeIf { id -> id > 0 } }.toSet()
        val recent = recentRandomNodeIds.filter { it in candidateIds }.toSet()
        val effective = candidates.filter { (it["node_id"]?.asInt ?: 0) !in recent }.ifEmpty { candidates }
        val effectiveIds = effective.map { it["node_id"]?.asInt ?: 0 }.toSet()
        val queue = randomQueues.getOrPut(scopeKey) { mutableListOf() }
        // Queue entries no longer in the pool, for example nodes connected since the shuffle, are
        // removed before a pick so they are not served again.
        queue.removeAll { area ->
            val id = area["node_id"]?.asInt ?: 0
            id <= 0 || id !in effectiveIds
        }
        if (queue.isEmpty()) {
            queue.addAll(effective.shuffled())
        }
        val next = queue.removeFirstOrNull()
        debugLog("fairRandom scope=$scopeKey candidates=${candidates.size} effective=${effective.size} next=${next?.get("node_id")?.asInt}")
        return next ?: effective.randomOrNull()
    }

    /**
     * Builds an area from one raw node and copies the id into forced_node_id, so pickNodeIdForArea
     * and applySelectedArea resolve to exactly this node.
     */
    private fun rawNodeToArea(node: JsonObject): JsonObject {
        val nodeId = node["id"]?.asInt ?: 0
        val ipType = node["ip_type"]?.asInt ?: currentIpType()
        val city = node["city_name"]?.asString.orEmpty()
        val region = node["region_name"]?.asString
            ?: node["display_name"]?.asString
            ?: node["node_code"]?.asString
            ?: city.ifBlank { "线路" }
        // In nationwide mode the label shows the region rather than the city.
        val displayName = if (city.isNotBlank() && !selectedNationwideRandom) city else region
        return JsonObject().apply {
            addProperty("node_id", nodeId)
            addProperty("forced_node_id", nodeId)
            addProperty("name", displayName)
            addProperty("region_name", region)
            addProperty("city_name", city)
            addProperty("ip_type", ipType)
            addProperty("supplier_id", node["supplier_id"]?.asInt ?: 0)
            addProperty("collapse_group", 0)
            addProperty("collapse_count", 1)
            add("collapse_node_ids", JsonArray().apply { if (nodeId > 0) add(nodeId) })
            addProperty("address", node["host"]?.asString.orEmpty())
            addProperty("port", node["port"]?.asInt ?: SK5_PORT)
            addProperty("ping", 0)
        }
    }

    private fun logSwitchPool(
        reason: String,
        scopeKey: String,
        city: String,
        nodes: List<JsonObject>,
        excludeNodeIds: Set<Int>
    ) {
        // The count excludes ids in the exclusion set, while the labels list up to 80 raw entries
        // as they are.
        val ids = nodes.map { it["id"]?.asInt ?: 0 }.filter { it > 0 && it !in excludeNodeIds }.distinct()
        val labels = nodes.take(80).joinToString("|") { nodeDebugLabelFromNode(it) }
        debugLog(
            "switchPool reason=$reason scope=$scopeKey selectedType=$selectedType targetIpType=${currentIpType()} " +
                "nationwide=$selectedNationwideRandom city=$city selectedCity=${selectedAreaCityName.orEmpty()} " +
                "currentCity=$currentConnectedCityName currentNode=$currentConnectedNodeId selectedNode=$selectedNodeId " +
                "exclude=${excludeNodeIds.joinToString(",")} nodeCount=${ids.size} nodes=$labels"
        )
    }

    /**
     * A non-positive id yields an empty set, so the 0 used for no connection never filters out a
     * node.
     */
    private fun setOfNotNullPositive(nodeId: Int): Set<Int> = if (nodeId > 0) setOf(nodeId) else emptySet()

    private fun pickNodeIdForArea(area: JsonObject, excludeNodeId: Int): Int {
        // forced_node_id wins over node_id; an area whose resolved id equals excludeNodeId gives
        // 0, e.g. forced 7 with exclude 7 gives 0.
        val resolvedNodeId = area.get("forced_node_id")?.asInt?.takeIf { it > 0 }
            ?: area.get("node_id")?.asInt?.takeIf { it > 0 }
            ?: 0
        return if (excludeNodeId > 0 && resolvedNodeId == excludeNodeId) 0 else resolvedNodeId
    }

    private fun rawNodeById(nodeId: Int): JsonObject? {
        // Linear scan of the cached response that matches only each node's own "id", not the ids
        // inside collapse_node_ids.
        if (nodeId <= 0) return null
        val json = rawNodesJson ?: return null
        val array = sk5NodesFrom(json)
        for (i in 0 until array.size()) {
            val node = array.get(i).asJsonObject
            if ((node.get("id")?.asInt ?: 0) == nodeId) return node
        }
        return null
    }

    private fun nodeDebugLabel(nodeId: Int): String {
        // An id not found in the cache is logged as "<id>:missing".
        val node = rawNodeById(nodeId) ?: return "$nodeId:missing"
        return nodeDebugLabelFromNode(node)
    }

    private fun nodeDebugLabelFromNode(node: JsonObject): String {
        val id = node.get("id")?.asInt ?: 0
        val ipType = node.get("ip_type")?.asInt ?: 0
        val city = node.get("city_name")?.asString ?: ""
        val host = node.get("host")?.asString ?: ""
        val port = node.get("port")?.asInt ?: 0
        // Label format is id, "t" plus IP type, city, host and port, joined with colons.
        return "$id:t$ipType:$city:$host:$port"
    }

    /**
     * Copies the area into the selected* fields and then, when the node id exists in the raw
     * cache, takes host, port and city from that raw node instead. It persists the type and
     * refreshes the label.
     */
    private fun applySelectedArea(area: JsonObject, keepNationwideRandom: Boolean = false, forcedNodeId: Int = 0) {
        selectedAreaAddress = area.get("address")?.asString
        selectedAreaPort = area.get("port")?.asInt?.toString()
        selectedAreaName = transformAreaName(area.get("name")?.asString ?: "")
        selectedAreaCityName = if (keepNationwideRandom) "" else area.get("city_name")?.asString
        // An explicit forcedNodeId above 0 wins; otherwise the area's forced_node_id, then
        // node_id, then 0.
        selectedNodeId = if (forcedNodeId > 0) {
            forcedNodeId
        } else {
            area.get("forced_node_id")?.asInt?.takeIf { it > 0 }
                ?: area.get("node_id")?.asInt
                ?: 0
        }

        rawNodeById(selectedNodeId)?.let { node ->
            selectedAreaAddress = node.get("host")?.asString ?: selectedAreaAddress
            // The port falls back from the raw node, to the port already chosen, to 0, and 0 or
            // less is stored as null.
            val nodePort = node.get("port")?.asInt ?: selectedAreaPort?.toIntOrNull() ?: 0
            selectedAreaPort = nodePort.takeIf { it > 0 }?.toString()
            if (!keepNationwideRandom) {
                // A blank city on the raw node keeps the city taken from the area.
                selectedAreaCityName = node.get("city_name")?.asString?.takeIf { it.isNotBlank() } ?: selectedAreaCityName
            }
        }

        val areaIpType = area.get("ip_type")?.asInt ?: if (selectedType == "1") 2 else 1
        // In nationwide mode the type stays as the user chose it, so a random pick does not switch
        // the whole selection to another IP type.
        if (!keepNationwideRandom) {
            selectedType = if (areaIpType == 2) "1" else "3"
        }
        selectedNationwideRandom = keepNationwideRandom
        // Saved at once so a restart of this screen starts with the same type.
        prefs.edit().putString("type", selectedType).apply()
        debugLog(
            "applySelectedArea keepRandom=$keepNationwideRandom " +
                "selectedType=$selectedType targetIpType=${currentIpType()} " +
                "name=${selectedAreaName ?: ""} city=${selectedAreaCityName ?: ""} " +
                "node=$selectedNodeId nodeInfo=${nodeDebugLabel(selectedNodeId)}"
        )
        binding.tvSelectedArea.text = if (selectedNationwideRandom) "全国随机" else selectedAreaName
        binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))
    }

    private fun rememberRandomNode(nodeId: Int) {
        // Moves the id to the front and trims to five; e.g. [3,8,5,1,2] with 9 becomes
        // [9,3,8,5,1], and remembering 5 instead gives [5,3,8,1,2].
        if (nodeId <= 0) return
        recentRandomNodeIds.remove(nodeId)
        recentRandomNodeIds.addFirst(nodeId)
        // Keep only the five most recent random picks
        while (recentRandomNodeIds.size > 5) {
            recentRandomNodeIds.removeLast()
        }
        debugLog("recentRandom=${recentRandomNodeIds.joinToString(",")}")
    }

    private fun shouldFailoverForMessage(message: String): Boolean {
        // Blank text, real-name, busy-device and plan or expiry messages return false; any other
        // text, such as a timeout, returns true.
        if (message.isBlank()) return false
        if (isRealNameMessage(message) || isDeviceBusyMessage(message)) return false
        val lower = message.lowercase()
        if (message.contains("套餐") || message.contains("到期") || lower.contains("expire")) return false
        return true
    }

    private fun cancelFailoverWatch() {
        // Clearing the reference lets startFailoverWatch and later checks treat the watchdog as
        // gone.
        failoverJob?.cancel()
        failoverJob = null
    }

    /**
     * Started by startVpnService for each attempt; any earlier watchdog is cancelled first, so
     * only the latest attempt can time out.
     */
    private fun startFailoverWatch() {
        cancelFailoverWatch()
        // Switch lines if the connection is still pending after 10 seconds
        failoverJob = scope.launch {
            delay(10_000)
            // Both flags are checked again after the delay, because a success or a cancel may have
            // happened while waiting.
            if (isConnecting && !isConnected) {
                tryAutoFailover("连接超时")
            }
        }
    }

    /**
     * Marks the failed node as attempted and picks the next node from the same city scope while
     * excluding every attempted id. Each failover adds one id, so a chain ends once the scope's
     * candidates run out; then the reason is shown and the UI resets.
     */
    private fun tryAutoFailover(reason: String) {
        debugLog("tryAutoFailover reason=$reason selectedNodeId=$selectedNodeId attempted=${attemptedNodeIds.joinToString(",")}")
        if (selectedNodeId > 0) attemptedNodeIds += selectedNodeId
        cancelFailoverWatch()
        val next = pickFailoverArea()
        if (next == null) {
            debugLog("tryAutoFailover no next")
            isSwitchingIp = false
            isConnecting = false
            resetConnectionUI()
            binding.tvIpInfo.text = reason
            binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
            Toast.makeText(this, reason, Toast.LENGTH_LONG).show()
            return
        }
        // No exclusion here, because pickFailoverArea has already left out every attempted id.
        val nextNodeId = pickNodeIdForArea(next, 0)
        debugLog("tryAutoFailover next=${next.get("name")?.asString} actualNodeId=$nextNodeId")
        binding.tvIpInfo.text = "线路连接失败，正在切换线路..."
        binding.tvIpInfo.setTextColor(getColor(R.color.disconnected))
        // Set before the disconnect goes out, so the listener treats the coming ROOT_STATE false
        // as part of the switch.
        isSwitchingIp = true
        startService(Intent(this, Sk5VpnService::class.java).setAction(ACTION_VPN_DISCONNECT))
        applySelectedArea(next, selectedNationwideRandom, nextNodeId)
        areaPreparedForNextConnect = true
        // Reset so connectVPN starts from a clean connecting state and sets it true again.
        isConnecting = false
        isConnected = false
        connectVPN()
    }

    /**
     * Uses the selected city rather than the live connection's city, which is already empty after
     * a drop.
     */
    private fun pickFailoverArea(): JsonObject? {
        return pickAreaForCurrentSelection(
            reason = "failover",
            excludeNodeIds = attemptedNodeIds,
            cityOverride = selectedAreaCityName.orEmpty(),
        )
    }

    /**
     * Main-thread part: picks or reuses a node, resets status text and prefs, and sets
     * isConnecting. The coroutine then records the current IP, fetches credentials on IO, writes
     * them for the service and starts it, asking for VPN permission first when needed.
     */
    private fun connectVPN() {
        try {
            debugLog("connectVPN enter areaPrepared=$areaPreparedForNextConnect selectedNodeId=$selectedNodeId selectedName=$selectedAreaName")
            // 取消可能残留的出口 IP 等待协程
            exitIpInfoJob?.cancel()
            // Cancelled so a lookup for the previous connection cannot write its result over this
            // attempt's status text.
            exitIpInfoJob = null

            // 如果区域已选好，跳过再次准备
            if (areaPreparedForNextConnect) {
                // A prepared node from a switch or failover is used once; the next plain connect
                // picks again.
                areaPreparedForNextConnect = false
            } else if (!prepareSelectedAreaForConnect()) {
                // No candidates means no attempt starts, so the switch flag is dropped as well.
                isSwitchingIp = false
                Toast.makeText(this, "当前条件下没有可用线路", Toast.LENGTH_SHORT).show()
                return
            }

            // 重置状态和UI
            binding.tvConnectionStatus.text = "连接中..."
            binding.tvConnectionStatus.setTextColor(getColor(R.color.disconnected))
            binding.statusDot.setBackgroundResource(R.drawable.bg_status_dot)
            
            // 重置出口IP显示
            binding.tvIpInfo.text = "正在获取地理位置..."
            binding.tvIpInfo.setTextColor(getColor(R.color.disconnected))
            binding.tvIpInfo.visibility = View.VISIBLE

            // 设置连接状态
            userDisconnected = false
            // Set before the coroutine starts, so a second click is ignored from here on.
            isConnecting = true
            isCancelling = false
            
            // 启动Logo脉动动画
            binding.btnConnect.text = "连接中..."
            // The pulse runs until updateConnectionUI or resetConnectionUI clears the animation.
            val breatheAnimation = AnimationUtils.loadAnimation(this, R.anim.breathe)
            binding.logoImage.startAnimation(breatheAnimation)

            // 重置连接步骤
            setIntPrefValue(0, OscPrefKey.CONNECTION_STEP, vpnPrefs)

            // 清空错误消息
            setStringPrefValue("", OscPrefKey.ERROR_MESSAGE, vpnPrefs)

            // 在协程中直接获取IP和连接参数（异步）
            scope.launch {
                // The coroutine runs on Dispatchers.Main, so the status text can be set directly
                // between the IO calls.
                try {
                    debugLog("connect coroutine start selectedNodeId=$selectedNodeId")

                    // 先获取当前出口 IP
                    binding.tvIpInfo.text = "正在记录当前IP..."
                    // The pre-connect IP is stored so later code can compare it with the exit IP;
                    // it is also written to the log.
                    ipBeforeConnect = withContext(Dispatchers.IO) { fetchCurrentIp() }
                    debugLog("beforeIp=$ipBeforeConnect")
                    
                    binding.tvIpInfo.text = "正在认证中..."
                    // 获取连接参数（阻塞IO）
                    val credential = withContext(Dispatchers.IO) {
                        fetchCredential()
                    }
                 
                    val host = credential.host
                    val port = credential.port
                    // Logs only the username length, not the username or password.
                    debugLog("credential ok session=${credential.sessionId} node=$selectedNodeId host=$host:$port userLen=${credential.username.length} heartbeat=${credential.heartbeatInterval}")
                    
                    // 存入SharedPreferences（带上端口）
                    vpnPrefs.edit().apply {
                        // HOME_HOSTNAME, HOME_USERNAME, HOME_PASSWORD and SSL_PORT are the keys
                        // read back here for the exit lookup and in startVpnService's log line.
                        putString("HOME_HOSTNAME", host)
                        putString("HOME_USERNAME", credential.username)
                        putString("HOME_PASSWORD", credential.password)
                        putString("SSL_PORT", port.toString())
                        putString(PREF_SK5_SESSION_ID, credential.sessionId)
                        putString(PREF_SK5_CLIENT_ID, credential.clientId)
                        putInt(PREF_SK5_HEARTBEAT_INTERVAL, if (credential.heartbeatInterval > 0) credential.heartbeatInterval else 15)
                        putInt(PREF_SK5_NODE_ID, selectedNodeId)
                        putString(PREF_SK5_NODE_HOST, host)
                        // Exit info from the previous node is removed, so the listener cannot show
                        // an old IP for the new connection.
                        remove(PREF_SK5_EXIT_IP)
                        remove(PREF_SK5_EXIT_LOCATION)
                        remove(PREF_SK5_EXIT_STATUS)
                        putStringSet("PPP_AUTH_PROTOCOLS", setOf("MSCHAPv2"))
                        apply()
                    }
                    pendingExitIpInfoResponse = null
                    // An expiry from the credential response replaces the stored one only when it
                    // is non-blank.
                    if (credential.planExpireAt.isNotBlank()) {
                        prefs.edit().putString(PREF_CURRENT_EXPIRE_AT, credential.planExpireAt).apply()
                    }
                    // 检查VPN权限
                    val vpnIntent = VpnService.prepare(this@ConnectionActivity)
                    // VpnService.prepare returns null once the user has granted VPN permission;
                    // otherwise its intent must run and the service starts from the launcher
                    // callback.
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
                    // Failures are checked in order: busy device, real-name, failover-eligible,
                    // then anything else is shown as an error with a toast.
                    cancelFailoverWatch()
                    debugLog("connect coroutine failed: ${e.message}", e)
                    isSwitchingIp = false
                    isConnecting = false
                    resetConnectionUI()
                    // The text is normalized before matching, so plan messages with the SK5 prefix
                    // match the checks in formatAuthFailureText.
                    val errorMsg = normalizeAuthMessage(e.message ?: "连接账号获取失败")
                    // A busy device shows the fixed busy text and does not fail over, because
                    // another node would be refused for the same reason.
                    if (isDeviceBusyMessage(errorMsg)) {
                        binding.tvIpInfo.text = DEVICE_BUSY_MESSAGE // 设备占线提示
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
                        // Set back to true because the catch block cleared it, so the state again
                        // reads as an attempt in progress while tryAutoFailover picks the next
                        // node.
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
            // Covers only the synchronous part; errors inside the coroutine are handled by its own
            // catch.
            Toast.makeText(this, "连接异常: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun startVpnService() {
        // The host and port in the log come from vpnPrefs, i.e. what the service will read, not
        // the selected* fields.
        debugLog("startVpnService selectedNodeId=$selectedNodeId host=${vpnPrefs.getString("HOME_HOSTNAME", "")}:${vpnPrefs.getString("SSL_PORT", "")}")
        // The watchdog starts here rather than in connectVPN, so time spent on the permission
        // dialog does not count against the ten seconds.
        startFailoverWatch()
        val intent = Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_CONNECT
        }
        // From Android O on, startForegroundService is needed to start the service when the app
        // may not be in the foreground; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun isDeviceBusyMessage(message: String): Boolean {
        // Plain substring checks; any text containing "429", for example, counts as a busy device.
        return message.contains("占线") ||
            message.contains("90秒") ||
            message.contains("设备数") ||
            message.contains("可用设备") ||
            message.contains("429")
    }

    private fun isRealNameMessage(message: String): Boolean {
        // The "real" check ignores case, so any message containing those four letters in any case
        // counts as a real-name error.
        return message.contains("实名") ||
            message.contains("实名认证") ||
            message.contains("real", true)
    }

    private fun showRealNamePrompt() {
        // Skipped when a dialog is already open or the activity is ending; the flag clears on
        // dismiss, so a later failure can show it again.
        if (realNamePromptShowing || isFinishing || isDestroyed) return
        realNamePromptShowing = true
        AlertDialog.Builder(this)
            .setTitle("实名认证提示")
            .setMessage("政策原因需实名才可使用，您还未实名，请先完成实名认证。")
            .setPositiveButton("确定", null)
            .setOnDismissListener { realNamePromptShowing = false }
            .show()
    }

    private fun normalizeAuthMessage(message: String): String {
        // Removes the SK5 prefix from plan messages so the matching and the shown text use one
        // form.
        return message
            .replace("请先购买SK5套餐", "请先购买套餐")
            .replace("请购买SK5套餐", "请购买套餐")
    }

    private fun formatAuthFailureText(message: String): String {
        // Plan messages become one fixed "connect failed, buy a plan first" text.
        return if (message.contains("请先购买套餐") || message.contains("请购买套餐")) {
            "连接失败：请先购买套餐"
        } else {
            "\u7481\u3088\u7609\u6fb6\u8fab\u89e6\u951b?message"
        }
    }

    // Requests node credentials; the returned packet is AES-GCM encrypted with a key
    // wrapped to a freshly generated RSA public key.
    fun requestSk5Credential(): Sk5Credential {
        // Blocking network call that throws IllegalStateException for a blank token, a node id of
        // 0 or less, a response code other than 200 or a missing data or packet object.
        val token = prefs.getString("login_token", "").orEmpty()
        if (token.isBlank()) throw IllegalStateException("登录token为空")
        if (selectedNodeId <= 0) throw IllegalStateException("线路ID为空")
        // A new 2048-bit RSA pair per request; only the public key is sent, and the private key
        // never leaves this method.
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKeyPem = exportPublicKeyPem(keyPair.public.encoded)
        // The same id is sent as both client_id and client_device_id; client_mac is sent empty.
        val clientId = getOrCreateSk5ClientId()
        val body = listOf(
            "token" to token,
            "node_id" to selectedNodeId.toString(),
            "client_id" to clientId,
            "client_mac" to "",
            "client_device_id" to clientId,
            "client_platform" to "android",
            "client_app_version" to AppConfig.APP_VERSION,
            "client_os_version" to "Android ${Build.VERSION.RELEASE}",
            "client_public_key" to publicKeyPem
        ).joinToString("&") { "${URLEncoder.encode(it.first, "UTF-8")}=${URLEncoder.encode(it.second, "UTF-8")}" }
        val connection = (URL(AppConfig.SK5_SERVER_API_URL).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 12000
            readTimeout = 12000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            setRequestProperty("Accept", "application/json")
        }
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        // Status 400 and above reads the error stream, so the server's JSON message can still be
        // parsed and thrown as the error text.
        val responseText = if (connection.responseCode >= 400) {
            connection.errorStream
        } else {
            connection.inputStream
        }?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        val root = Gson().fromJson(responseText, JsonObject::class.java)
        // The thrown message becomes the text that connectVPN's catch block classifies for busy,
        // real-name or failover handling.
        if ((root.get("code")?.asInt ?: 0) != 200) {
            throw IllegalStateException(root.get("message")?.asString ?: "连接账号获取失败")
        }
        val data = root.getAsJsonObject("data") ?: throw IllegalStateException("连接账号返回格式错误")
        val packet = data.getAsJsonObject("packet") ?: throw IllegalStateException("连接数据为空")
        val encryptedKey = Base64.decode(packet.get("encrypted_key").asString, Base64.DEFAULT)
        val nonce = Base64.decode(packet.get("nonce").asString, Base64.DEFAULT)
        val tag = Base64.decode(packet.get("tag").asString, Base64.DEFAULT)
        val ciphertext = Base64.decode(packet.get("ciphertext").asString, Base64.DEFAULT)
        // The RSA private key with OAEP SHA-1 padding unwraps the AES key that encrypts the
        // payload.
        val rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding").apply {
            init(Cipher.DECRYPT_MODE, keyPair.private)
        }
        val aesKey = rsa.doFinal(encryptedKey)
        // Java's AES/GCM decryption expects the tag appended to the ciphertext; the 128-bit tag
        // length must match what the server used.
        val aesInput = ciphertext + tag
        val aes = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, nonce))
        }
        val plain = aes.doFinal(aesInput).toString(Charsets.UTF_8)
        val payload = Gson().fromJson(plain, JsonObject::class.java)
        val node = payload.getAsJsonObject("node") ?: throw IllegalStateException("线路数据为空")
        val userPlan = payload.get("user_plan")?.takeIf { it.isJsonObject }?.asJsonObject
        // The expiry from user_plan in the decrypted payload is preferred over
        // data.plan_expire_at; both default to "".
        val expireAt = userPlan?.get("expire_at")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val planExpireAt = data.get("plan_expire_at")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        // Session and heartbeat values are read from the decrypted payload first and from the
        // outer data object second.
        val sessionId = payload.get("session_id")?.asString
            ?: data.get("session_id")?.asString
            ?: ""
        // Host and port fall back to the selected area, and the port finally to SK5_PORT, when the
        // decrypted node lacks them.
        return Sk5Credential(
            sessionId,
            clientId,
            node.get("host")?.asString ?: selectedAreaAddress.orEmpty(),
            node.get("port")?.asInt ?: selectedAreaPort?.toIntOrNull() ?: SK5_PORT,
            node.get("username")?.asString.orEmpty(),
            node.get("password")?.asString.orEmpty(),
            payload.get("heartbeat_interval")?.asInt ?: data.get("heartbeat_interval")?.asInt ?: 15,
            if (expireAt.isNotBlank()) expireAt else planExpireAt
        )
    }

    private fun getOrCreateSk5ClientId(): String {
        // Created once as a 32-character hex UUID without dashes and stored, so later calls return
        // the same "android-" id.
        var installId = prefs.getString(PREF_SK5_INSTALL_ID, "").orEmpty()
        if (installId.isBlank()) {
            installId = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString(PREF_SK5_INSTALL_ID, installId).apply()
        }
        return "android-$installId"
    }

    private fun exportPublicKeyPem(encoded: ByteArray): String {
        // The encoded key is the standard X.509 SubjectPublicKeyInfo form, matching the PUBLIC KEY
        // header; it is split into 64-character lines as PEM expects.
        val base64 = Base64.encodeToString(encoded, Base64.NO_WRAP)
        val sb = StringBuilder()
        sb.append("-----BEGIN PUBLIC KEY-----\n")
        base64.chunked(64).forEach { sb.append(it).append('\n') }
        sb.append("-----END PUBLIC KEY-----\n")
        return sb.toString()
    }

    private fun updateConnectionUI() {
        binding.logoImage.clearAnimation()
        // While connected the area picker is disabled and dimmed, so the selection cannot change
        // under a live tunnel; the main button becomes the switch button.
        if (isConnected) {
            binding.btnConnect.text = "换IP"
            binding.btnConnect.setBackgroundResource(R.drawable.bg_connected_button_new)
            binding.tvConnectionStatus.text = "已连接"
            binding.tvConnectionStatus.setTextColor(getColor(R.color.connected))
            binding.statusDot.setBackgroundResource(R.drawable.bg_status_dot_connected)
            binding.layoutSelectArea.isClickable = false
            binding.layoutSelectArea.isEnabled = false
            binding.tvSelectedArea.setTextColor(getColor(R.color.disconnected))
        } else {
            resetConnectionUI()
        }
    }

    /**
     * Restores the idle look, including the IP hint text and an enabled area picker; internal, so
     * other code in this module can call it.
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

    /**
     * Cancels any earlier lookup, then shows a stored response if there is one or fetches on IO. A
     * response counts only if it is non-blank, has an IP and passes isSuccessfulIpInfoResponse; it
     * is then saved to prefs and shown.
     */
    private fun fetchIpInfo() {
        debugLog("fetchIpInfo start beforeIp=${ipBeforeConnect}")
        binding.tvIpInfo.text = "正在查询归属..."
        binding.tvIpInfo.visibility = View.VISIBLE
        exitIpInfoJob?.cancel()
        exitIpInfoJob = scope.launch {
            try {
                // A response captured earlier is shown instead of querying again
                val pending = pendingExitIpInfoResponse
                // The stored response is used once and cleared, so the next lookup queries the
                // server again.
                if (pending != null) {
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
                val exitInfoAvailable = response != null &&
                    response.isNotBlank() &&
                    currentIp != null &&
                    isSuccessfulIpInfoResponse(response)
                val failureMessage = exitInfoResult.exceptionOrNull()?.message
                val debugText = response?.take(MAX_DEBUG_TEXT_LENGTH)
                debugLog(
                    "fetchIpInfo currentIp=$currentIp ok=$exitInfoAvailable error=${failureMessage.orEmpty()} response=${debugText.orEmpty()}"
                )
                // A failed or empty lookup reaches the failure display, and nothing is written to
                // the exit-info keys.
                if (!exitInfoAvailable) {
                    withContext(Dispatchers.Main) {
                        showExitInfoFailure(exitInfoResult)
                    }
                    return@launch
                }

                // Non-null here because exitInfoAvailable requires response != null; saving also
                // fires the listener for the exit-info keys.
                rememberExitInfoFromResponse(response!!)

                withContext(Dispatchers.Main) {
                    showExitInfo(response)
                }
            } catch (e: Exception) {
                // Exceptions outside fetchExitInfoResult's own result, such as in parsing or
                // display, are logged and shown through the lookup-failure path.
                debugLog("fetchIpInfo failed: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showExitLookupFailure(e)
                }
            }
        }
    }

    private fun showWaitingForHeartbeatExitInfo() {
        // The waiting text appears only when no IP and no "missing" status have been stored yet.
        if (showHeartbeatExitInfoIfAvailable()) return

        binding.tvIpInfo.text = "已连接，正在等待归属更新..."
        binding.tvIpInfo.setTextColor(getColor(R.color.primary))
        binding.tvIpInfo.visibility = View.VISIBLE
        debugLog("waiting heartbeat exit info")
    }

    /**
     * Returns true when it drew something: a stored IP with an optional location, or a "missing"
     * status notice; otherwise it returns false and leaves the text alone.
     */
    private fun showHeartbeatExitInfoIfAvailable(): Boolean {
        val ip = vpnPrefs.getString(PREF_SK5_EXIT_IP, "")?.trim().orEmpty()
        if (ip.isEmpty()) {
            val status = vpnPrefs.getString(PREF_SK5_EXIT_STATUS, "")?.trim().orEmpty()
            // "missing" is written by rememberExitInfoFromResponse when no IP could be parsed, and
            // is shown as a neutral notice rather than an error.
            if (status == "missing") {
                binding.tvIpInfo.text = "已连接，后端未返回归属，不影响换IP"
                binding.tvIpInfo.setTextColor(getColor(R.color.primary))
                binding.tvIpInfo.visibility = View.VISIBLE
                debugLog("heartbeat exit info missing")
                return true
            }
            return false
        }

        val location = vpnPrefs.getString(PREF_SK5_EXIT_LOCATION, "")?.trim().orEmpty()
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

    internal fun displayExitLookupUnavailable(reason: String?) {
        // Reports that the lookup failed while stating that switching still works; the reason goes
        // only to the log.
        binding.tvIpInfo.text = "已连接，归属查询失败，不影响换IP功能"
        binding.tvIpInfo.setTextColor(getColor(R.color.primary))
        binding.tvIpInfo.visibility = View.VISIBLE
        debugLog("exit ip lookup unavailable: ${reason.orEmpty()}")
    }

    fun switchAfterExitLookupFailure(reason: String?) {
        // Runs only for a settled live connection with a known node; during a connect, cancel or
        // while disconnected it does nothing.
        if (!isConnected || isConnecting || isCancelling || currentConnectedNodeId <= 0) return
        val nextArea = pickSwitchArea()
        if (nextArea == null) {
            debugLog("exit lookup failover no next reason=${reason ?: ""}")
            return
        }
        val nextNodeId = pickNodeIdForArea(nextArea, currentConnectedNodeId)
        // A result equal to the current node, or 0, means there is nothing new to switch to, so
        // the connection is left as it is.
        if (nextNodeId <= 0 || nextNodeId == currentConnectedNodeId) {
            debugLog("exit lookup failover no usable node current=$currentConnectedNodeId actual=$nextNodeId reason=${reason ?: ""}")
            return
        }
        debugLog("exit lookup failed, switching current=$currentConnectedNodeId next=$nextNodeId reason=${reason ?: ""}")
        binding.tvIpInfo.text = "归属查询失败，正在自动切换线路..."
        // Same sequence as switchIp, but the failover chain is not reset.
        applySelectedArea(nextArea, selectedNationwideRandom, forcedNodeId = nextNodeId)
        areaPreparedForNextConnect = true
        userDisconnected = false
        isSwitchingIp = true
        isConnecting = false
        isConnected = false
        val stopIntent = Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_DISCONNECT
        }
        startService(stopIntent)
        connectVPN()
    }

    fun requestIpInfoResponse(): String {
        // Blocking; the timestamp parameter and no-cache headers keep intermediate caches from
        // returning an earlier IP.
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

    fun requestExitIpInfoResponse(): String {
        // Uses the node id saved at connect time, falling back to selectedNodeId; throws when
        // neither is above 0.
        val nodeId = vpnPrefs.getInt(PREF_SK5_NODE_ID, selectedNodeId).takeIf { it > 0 }
            ?: throw IllegalStateException("线路ID为空")
        // The separator depends on whether the base URL already has a query, e.g. a base with "?"
        // gets "&node_id=12&_t=...".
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
        val hostname = vpnPrefs.getString("HOME_HOSTNAME", "")
            ?.takeIf { it.isNotBlank() }
            ?: selectedAreaAddress.orEmpty()
        if (hostname.isBlank()) throw IllegalStateException("线路地址为空")
        // Numeric IPv4 hosts are used as given; other hosts are resolved with a blocking DNS
        // lookup, which throws if the name cannot be resolved.
        val nodeIp = if (isIpv4(hostname)) {
            hostname
        } else {
            InetAddress.getByName(hostname).hostAddress.orEmpty()
        }
        if (nodeIp.isBlank()) throw IllegalStateException("线路IP解析失败")
        debugLog("connected node ip lookup host=$hostname ip=$nodeIp")
        return requestIpInfoResponseForIp(nodeIp)
    }

    private fun requestIpInfoResponseForIp(ip: String): String {
        val separator = if (AppConfig.IP_INFO_API_URL.contains("?")) "&" else "?"
        // The IP is URL-encoded, and a timestamp is added as a cache buster as in the other
        // lookups.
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

    /**
     * JSON objects are read from "ip", then data.ip, then by regex; text starting with "[" fails
     * to parse as an object and falls back to the regex, as does any other parse error.
     */
    fun extractIpFromResponse(response: String): String? {
        val raw = response.trim()
        if (raw.isEmpty()) return null
        val ipRegex = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
        return try {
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
        // A leading byte-order mark is removed first. Plain text counts as success; JSON counts
        // only with no code or code 200, and malformed JSON or a non-numeric code counts as
        // failure.
        if (!text.startsWith("{")) return true
        return runCatching {
            val json = Gson().fromJson(text, JsonObject::class.java)
            val code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asInt
            code == null || code == 200
        }.getOrDefault(false)
    }

    fun parseAndDisplayIpInfo(rawIp: String) {
        try {
            val cleanIp = rawIp.trim().removePrefix("\uFEFF").removePrefix("IP:").trim()
            if (cleanIp.isEmpty()) {
                binding.tvIpInfo.text = "IP信息为空"
                binding.tvIpInfo.visibility = View.VISIBLE
                return
            }

            var ipText = extractIpv4(cleanIp)
            var locationText = extractLocationText(cleanIp)
            // Plain text uses the regex results; JSON prefers named keys at the top level, then in
            // data, and keeps the regex results when neither has them.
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
                ipText = jsonString(json, "ip", "query", "client_ip", "real_ip", "") ?: data?.let { jsonString(it, "ip", "query", "client_ip", "real_ip", "") } ?: ipText
                locationText = jsonString(json, "location", "addr", "address", "region", "isp") ?: data?.let { jsonString(it, "location", "addr", "address", "region", "isp") } ?: locationText
                val country = jsonString(json, "country") ?: data?.let { jsonString(it, "country") } ?: ""
                val province = jsonString(json, "province") ?: data?.let { jsonString(it, "province") } ?: ""
                val city = jsonString(json, "city") ?: data?.let { jsonString(it, "city") } ?: ""
                if (ipText.isNotEmpty()) {
                    if (locationText.isEmpty()) {
                        // With no location key, country, province and city are joined with spaces,
                        // skipping empty ones.
                        locationText = listOf(country, province, city).filter { it.isNotEmpty() }.joinToString(" ")
                    }
                    "IP:$ipText" + if (locationText.isNotEmpty()) "  参考地址：$locationText" else ""
                } else {
                    "IP归属查询失败，不影响换IP功能"
                }
            }

            binding.tvIpInfo.text = display
            // Text starting with "IP:" is a real result and gets the primary color; the failure
            // text gets the dim color.
            binding.tvIpInfo.setTextColor(getColor(if (display.startsWith("IP:")) R.color.primary else R.color.disconnected))
            binding.tvIpInfo.visibility = View.VISIBLE
        } catch (e: Exception) {
            // Fall back to plain-text extraction from the untouched response
            val fallbackText = rawIp.trim()
            // On any exception the untouched input is searched for an IPv4 address and a quoted
            // location value.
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
        // The first dotted-quad in the text, or "" when there is none.
        val regex = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
        return regex.find(text)?.value.orEmpty()
    }

    private fun extractLocationText(text: String): String {
        // Finds only quoted string values of the five keys, ignoring case and taking the first
        // match; numeric or nested values are not found.
        val jsonKeyRegex = Regex("\"(?:location|addr|address|region|isp)\"\\s*:\\s*\"([^\"]+)\"", RegexOption.IGNORE_CASE)
        jsonKeyRegex.find(text)?.let { return it.groupValues.getOrNull(1).orEmpty().trim() }
        return ""
    }

    private fun rememberExitInfoFromResponse(rawIp: String) {
        // Parsed like parseAndDisplayIpInfo, but the results go into vpnPrefs instead of the view;
        // a JSON parse failure keeps the regex results.
        val cleanIp = rawIp.trim().removePrefix("\uFEFF").removePrefix("IP:").trim()
        var ipText = extractIpv4(cleanIp)
        var locationText = extractLocationText(cleanIp)
        runCatching {
            if (cleanIp.startsWith("{") || cleanIp.startsWith("[")) {
                val json = Gson().fromJson(cleanIp, JsonObject::class.java)
                val data = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                ipText = jsonString(json, "ip", "query", "client_ip", "real_ip") ?: data?.let { jsonString(it, "ip", "query", "client_ip", "real_ip") } ?: ipText
                locationText = jsonString(json, "location", "addr", "address", "region", "isp") ?: data?.let { jsonString(it, "location", "addr", "address", "region", "isp") } ?: locationText
            }
        }
        // All three keys are written together, and the listener then redraws the IP line from
        // them; an empty IP stores status "missing".
        vpnPrefs.edit {
            putString(PREF_SK5_EXIT_IP, ipText)
            putString(PREF_SK5_EXIT_LOCATION, locationText)
            putString(PREF_SK5_EXIT_STATUS, if (ipText.isNotBlank()) "ok" else "missing")
        }
        debugLog("exit info saved ip=$ipText location=$locationText")
    }

    private fun jsonString(json: JsonObject, vararg keys: String): String? {
        // Returns the first key whose value is a non-empty trimmed primitive; numbers come back as
        // text, while objects, arrays and JSON nulls are skipped.
        for (key in keys) {
            val element = json.get(key) ?: continue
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
        // The check covers an onCreate that ended before both were assigned, where unregistering
        // would throw.
        if (::vpnPrefs.isInitialized && ::connectionListener.isInitialized) {
            vpnPrefs.unregisterOnSharedPreferenceChangeListener(connectionListener)
        }
        // Cancelling the scope stops any running connect, lookup or failover coroutine, so none of
        // them touches views after destruction.
        scope.cancel()
    }
}

/**
 * Port used when a node entry, a merged area or the credential response has no port.
 */
private const val SK5_PORT = 9125
