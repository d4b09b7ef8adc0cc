package net.ip12345.whalevpn.activity

import java.net.URL

/**
 * Blocks until the whole body is read, then decodes it as UTF-8.
 */
private fun readUrlText(url: String): String {
    return URL(url).readBytes().toString(Charsets.UTF_8)
}
