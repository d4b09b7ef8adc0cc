package net.ip12345.whalevpn.activity

/**
 * Mirrors the Result-based failure path; e.message may be null.
 */
private fun ConnectionActivity.showExitLookupException(e: Exception) {
    displayExitLookupUnavailable(e.message)
    switchAfterExitLookupFailure(e.message)
}
