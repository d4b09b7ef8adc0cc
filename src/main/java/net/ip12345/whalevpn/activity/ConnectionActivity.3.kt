package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import net.ip12345.whalevpn.preference.OscPrefKey
import net.ip12345.whalevpn.preference.accessor.getBooleanPrefValue
import net.ip12345.whalevpn.preference.accessor.getIntPrefValue
import net.ip12345.whalevpn.service.ACTION_VPN_DISCONNECT
import net.ip12345.whalevpn.service.Sk5VpnService

class ConnectionActivity : AppCompatActivity() {

    companion object

    private lateinit var binding: ActivityConnectionBinding
    private lateinit var prefs: SharedPreferences
    private lateinit var vpnPrefs: SharedPreferences

    private var isConnected = false
    private var isConnecting = false
    private var isCancelling = false
    private var selectedNodeId = 0
    private var selectedAreaName: String? = null
    private var selectedAreaAddress: String? = null
    private var selectedAreaCityName: String? = null  // 城市名
    private var selectedType = ""      // 当前分类
    private var selectedNationwideRandom = true
    private var currentConnectedNodeId = 0            // 当前已连接的节点 ID
    private var currentConnectedCityName = ""         // 当前连接的地区名
    private var cachedAreas: com.google.gson.JsonArray? = null  // 缓存的地区列表
    private var isLoadingAreas = false
    private var isSwitchingIp = false

    // 用户主动断开后置 true
    private var userDisconnected = false
    private var areaPreparedForNextConnect = false


    private lateinit var areaSelectionLauncher: ActivityResultLauncher<Intent>

    private fun disconnectAndOpenAccountList() {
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
     * This only finishes this activity.
     */
    private fun openAccountList() { finish() }

    private fun openCustomerService() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.CUSTOMER_SERVICE_URL))
        // If no app can open the URL, a toast is shown instead of throwing.
        runCatching { startActivity(intent) }
            .onFailure { Toast.makeText(this, "无法打开客服页面", Toast.LENGTH_SHORT).show() }
    }

    private fun setupUI() {
        binding.btnLogout.setOnClickListener {
            returnToAccountList()
        }

        binding.btnCustomerService.setOnClickListener { openCustomerService() }

        binding.layoutRenewal.contentDescription = "购买续费"
        (binding.layoutRenewal.getChildAt(1) as? TextView)?.text = "购买续费"

        // 选择地区按钮 - 使用已缓存的地区列表
        binding.layoutSelectArea.setOnClickListener {
            // A local copy lets the mutable property be null-checked once.
            val cachedList = cachedAreas
            if (cachedList != null) {
                // getString may return null, so it falls back to an empty user.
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
            // Clicks during a connect attempt are ignored, so a second attempt cannot start on top
            // of the first.
            if (isConnecting) return@setOnClickListener
            resetDebugLog(if (isConnected) "switch_click" else "connect_click")
            debugLog("button click isConnected=$isConnected selectedNodeId=$selectedNodeId selectedName=$selectedAreaName selectedCity=$selectedAreaCityName nationwide=$selectedNationwideRandom")
            // Once connected, the main button switches IP rather than reconnecting.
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
                // An empty or non-numeric entry falls back to 3, and the result is kept within
                // 1..10. For example, "25" is stored as 10. The field is rewritten so it shows the
                // stored value.
                val value = binding.etReconnectCount.text.toString().toIntOrNull() ?: 3
                val clampedValue = value.coerceIn(1, 10)
                vpnPrefs.edit().putInt("RECONNECTION_COUNT", clampedValue).apply()
                binding.etReconnectCount.setText(clampedValue.toString())
            }
        }
        binding.etReconnectSeconds.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // An empty or non-numeric entry falls back to 10, and the result is kept within
                // 3..60. For example, "1" is stored as 3 and "abc" as 10.
                val value = binding.etReconnectSeconds.text.toString().toIntOrNull() ?: 10
                val clampedValue = value.coerceIn(3, 60)
                vpnPrefs.edit().putInt("RECONNECTION_INTERVAL", clampedValue).apply()
                binding.etReconnectSeconds.setText(clampedValue.toString())
            }
        }
    }

    private fun cancelConnect() {
        // The failover watch is stopped before the flags are reset.
        cancelFailoverWatch()
        
        userDisconnected = true
        isConnecting = false
        isCancelling = false
        isConnected = false
        isSwitchingIp = false
        // With the connected node and city cleared, the next press starts a fresh connection
        // rather than a switch.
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

        // The UI is reset before the service is told to disconnect. Nothing here waits for the
        // service to confirm.
        startService(Intent(this, Sk5VpnService::class.java).apply {
            action = ACTION_VPN_DISCONNECT
        })
        Toast.makeText(this, "已断开连接", Toast.LENGTH_SHORT).show()
    }

    // 从节点数据的 data.plan 中更新套餐到期时间和设备数
    private fun updatePlanExpireFromNodes(json: com.google.gson.JsonObject) {
        // If data or plan is missing or is not an object, nothing is stored.
        val plan = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.get("plan")
            ?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return
        val expireAt = plan.get("expire_at")?.takeUnless { it.isJsonNull }?.asString
        // A blank or absent expiry leaves both stored values untouched.
        if (expireAt.isNullOrBlank()) return
        // A missing device_count keeps the stored count instead of overwriting it with 0.
        val deviceCount = plan.get("device_count")?.takeUnless { it.isJsonNull }?.asInt
            ?: prefs.getInt("current_device_count", 0)
        prefs.edit()
            .putString("current_expire_at", expireAt)
            .putInt("current_device_count", deviceCount)
            .apply()
    }

}
