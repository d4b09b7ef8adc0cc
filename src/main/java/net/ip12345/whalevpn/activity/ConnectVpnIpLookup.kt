package net.ip12345.whalevpn.activity

/**
 * Any failure in the request or in extracting the IP yields null, not an exception.
 */
private fun ConnectionActivity.connectVpnIpLookup(): String? = runCatching {
    extractIpFromResponse(requestIpInfoResponse())
}.getOrNull()
