/*
 * Displays a cached exit info response by passing it to the shared parser.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.showPendingExitInfo(cachedResponse: String) {
    parseAndDisplayIpInfo(cachedResponse)
}
