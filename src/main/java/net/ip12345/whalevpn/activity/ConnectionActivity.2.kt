package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import net.ip12345.whalevpn.preference.accessor.resetReconnectionLife

class ConnectionActivity : AppCompatActivity() {
    /**
     * With SupervisorJob, one failing coroutine does not cancel the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var vpnPrefs: SharedPreferences
    private lateinit var connectionListener: SharedPreferences.OnSharedPreferenceChangeListener

    lateinit var binding: ActivityConnectionBinding
    lateinit var prefs: SharedPreferences

    lateinit var areaSelectionLauncher: ActivityResultLauncher<Intent>
    private lateinit var vpnPreparationLauncher: ActivityResultLauncher<Intent>
    private lateinit var purchaseLauncher: ActivityResultLauncher<Intent>

    var isConnecting = false
    var isConnected = false
    private var isCancelling = false
    private var isSwitchingIp = false


    var selectedAreaName: String? = null
    var selectedAreaAddress: String? = null
    private var selectedAreaCityName: String? = null
    var selectedNationwideRandom: Boolean = true
    var selectedType: String = ""
    private var selectedNodeId: Int = 0
    private var currentConnectedNodeId: Int = 0
    private var currentConnectedCityName: String = ""
    private var selectedAreaPort: String? = null
    private var userDisconnected: Boolean = false
    private val attemptedNodeIds = LinkedHashSet<Int>()


    companion object {
        /** 当前账号到期时间 key */
        private const val PREF_CURRENT_EXPIRE_AT = "current_expire_at"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.versionText.text = "版本号：2026.1.193"

        prefs = getSharedPreferences("login_prefs", MODE_PRIVATE)
        vpnPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        connectionListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "ROOT_STATE" -> {
                    val state = vpnPrefs.getBoolean("ROOT_STATE", false)
                    debugLog("pref ROOT_STATE=$state isConnecting=$isConnecting selectedNodeId=$selectedNodeId")
                    // All flag and view changes from the listener run on the UI thread.
                    runOnUiThread {
                        if (state) {
                            isConnecting = false
                            isConnected = true
                            isCancelling = false
                            isSwitchingIp = false
                            userDisconnected = false
                            // The connected node is whatever was selected when success arrives,
                            // not when the connect began.
                            currentConnectedNodeId = selectedNodeId
                            currentConnectedCityName = selectedAreaCityName ?: ""
                            rememberRandomNode(currentConnectedNodeId)
                            cancelFailoverWatch()
                            // Clearing the tried nodes lets the next failover start over from
                            // every node.
                            attemptedNodeIds.clear()
                            updateConnectionUI()
                            fetchIpInfo()
                            // 连接成功后重置重连状态
                            resetReconnectionLife(vpnPrefs)
                        } else {
                            // Snapshot the flags before they are reset. The branches below pick
                            // the message from the earlier state, checked in this order: error
                            // text, cancel, user disconnect, IP switch, connecting, connected.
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
                            // A non-empty error message takes precedence over every other
                            // disconnect reason below.
                            val errorMessage = vpnPrefs.getString("ERROR_MESSAGE", "") ?: ""
                            if (errorMessage.isNotEmpty()) {
                                binding.tvIpInfo.text = errorMessage
                                binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
                                isSwitchingIp = false
                            if (isRealNameMessage(errorMessage)) {
                                cancelFailoverWatch()
                                showRealNamePrompt()
                            } else if (wasConnecting && shouldFailoverForMessage(errorMessage)) {
                                isSwitchingIp = wasSwitchingIp
                                tryAutoFailover(errorMessage)
                            } else {
                                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
                                }
                            } else if (wasCancelling) {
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
                                Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show()
                            } else if (wasConnected) {
                                Toast.makeText(this, "VPN 已断开", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                "ERROR_MESSAGE" -> {
                    val msg = vpnPrefs.getString("ERROR_MESSAGE", "") ?: ""
                    if (msg.isNotEmpty()) {
                        debugLog("pref ERROR_MESSAGE=$msg")
                        runOnUiThread {
                            binding.tvIpInfo.text = msg
                            binding.tvIpInfo.setTextColor(getColor(android.R.color.holo_red_dark))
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
                                // Any other error ends the attempt, with the error text left on
                                // screen.
                                isConnecting = false
                            }
                        }
                    }
                }
	                "sk5_exit_ip", "sk5_exit_location", "sk5_exit_status" -> {
	                    // Any change to the exit ip, location or status refreshes the exit info
	                    // display.
	                    runOnUiThread { showHeartbeatExitInfoIfAvailable() }
	                }
	            }
	        }
        vpnPrefs.registerOnSharedPreferenceChangeListener(connectionListener)

        val intentType = intent.getStringExtra("extra_type")
        // The intent type wins over the stored type, and "3" is used when neither exists.
        selectedType = intentType ?: prefs.getString("type", "3") ?: "3"

        val account = intent.getStringExtra("extra_account")
        val password = intent.getStringExtra("extra_password")
        val intentExpireAt = intent.getStringExtra("extra_expire_at")
        // Credentials are stored only when both are present. Expiry is written only when it is
        // non-empty, so an earlier stored expiry survives a missing extra.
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
                val areaAddress = result.data?.getStringExtra("result_area_address")
                val areaName = result.data?.getStringExtra("result_area_name")
                val areaPort = result.data?.getStringExtra("result_area_port")
                // 0 means no specific node, and with nationwide random and no city it selects
                // random mode.
                val areaNodeId = result.data?.getIntExtra("result_area_node_id", 0) ?: 0
                // When the extra is missing, the default keeps the current type. For example,
                // selectedType "1" gives 2, which maps back to "1", and "3" gives 1, which maps
                // back to "3".
                val areaIpType = result.data?.getIntExtra("result_area_ip_type",
                    if (selectedType == "1") 2 else 1) ?: 1
                val areaCityName = result.data?.getStringExtra("result_area_city_name")
                val areaNationwideRandom = result.data?.getBooleanExtra("result_area_nationwide_random", false) ?: false
                // A result needs a name plus either an address or the nationwide flag; otherwise
                // the current selection stays as it is.
                if ((areaAddress != null || areaNationwideRandom) && areaName != null) {
                    // 仅在没有节点 ID 且没有城市时才按全国随机处理
                    val effectiveNationwideRandom = areaNationwideRandom && areaNodeId <= 0 &&
                        areaCityName.isNullOrBlank()
                    selectedAreaAddress = areaAddress
                    selectedAreaPort = areaPort
                    selectedAreaName = transformAreaName(areaName)
                    // Nationwide random has no city, so any returned city name is dropped.
                    selectedAreaCityName = if (effectiveNationwideRandom) "" else areaCityName
                    selectedNationwideRandom = effectiveNationwideRandom
                    selectedNodeId = areaNodeId
                    // Only ip type 2 maps to "1"; every other value maps to "3".
                    selectedType = if (areaIpType == 2) "1" else "3"

                    // Cached areas are rebuilt for the new type before that type is persisted.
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
            // Both RESULT_OK and the purchase_success extra are required; a missing extra counts
            // as failure.
            if (result.resultCode == RESULT_OK && success) {
                scope.launch { handlePurchaseSuccess() }
            }
        }

        setupUI()
        preloadAreas()
    }


    private fun getStepText(step: Int): String {
        // An out-of-range step gives an empty string instead of throwing.
        return if (step in STEP_TEXTS.indices) STEP_TEXTS[step] else ""
    }


    private fun returnToAccountList() {
        // The confirmation dialog appears only while connected, because leaving then disconnects.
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

}
