package net.ip12345.whalevpn.activity

/**
 * Not wrapped in runCatching, so request failures propagate to the caller.
 */
private fun ConnectionActivity.fetchSk5Credential(): ConnectionActivity.Sk5Credential = requestSk5Credential()
