package net.ip12345.whalevpn.activity

/**
 * Uses the same parser as fresh responses, so both display identically.
 */
private fun ConnectionActivity.showCachedIpInfo(cachedResponse: String) {
    parseAndDisplayIpInfo(cachedResponse)
}
