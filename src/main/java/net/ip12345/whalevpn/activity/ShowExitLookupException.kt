/*
 * Handles a thrown exit lookup failure by first showing it as unavailable, then switching using
 * its message.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.showExitLookupFailure(e: Exception) {
    displayExitLookupUnavailable(e.message)
    switchAfterExitLookupFailure(e.message)
}
