/*
 * Does the same as the exception path but takes the message from a failed Result, and a successful
 * Result gives null.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.showExitInfoFailure(result: Result<String>) {
    displayExitLookupUnavailable(result.exceptionOrNull()?.message)
    switchAfterExitLookupFailure(result.exceptionOrNull()?.message)
}
