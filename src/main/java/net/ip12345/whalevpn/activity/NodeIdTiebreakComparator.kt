/*
 * Wraps a comparator so that its ties are broken by each JSON object's node_id, lowest first.
 */
package net.ip12345.whalevpn.activity

import com.google.gson.JsonObject
import kotlin.comparisons.compareValues

private class NodeIdTiebreakComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val baseResult = comparator.compare(first, second)
        if (baseResult != 0) return baseResult

        // Elements must be Gson JsonObjects. A missing node_id counts as Int.MAX_VALUE, so for
        // tied nodes with ids 3 and none, the one with id 3 comes first.
        val nodeId1 = (first as JsonObject).get("node_id")?.asInt ?: Int.MAX_VALUE
        val nodeId2 = (second as JsonObject).get("node_id")?.asInt ?: Int.MAX_VALUE
        return compareValues(nodeId1, nodeId2)
    }
}
