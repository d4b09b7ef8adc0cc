/*
 * Fetches the current IP address and turns any thrown failure into null.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.fetchCurrentIp(): String? = runCatching {
    extractIpFromResponse(requestIpInfoResponse())
}.getOrNull()
