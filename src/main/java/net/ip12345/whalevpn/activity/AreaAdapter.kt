/*
 * Backs an expandable list of regions, where group i is groupData[i] and its nodes are the JSON
 * objects in childData[i]. A group row shows an arrow only when it has more than one node. A child
 * row shows a rewritten node name and, when plausible, a ping. The set of groups flipped by
 * toggleGroup is separate from the isExpanded flag the list passes to getGroupView.
 */
package net.ip12345.whalevpn.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject

import net.ip12345.whalevpn.R

/**
 * Both lists must have equal length, because child lookups index childData by group position.
 */
class AreaAdapter(
    private val groupData: List<String>,
    private val childData : List<List<JsonObject>>
) : BaseExpandableListAdapter() {

    private val expandedGroups = mutableSetOf<Int>()

    override fun getGroupCount(): Int = groupData.size
    override fun getChildrenCount(groupPosition: Int): Int = childData[groupPosition].size
    override fun getGroup(groupPosition: Int): String = groupData[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int): JsonObject =
        childData[groupPosition][childPosition]
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()
    /**
     * Child ids restart at 0 in each group and are declared unstable, so an id alone does not
     * identify a node.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()
    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_area_parent, parent, false)
        val tvName   = view.findViewById<TextView>(R.id.tvProvinceName)
        val ivExpand = view.findViewById<ImageView>(R.id.ivExpand)
        tvName.text = getGroup(groupPosition)

        // 只有多个子节点时才显示展开箭头
        if (childData[groupPosition].size <= 1) {
            ivExpand.visibility = View.INVISIBLE
            ivExpand.rotation   = 0f
        } else {
            ivExpand.visibility = View.VISIBLE
            ivExpand.rotation   = if (isExpanded) 90f else 0f
        }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_area_child, parent, false)

        val tvAreaName = view.findViewById<TextView>(R.id.tvAreaName)
        val tvPing     = view.findViewById<TextView>(R.id.tvPing)

        val obj  = getChild(groupPosition, childPosition)
        val name = obj.get("name")?.asString ?: ""

        // 名称翻译
        val translated = name
            .replace("混合", "随机")
            .replace("大宽带", "自营")
            .replace("大带宽", "自营")
            .replace("大宽度", "自营")

        // 节点名称后为数字时替换为字母（1→A，2→B，3→C，依此类推）
        val displayName = translated.replace(Regex("(\\d)$")) { mr ->
            val num = mr.value.toIntOrNull() ?: 0
            if (num in 1..9) ('A' + num - 1).toString() else mr.value
        }
        tvAreaName.text = displayName

        // If "ping" is absent or cannot be read as an int, this yields 0, which hides the label.
        val ping = try {
            obj.get("ping")?.asInt ?: 0
        } catch (_: Exception) { 0 }

        // Values of 0 and values above 500 hide the label instead of showing them.
        if (ping in 1..500) {
            tvPing.text       = "${ping}ms"
            tvPing.visibility = View.VISIBLE
        } else {
            tvPing.visibility = View.GONE
        }

        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    fun toggleGroup(groupPosition: Int) {
        if (expandedGroups.contains(groupPosition)) {
            expandedGroups.remove(groupPosition)
        } else {
            expandedGroups.add(groupPosition)
        }
        // This only rebuilds the rows; it does not expand or collapse groups in the list view
        // itself.
        notifyDataSetChanged()
    }

    fun isGroupExpanded(groupPosition: Int): Boolean = expandedGroups.contains(groupPosition)
}
