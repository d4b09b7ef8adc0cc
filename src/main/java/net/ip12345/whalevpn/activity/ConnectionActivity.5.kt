package net.ip12345.whalevpn.activity

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URL
import java.net.URLEncoder
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding

class ConnectionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConnectionBinding
    
    private lateinit var prefs: SharedPreferences

    /**
     * Coroutines start on the main thread, so the fields below are read and written there.
     * SupervisorJob keeps one failed load from cancelling other launched jobs.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var cachedAreas: JsonArray? = null
    private var rawNodesJson: JsonObject? = null
    private var isLoadingAreas = false

    private var selectedAreaAddress: String? = null
    private var selectedAreaName: String? = null
    private var selectedAreaCityName: String? = null
    private var selectedAreaPort: String? = null
    private var selectedType: String = ""
    private var selectedNationwideRandom: Boolean = true
    private var selectedNodeId: Int = 0
    private val randomQueues = mutableMapOf<String, List<JsonObject>>()
    private val recentRandomNodeIds = ArrayDeque<Int>()


    /**
     * The random queues and recent node ids come from the previous normalized list, so they are
     * dropped with it. Nothing happens until a node list has been fetched.
     */
    private fun rebuildCachedAreasForSelectedType() {
        val raw = rawNodesJson ?: return
        cachedAreas = normalizeSk5Nodes(raw)
        randomQueues.clear()
        recentRandomNodeIds.clear()
    }

    /**
     * "1" maps to 2. Any other value, including the default "", maps to 1.
     */
    private fun currentIpType(): Int = if (selectedType == "1") 2 else 1

    /**
     * Tries city_name, then region_name, then name, skipping blank values. If all are missing it
     * falls back to node_id, e.g. "17", or "0" when that is missing too.
     */
    private fun cityKey(node: JsonObject): String {
        node.get("city_name")?.asString?.takeIf { it.isNotBlank() }?.let { return it }
        node.get("region_name")?.asString?.takeIf { it.isNotBlank() }?.let { return it }
        node.get("name")?.asString?.takeIf { it.isNotBlank() }?.let { return it }
        return (node.get("node_id")?.asInt ?: 0).toString()
    }

    private fun preloadAreas() {

        binding.tvSelectedArea.text = "加载中..."
        binding.tvSelectedArea.setTextColor(getColor(android.R.color.darker_gray))

        scope.launch {
            try {
                prefs.getString("current_user", "")
                val token = prefs.getString("login_token", "") ?: ""

                // The token is URL-encoded so characters such as '&' or '+' do not split or change
                // the query. A missing token is sent as empty.
                val url = AppConfig.SK5_NODES_API_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
                val raw = withContext(Dispatchers.IO) { URL(url).readText() }

                val json = Gson().fromJson(raw, JsonObject::class.java)
                // "code" takes precedence over "status". A response with neither gives 0 and
                // counts as a failure.
                val status = json.get("code")?.asInt ?: json.get("status")?.asInt ?: 0

                if (status == 200) {
                    updatePlanExpireFromNodes(json)
                    rawNodesJson = json
                    cachedAreas = normalizeSk5Nodes(json)
                    val areas = cachedAreas

                    // Default to the first area that has an address
                    if (selectedAreaAddress == null && areas != null && !selectedNationwideRandom) {
                        // This runs only when nothing is selected and nationwide random is off,
                        // which is not the default. Areas with an absent, JSON-null or empty
                        // address are skipped, and the first match ends both loops.
                        outer@ for (gIdx in 0 until areas.size()) {
                        val group = areas[gIdx].asJsonObject
                            val innerAreas = group.getAsJsonArray("areas") ?: continue
                            for (aIdx in 0 until innerAreas.size()) {
                                val area = innerAreas[aIdx].asJsonObject
                                if (!area.has("address") || area.get("address").isJsonNull) continue
                            val address = area.get("address").asString
                            if (address.isEmpty()) continue
                            selectedAreaAddress = area.get("address").asString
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

            // This runs whatever the status was. Only thrown exceptions reach onPreloadFailed.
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
        // This guard stops overlapping fetches. It is checked and set on the main thread.
        if (isLoadingAreas) return
        isLoadingAreas = true

        scope.launch {
            try {
                prefs.getString("current_user", "")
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
                // The flag is cleared on success, failure and exception alike, so a failed load
                // does not block later ones.
                isLoadingAreas = false
            }
        }
    }

}
