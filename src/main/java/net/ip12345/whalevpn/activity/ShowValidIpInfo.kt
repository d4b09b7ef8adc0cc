/*
 * Displays a validated exit info response through the shared parser.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.showExitInfo(validResponse: String) {
    parseAndDisplayIpInfo(validResponse)
}
