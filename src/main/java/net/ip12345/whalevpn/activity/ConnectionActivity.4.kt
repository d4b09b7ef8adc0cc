package net.ip12345.whalevpn.activity

import android.content.Intent
import android.content.SharedPreferences
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.AppConfig

class ConnectionActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences
    private lateinit var purchaseLauncher: ActivityResultLauncher<Intent>

    private fun showRenewalDialog() {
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

    private suspend fun refreshPurchasedUserInfo(showToast: Boolean = false): Boolean {
        val token = prefs.getString("login_token", "") ?: return false
        if (token.isBlank()) return false
        return try {
            val url = AppConfig.ACCOUNTS_API_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
            val text = withContext(Dispatchers.IO) {
                HttpClientHelper.fetchPurchasedUserResponse(url)
            }
            val json = Gson().fromJson(text, JsonObject::class.java)
            // Falls back to "status" when "code" is absent; with neither, code is 0 and the
            // refresh fails.
            val code = json.get("code")?.asInt ?: json.get("status")?.asInt ?: 0
            if (code != 200) return false
            val data = json.getAsJsonObject("data") ?: return false
            val sk5 = data.get("sk5_plan")
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject ?: return false
            val expireAt = sk5.get("expire_at")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            val deviceCount = sk5.get("device_count")?.takeIf { !it.isJsonNull }?.asInt ?: 0
            // Stored only after a 200 response with a valid sk5_plan; a null expire_at is saved as
            // empty and a missing device_count as 0.
            prefs.edit()
                .putString("current_expire_at", expireAt)
                .putInt("current_device_count", deviceCount)
                .apply()
            // The stored values are refreshed every call, but the UI is refreshed only when
            // showToast is set.
            if (showToast) {
                withContext(Dispatchers.Main) {
                    refreshPurchasedUiOnMain(this@ConnectionActivity)
                }
            }
            true
        } catch (e: Exception) {
            // Any network or parse error returns false and leaves the stored plan values
            // unchanged.
            debugLog("refreshPurchasedUserInfo failed: ${e.message}", e)
            false
        }
    }

    private fun sk5NodesFrom(json: JsonObject): JsonArray {
        val data = json.get("data")
        return when {
            // Accepts either data.nodes or data as the node array itself; any other shape yields
            // no nodes.
            data?.isJsonObject == true -> json.getAsJsonObject("data").getAsJsonArray("nodes") ?: JsonArray()
            data?.isJsonArray == true -> json.getAsJsonArray("data")
            else -> JsonArray()
        }
    }

    // Groups the nodes of the current IP type by province code.
    private fun normalizeSk5Nodes(json: JsonObject): JsonArray {
        val nodes = sk5NodesFrom(json)
        val currentIpType = currentIpType()
        val cityMap = LinkedHashMap<String, JsonArray>()
        for (i in 0 until nodes.size()) {
            val node = nodes[i].asJsonObject
            // A node without ip_type counts as type 1.
            val ipType = node.get("ip_type")?.asInt ?: 1
            if (ipType != currentIpType) continue
            val province = node.get("province_code")?.asString?.ifBlank { "线路" } ?: "线路"
            val regionName = node.get("region_name")?.asString
                ?: node.get("display_name")?.asString
                ?: node.get("node_code")?.asString
                ?: "线路"
            val address = node.get("host")?.asString.orEmpty()
            val cityName = node.get("city_name")?.asString.orEmpty()
            val collapseGroup = node.get("collapse_group")?.asInt ?: 0
            val name = if (ipType == 1 && collapseGroup > 0 && province.isNotBlank() && cityName.isNotBlank()) {
                "$province-$cityName"
            } else {
                regionName
            }
            // Nodes without a host are dropped, so a province made only of such nodes gets no
            // entry.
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
                // Without collapse_node_ids, the list holds just this node's own id.
                add("collapse_node_ids", node.getAsJsonArray("collapse_node_ids") ?: JsonArray().also { it.add(node.get("id")?.asInt ?: 0) })
                addProperty("address", address)
                addProperty("port", node.get("port")?.asInt ?: 9125)
                // Ping is not measured: it is index mod 30 plus 20, so always 20..49 (node 35 gets
                // 25), and it decides which node a merged city uses.
                addProperty("ping", i % 30 + 20)
            }
            cityMap.getOrPut(province) { JsonArray() }.add(area)
        }
        val provinces = JsonArray()
        cityMap.forEach { (province, areas) ->
            provinces.add(JsonObject().apply {
                addProperty("name", province)
                add("areas", mergeCityAreasForDisplay(areas, currentIpType))
            })
        }
        return provinces
    }

    // Merges areas of the same city into one entry carrying all their node ids.
    private fun mergeCityAreasForDisplay(areas: JsonArray, targetIpType: Int): JsonArray {
        // Only type 1 is merged; other types keep one entry per node.
        if (targetIpType != 1) return areas
        val cityMap = LinkedHashMap<String, MutableList<JsonObject>>()
        for (i in 0 until areas.size()) {
            val area = areas[i].asJsonObject
            cityMap.getOrPut(cityKey(area)) { mutableListOf() }.add(area)
        }
        val result = JsonArray()
        var groupIndex = 1
        cityMap.forEach { (city, group) ->
            val first = group.minWithOrNull(
                compareBy<JsonObject> { it.get("ping")?.asInt ?: Int.MAX_VALUE }
                    .thenBy { it.get("node_id")?.asInt ?: Int.MAX_VALUE }
            ) ?: return@forEach
            // A LinkedHashSet removes duplicate ids and keeps them in first-seen order; ids of 0
            // or below are skipped.
            val ids = LinkedHashSet<Int>()
            group.forEach { node ->
                node.getAsJsonArray("collapse_node_ids")?.let { arr ->
                    for (i in 0 until arr.size()) arr[i].asInt.takeIf { it > 0 }?.let(ids::add)
                }
                node.get("node_id")?.asInt?.takeIf { it > 0 }?.let(ids::add)
            }
            result.add(JsonObject().apply {
                // The first collected id, which need not belong to the lowest-ping node.
                addProperty("node_id", ids.firstOrNull() ?: first.get("node_id")?.asInt ?: 0)
                addProperty("name", city)
                addProperty("region_name", city)
                addProperty("city_name", city)
                addProperty("ip_type", first.get("ip_type")?.asInt ?: targetIpType)
                addProperty("supplier_id", first.get("supplier_id")?.asInt ?: 0)
                // Numbering restarts at 1 for each province.
                addProperty("collapse_group", groupIndex++)
                // Stays at least 1 even when no positive id was found.
                addProperty("collapse_count", ids.size.coerceAtLeast(1))
                val collapsed = JsonArray()
                ids.forEach { collapsed.add(it) }
                add("collapse_node_ids", collapsed)
                addProperty("address", first.get("address")?.asString.orEmpty())
                addProperty("port", first.get("port")?.asInt ?: 9125)
                addProperty("ping", group.mapNotNull { it.get("ping")?.asInt?.takeIf { ping -> ping > 0 } }.minOrNull() ?: 0)
            })
        }
        return result
    }

}
