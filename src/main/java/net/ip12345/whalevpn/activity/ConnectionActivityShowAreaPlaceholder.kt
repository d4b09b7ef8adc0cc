/*
 * When area preloading fails, the area label goes back to the default select-area prompt in white.
 */
package net.ip12345.whalevpn.activity

import net.ip12345.whalevpn.R

internal fun ConnectionActivity.onPreloadFailed() {
    binding.tvSelectedArea.text = getString(R.string.select_area)
    binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))
}
