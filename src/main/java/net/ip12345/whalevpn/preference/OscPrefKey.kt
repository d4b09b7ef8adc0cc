package net.ip12345.whalevpn.preference

/**
 * Keys of the VPN preferences shared by the screens and Sk5VpnService; each name is its key and
 * carries the value read when nothing is stored.
 */
enum class OscPrefKey(val defaultValue: Any) {
    ROOT_STATE(false),
    ERROR_MESSAGE(""),
    CONNECTION_STEP(0),
    RECONNECTION_ENABLED(false),
    RECONNECTION_COUNT(3),
    RECONNECTION_INTERVAL(10),
    RECONNECTION_LIFE(3)
}
