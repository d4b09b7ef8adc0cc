package net.ip12345.whalevpn.activity

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.collections.ArrayDeque
import net.ip12345.whalevpn.service.ACTION_VPN_DISCONNECT
import net.ip12345.whalevpn.service.Sk5VpnService

class ConnectionActivity : AppCompatActivity() {
    
    // 数据
    private var selectedType: String = ""
    private var selectedAreaCityName: String? = null
    private var selectedNodeId: Int = 0
    private var selectedNationwideRandom: Boolean = true
    private var currentConnectedNodeId: Int = 0
    private var currentConnectedCityName: String = ""
    private val attemptedNodeIds = mutableSetOf<Int>()
    private var rawNodesJson: JsonObject? = null
    private val randomQueues = linkedMapOf<String, MutableList<JsonObject>>()
    private val recentRandomNodeIds = ArrayDeque<Int>()
    private var userDisconnected: Boolean = false
    
    // 连接状态标志
    private var isConnecting: Boolean = false
    private var isConnected: Boolean = false
    private var isSwitchingIp: Boolean = false
    private var areaPreparedForNextConnect: Boolean = false
    
    /**
     * Returns at once while a connect is in flight, so a second switch cannot start before the
     * first has settled.
     */
    private fun switchIp() {
        if (isConnecting) return
        debugLog("switchIp currentConnectedNodeId=$currentConnectedNodeId currentCity=$currentConnectedCityName")
        // Seeded with only the node being left, so the retry set starts fresh for the new switch.
        attemptedNodeIds.clear()
        if (currentConnectedNodeId > 0) attemptedNodeIds.add(currentConnectedNodeId)
        val nextArea = pickSwitchArea()
        if (nextArea == null) {
            // Cleared here because no switch will follow; otherwise the flag would stay set with
            // nothing in progress.
            isSwitchingIp = false
            Toast.makeText(this, "当前条件下没有可切换线路", Toast.LENGTH_SHORT).show()
            return
        }
        val actualNodeId = pickNodeIdForArea(nextArea, currentConnectedNodeId)
        debugLog("switchIp next=${nextArea["name"]?.asString} node=${nextArea["node_id"]?.asInt} actualNodeId=$actualNodeId")
        // The new area is applied before the disconnect and reconnect, so the connect step sees
        // the new node, not the old one.
        applySelectedArea(nextArea, selectedNationwideRandom, forcedNodeId = actualNodeId)
        areaPreparedForNextConnect = true
        userDisconnected = false
        isSwitchingIp = true
        // Both flags are reset before connectVPN, because the next attempt must start from a
        // disconnected state.
        isConnecting = false
        isConnected = false
        val disconnectIntent = Intent(this, Sk5VpnService::class.java).setAction(ACTION_VPN_DISCONNECT)
        startService(disconnectIntent)
        connectVPN()
    }

    private fun prepareSelectedAreaForConnect(): Boolean {
        val excludeNodeIds = setOfNotNullPositive(currentConnectedNodeId)
        val area = pickAreaForCurrentSelection("prepare", excludeNodeIds, selectedAreaCityName.orEmpty()) ?: return false
        val actualNodeId = pickNodeIdForArea(area, currentConnectedNodeId)
        debugLog("prepareSelectedArea name=${area["name"]?.asString} node=${area["node_id"]?.asInt} actualNodeId=$actualNodeId nationwide=$selectedNationwideRandom")
        applySelectedArea(area, selectedNationwideRandom, forcedNodeId = actualNodeId)
        return true
    }

    private fun pickSwitchArea(): JsonObject? {
        // The city of the live connection comes first, so a switch stays in that city even if the
        // selection has changed since.
        val cityName = currentConnectedCityName.ifBlank { selectedAreaCityName.orEmpty() }
        return pickAreaForCurrentSelection("switch", setOfNotNullPositive(currentConnectedNodeId), cityName)
    }

    private fun pickAreaForCurrentSelection(
        reason: String,
        excludeNodeIds: Set<Int>,
        cityOverride: String? = null
    ): JsonObject? {
        val targetIpType = currentIpType()
        val cityName = cityOverride.orEmpty().ifBlank { selectedAreaCityName.orEmpty() }
        // Nationwide only when random is on and no city is known; a known city always narrows the
        // pool.
        val isNationwide = selectedNationwideRandom && cityName.isBlank()
        val city = when {
            isNationwide -> ""
            else -> cityName
        }
        // Queues are keyed by type and city, so each scope cycles through its own nodes.
        val scopeKey = if (isNationwide) "nationwide:$selectedType" else "city:$selectedType:$cityName"
        val candidates = rawNodeCandidates(targetIpType, cityName.takeIf { !isNationwide && it.isNotBlank() }, excludeNodeIds)
        logSwitchPool(reason, scopeKey, city, candidates, excludeNodeIds)
        return pickFairRawNodeArea(scopeKey, candidates)
    }

