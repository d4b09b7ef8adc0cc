/*
 * Downloads the full body at a URL and returns it decoded as UTF-8.
 */
package net.ip12345.whalevpn.activity

import java.net.URL

internal object HttpClientHelper {
    fun fetchPurchasedUserResponse(url: String): String {
        return URL(url).readBytes().toString(Charsets.UTF_8)
    }
}
