package net.ip12345.whalevpn.activity

/**
 * Failures come back inside the Result rather than being thrown.
 */
private fun ConnectionActivity.lookupExitIpInfo(): Result<String> = runCatching {
    requestExitIpInfoResponse()
}