    // Expands each matching node into one copy per collapsed node id, skipping excluded ids.
    private fun rawNodeCandidates(targetIpType: Int, cityName: String?, excludeNodeIds: Set<Int>): List<JsonObject> {
        val root = rawNodesJson ?: return emptyList()
        val nodes = sk5NodesFrom(root)
        val result = mutableListOf<JsonObject>()
        for (i in 0 until nodes.size()) {
            val node = nodes[i].asJsonObject
            // A node without ip_type counts as type 1.
            if ((node["ip_type"]?.asInt ?: 1) != targetIpType) continue
            val nodeHost = node["host"]?.asString.orEmpty()
            if (nodeHost.isBlank()) continue
            if (cityName != null && node["city_name"]?.asString.orEmpty() != cityName) continue
            val collapseIds = mutableListOf<Int>()
            node.getAsJsonArray("collapse_node_ids")?.let { ids ->
                for (j in 0 until ids.size()) {
                    // Entries that are not integers become 0 and are dropped by the next check.
                    val id = runCatching { ids[j].asInt }.getOrDefault(0)
                    if (id > 0) collapseIds.add(id)
                }
            }
            val id = node["id"]?.asInt ?: 0
            // With no collapse ids, the node stands for itself; if its own id is also missing or
            // 0, it adds nothing.
            if (collapseIds.isEmpty() && id > 0) collapseIds.add(id)
            // For example, id 7 with collapse_node_ids [7, 8, 8, 0] and 8 excluded gives one copy,
            // with id 7.
            collapseIds.distinct().filter { it > 0 && it !in excludeNodeIds }.forEach { candidateId ->
                result.add(node.deepCopy().apply { addProperty("id", candidateId) })
            }
        }
        return result
    }

    // Avoids recently used nodes where possible and serves a shuffled queue per scope.
    private fun pickFairRawNodeArea(scopeKey: String, nodes: List<JsonObject>): JsonObject? {
        val candidates = nodes.map { rawNodeToArea(it) }
        if (candidates.isEmpty()) return null
        val candidateIds = candidates.mapNotNull { it["node_id"]?.asInt?.takeIf { id -> id > 0 } }.toSet()
        val recent = recentRandomNodeIds.filter { it in candidateIds }.toSet()
        // When every candidate was used recently, all of them are allowed again instead of
        // returning nothing.
        val effective = candidates.filter { (it["node_id"]?.asInt ?: 0) !in recent }.ifEmpty { candidates }
        val effectiveIds = effective.map { it["node_id"]?.asInt ?: 0 }.toSet()
        val queue = randomQueues.getOrPut(scopeKey) { mutableListOf() }
        // Drops queued nodes that are no longer eligible, so a stale queue never hands back an
        // excluded or vanished node.
        queue.removeAll { area ->
            val id = area["node_id"]?.asInt ?: 0
            id <= 0 || id !in effectiveIds
        }
        // Refills only when empty, so each eligible node is served once per shuffled round.
        if (queue.isEmpty()) {
            queue.addAll(effective.shuffled())
        }
        val next = queue.removeFirstOrNull()
        debugLog("fairRandom scope=$scopeKey candidates=${candidates.size} effective=${effective.size} next=${next?.get("node_id")?.asInt}")
        return next ?: effective.randomOrNull()
    }

    private fun rawNodeToArea(node: JsonObject): JsonObject {
        val nodeId = node["id"]?.asInt ?: 0
        val ipType = node["ip_type"]?.asInt ?: currentIpType()
        val city = node["city_name"]?.asString.orEmpty()
        val region = node["region_name"]?.asString
            ?: node["display_name"]?.asString
            ?: node["node_code"]?.asString
            ?: city.ifBlank { "线路" }
        // In nationwide mode the region label is shown even when a city is known.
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
            // Holds only this node, because candidates were already expanded one per collapsed id.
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
        val ids = nodes.map { it["id"]?.asInt ?: 0 }.filter { it > 0 && it !in excludeNodeIds }.distinct()
        // Only the first 80 labels are logged, which keeps the line bounded for large pools.
        val labels = nodes.take(80).joinToString("|") { nodeDebugLabelFromNode(it) }
        debugLog(
            "switchPool reason=$reason scope=$scopeKey selectedType=$selectedType targetIpType=${currentIpType()} " +
                "nationwide=$selectedNationwideRandom city=$city selectedCity=${selectedAreaCityName.orEmpty()} " +
                "currentCity=$currentConnectedCityName currentNode=$currentConnectedNodeId selectedNode=$selectedNodeId " +
                "exclude=${excludeNodeIds.joinToString(",")} nodeCount=${ids.size} nodes=$labels"
        )
    }

    /**
     * 0 or a negative id means no node, so nothing is excluded.
     */
    private fun setOfNotNullPositive(nodeId: Int): Set<Int> = if (nodeId > 0) setOf(nodeId) else emptySet()

    companion object

}

private const val SK5_PORT = 9125
