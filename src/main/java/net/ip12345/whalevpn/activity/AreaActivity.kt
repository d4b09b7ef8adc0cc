/*
 * Loads the node list from the nodes API on an IO thread, sending the saved login token. It then
 * groups the nodes of the chosen IP type by province_code in an ExpandableListView, with the
 * nationwide-random entry as group 0. Tapping a child returns its name and IP type, plus its host,
 * port, id and city outside group 0, as a RESULT_OK intent, then finishes.
 */
package net.ip12345.whalevpn.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.AppConfig

/**
 * Picks a line: the user's nodes of one IP type by province, with nationwide random first; the
 * choice goes back as the result_area_* extras.
 */
class AreaActivity : AppCompatActivity() {
    /**
     * A main-thread scope. SupervisorJob keeps one failed child from cancelling the others, and
     * onDestroy cancels the scope along with the activity.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var list: ExpandableListView

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_USER = "user"
        private const val EXTRA_SELECTED = "selected_address"
        private const val NATIONWIDE_RANDOM = "全国随机"

        /**
         * Bundles the IP type, the user and the current selection as extras for this screen.
         */
        fun createIntent(context: Context, type: String, user: String, selectedAddress: String?): Intent =
            Intent(context, AreaActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_USER, user)
                .putExtra(EXTRA_SELECTED, selectedAddress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "选择地区"
        list = ExpandableListView(this)
        setContentView(list)
        // Type "1" is the static line (ip_type 2); every other type is ip_type 1.
        val ipType = if (intent.getStringExtra(EXTRA_TYPE) == "1") 2 else 1
        // The token saved at login under login_prefs, empty when absent; it is URL-encoded into
        // the query.
        val token = getSharedPreferences("login_prefs", MODE_PRIVATE).getString("login_token", "").orEmpty()
        scope.launch {
            try {
                val text = withContext(Dispatchers.IO) {
                    // readText runs on the IO dispatcher, and its result comes back to the main
                    // thread for the toasts and the list.
                    URL(AppConfig.SK5_NODES_API_URL + "?token=" + URLEncoder.encode(token, "UTF-8")).readText()
                }
                val json = Gson().fromJson(text, JsonObject::class.java)
                // A reply without code counts as 0, so it fails like any code other than 200.
                if ((json.get("code")?.asInt ?: 0) != 200) {
                    Toast.makeText(this@AreaActivity, json.get("message")?.asString ?: "获取地区失败", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // Missing data or nodes gives an empty array, which leaves only the
                // nationwide-random group.
                show(json.getAsJsonObject("data")?.getAsJsonArray("nodes") ?: JsonArray(), ipType)
            } catch (e: Exception) {
                Toast.makeText(this@AreaActivity, "获取地区失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun show(nodes: JsonArray, ipType: Int) {
        // A linked map keeps insertion order, so the nationwide-random group, inserted first,
        // stays at index 0, which the click handler relies on.
        val groups = linkedMapOf<String, MutableList<JsonObject>>()
        groups[NATIONWIDE_RANDOM] = mutableListOf(JsonObject().apply { addProperty("name", NATIONWIDE_RANDOM) })
        for (element in nodes) {
            val node = element.asJsonObject
            // A node without ip_type counts as type 1.
            if ((node.get("ip_type")?.asInt ?: 1) != ipType) continue
            // The display name falls back from region_name to city_name to node_code.
            val name = node.get("region_name")?.asString ?: node.get("city_name")?.asString ?: node.get("node_code")?.asString ?: ""
            node.addProperty("name", name)
            // Nodes without province_code share one fallback group. Groups appear in the order
            // their first node arrives.
            groups.getOrPut(node.get("province_code")?.asString ?: "线路") { mutableListOf() }.add(node)
        }
        list.setAdapter(AreaAdapter(groups.keys.toList(), groups.values.toList()))
        list.setOnChildClickListener { _, _, group, child, _ ->
            val node = groups.values.toList()[group][child]
            // Every node has name, since show adds it to each one, the nationwide entry included.
            val result = Intent().putExtra("result_area_name", node.get("name").asString)
            // The nationwide entry has no host, so it returns only a flag.
            if (group == 0) {
                result.putExtra("result_area_nationwide_random", true)
            } else {
                // A missing port becomes "0", sent as a string, and a missing id becomes 0.
                result.putExtra("result_area_address", node.get("host")?.asString)
                    .putExtra("result_area_port", (node.get("port")?.asInt ?: 0).toString())
                    .putExtra("result_area_node_id", node.get("id")?.asInt ?: 0)
                    .putExtra("result_area_city_name", node.get("city_name")?.asString)
            }
            setResult(RESULT_OK, result.putExtra("result_area_ip_type", ipType))
            finish()
            // Returning true marks the click as handled.
            true
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
