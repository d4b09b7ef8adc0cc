/*
 * Exposes the Sk5 credential request, and unlike the lookups any failure propagates to the caller.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.fetchCredential(): ConnectionActivity.Sk5Credential = requestSk5Credential()
