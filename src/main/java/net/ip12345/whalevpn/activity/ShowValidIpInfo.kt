package net.ip12345.whalevpn.activity

/**
 * Shares parseAndDisplayIpInfo with the cached path; parse behaviour lives there.
 */
private fun ConnectionActivity.showValidIpInfo(validResponse: String) {
    parseAndDisplayIpInfo(validResponse)
}
