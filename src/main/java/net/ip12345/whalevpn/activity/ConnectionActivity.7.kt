package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import net.ip12345.whalevpn.service.ACTION_VPN_DISCONNECT
import net.ip12345.whalevpn.service.Sk5VpnService

class ConnectionActivity : AppCompatActivity() {
    lateinit var binding: ActivityConnectionBinding
    lateinit var prefs: SharedPreferences
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and the Main dispatcher
     * keeps flag and view access on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    var isConnected = false
    var isConnecting = false
    private var failoverJob: Job? = null
    var selectedAreaAddress: String? = null
    private var selectedAreaPort: String? = null
    var selectedAreaName: String? = null
    private var selectedAreaCityName: String? = null
    var selectedType: String = ""
    private var selectedNodeId: Int = 0
    var selectedNationwideRandom: Boolean = true
    private val attemptedNodeIds = mutableSetOf<Int>()
    private var isSwitchingIp = false
    private var areaPreparedForNextConnect = false
    private var rawNodesJson: JsonObject? = null
    private val recentRandomNodeIds = ArrayDeque<Int>()

    private fun pickNodeIdForArea(area: JsonObject, excludeNodeId: Int): Int {
        // forced_node_id wins over node_id, and zero or negative values count as absent, giving 0.
        val resolvedNodeId = area.get("forced_node_id")?.asInt?.takeIf { it > 0 }
            ?: area.get("node_id")?.asInt?.takeIf { it > 0 }
            ?: 0
        // Returns 0 instead of the excluded id, and an exclude of 0 or less turns the check off.
        return if (excludeNodeId > 0 && resolvedNodeId == excludeNodeId) 0 else resolvedNodeId
    }

    private fun rawNodeById(nodeId: Int): JsonObject? {
        if (nodeId <= 0) return null
        val json = rawNodesJson ?: return null
        val array = sk5NodesFrom(json)
        for (i in 0 until array.size()) {
            val node = array.get(i).asJsonObject
            // A node with no id reads as 0, which never matches because nodeId is positive here.
            if ((node.get("id")?.asInt ?: 0) == nodeId) return node
        }
        return null
    }

    private fun nodeDebugLabel(nodeId: Int): String {
        val node = rawNodeById(nodeId) ?: return "$nodeId:missing"
        return nodeDebugLabelFromNode(node)
    }

    private fun nodeDebugLabelFromNode(node: JsonObject): String {
        val id = node.get("id")?.asInt ?: 0
        val ipType = node.get("ip_type")?.asInt ?: 0
        val city = node.get("city_name")?.asString ?: ""
        val host = node.get("host")?.asString ?: ""
        val port = node.get("port")?.asInt ?: 0
        // For example, id 42, ip_type 2 and port 1080 give "42:t2:<city>:<host>:1080".
        return "$id:t$ipType:$city:$host:$port"
    }

    private fun applySelectedArea(area: JsonObject, keepNationwideRandom: Boolean = false, forcedNodeId: Int = 0) {
        selectedAreaAddress = area.get("address")?.asString
        selectedAreaPort = area.get("port")?.asInt?.toString()
        selectedAreaName = transformAreaName(area.get("name")?.asString ?: "")
        selectedAreaCityName = if (keepNationwideRandom) "" else area.get("city_name")?.asString
        selectedNodeId = if (forcedNodeId > 0) {
            forcedNodeId
        } else {
            area.get("forced_node_id")?.asInt?.takeIf { it > 0 }
                ?: area.get("node_id")?.asInt
                ?: 0
        }

        // The node's host and port override the area's values. A missing node port falls back to
        // the area port, and a result of 0 leaves selectedAreaPort null.
        rawNodeById(selectedNodeId)?.let { node ->
            selectedAreaAddress = node.get("host")?.asString ?: selectedAreaAddress
            val nodePort = node.get("port")?.asInt ?: selectedAreaPort?.toIntOrNull() ?: 0
            selectedAreaPort = nodePort.takeIf { it > 0 }?.toString()
            if (!keepNationwideRandom) {
                selectedAreaCityName = node.get("city_name")?.asString?.takeIf { it.isNotBlank() } ?: selectedAreaCityName
            }
        }

        // Without ip_type the current type carries over: "1" stays "1", and anything else becomes
        // "3".
        val areaIpType = area.get("ip_type")?.asInt ?: if (selectedType == "1") 2 else 1
        // In random mode the type is kept and the city stays blank.
        if (!keepNationwideRandom) {
            selectedType = if (areaIpType == 2) "1" else "3"
        }
        selectedNationwideRandom = keepNationwideRandom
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
        if (nodeId <= 0) return
        // Removing the id first moves a repeat to the front instead of duplicating it, so [3,7,9]
        // plus 7 gives [7,3,9].
        recentRandomNodeIds.remove(nodeId)
        recentRandomNodeIds.addFirst(nodeId)
        // Keep only the five most recent random picks
        while (recentRandomNodeIds.size > 5) {
            recentRandomNodeIds.removeLast()
        }
        debugLog("recentRandom=${recentRandomNodeIds.joinToString(",")}")
    }

    private fun shouldFailoverForMessage(message: String): Boolean {
        if (message.isBlank()) return false
        // Real-name, device-busy, plan and expiry messages never trigger a failover.
        if (isRealNameMessage(message) || isDeviceBusyMessage(message)) return false
        val lower = message.lowercase()
        if (message.contains("套餐") || message.contains("到期") || lower.contains("expire")) return false
        return true
    }

    private fun cancelFailoverWatch() {
        failoverJob?.cancel()
        failoverJob = null
    }

    private fun startFailoverWatch() {
        // Cancelling first means only one timer runs at a time.
        cancelFailoverWatch()
        // Switch lines if the connection is still pending after 10 seconds
        failoverJob = scope.launch {
            delay(10_000)
            // Failover is skipped if the connection finished or was abandoned during the wait.
            if (isConnecting && !isConnected) {
                tryAutoFailover("连接超时")
            }
        }
    }

    private fun tryAutoFailover(reason: String) {
        debugLog("tryAutoFailover reason=$reason selectedNodeId=$selectedNodeId attempted=${attemptedNodeIds.joinToString(",")}")
        // The node that just failed joins the exclusion set before the next pick.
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
        val nextNodeId = pickNodeIdForArea(next, 0)
        debugLog("tryAutoFailover next=${next.get("name")?.asString} actualNodeId=$nextNodeId")
        binding.tvIpInfo.text = "线路连接失败，正在切换线路..."
        binding.tvIpInfo.setTextColor(getColor(net.ip12345.whalevpn.R.color.disconnected))
        // This is set before the disconnect request and cleared on the no-line path above.
        isSwitchingIp = true
        startService(Intent(this, Sk5VpnService::class.java).setAction(ACTION_VPN_DISCONNECT))
        applySelectedArea(next, selectedNationwideRandom, nextNodeId)
        areaPreparedForNextConnect = true
        isConnecting = false
        isConnected = false
        connectVPN()
    }

    private fun pickFailoverArea(): JsonObject? {
        val observed = attemptedNodeIds
        return pickAreaForCurrentSelection(
            reason = "failover",
            excludeNodeIds = observed,
            cityOverride = selectedAreaCityName.orEmpty(),
        )
    }

}
