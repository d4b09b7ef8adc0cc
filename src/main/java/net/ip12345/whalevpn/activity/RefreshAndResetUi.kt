/*
 * After a purchase, refreshes user info and resets the connection UI only while idle.
 */
package net.ip12345.whalevpn.activity

internal suspend fun ConnectionActivity.handlePurchaseSuccess() {
    refreshPurchasedUserInfo(true)
    if (!isConnected && !isConnecting) {
        resetConnectionUI()
    }
}
