/*
 * Runs the exit IP request and keeps any thrown failure inside the returned Result.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.fetchExitInfoResult(): Result<String> = runCatching {
    requestExitIpInfoResponse()
}
