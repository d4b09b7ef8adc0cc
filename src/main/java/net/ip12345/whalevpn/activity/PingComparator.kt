/*
 * Orders Gson JSON node objects by their ping field, fastest first.
 */
package net.ip12345.whalevpn.activity

import com.google.gson.JsonObject
import kotlin.comparisons.compareValues

private class PingComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        // A missing or non-positive ping sorts after every measured one
        val ping1 = (first as JsonObject).get("ping")?.asInt ?: 0
        val realPing1 = if (ping1 > 0) ping1 else Int.MAX_VALUE
        val ping2 = (second as JsonObject).get("ping")?.asInt ?: 0
        val realPing2 = if (ping2 > 0) ping2 else Int.MAX_VALUE
        // For example, pings 40, 0 and 25 sort as 25, 40, then 0. Two unmeasured nodes compare
        // equal.
        return compareValues(realPing1, realPing2)
    }
}
