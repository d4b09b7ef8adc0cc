/*
 * Sets the area label after areas are preloaded, then paints it white.
 */
package net.ip12345.whalevpn.activity

import net.ip12345.whalevpn.R

internal fun ConnectionActivity.onPreloadedAreas() {
    // Nationwide random wins over a stored address. With neither set, the default prompt is shown.
    when {
        selectedNationwideRandom -> {
            binding.tvSelectedArea.text = "全国随机"
        }
        selectedAreaAddress != null -> {
            // This branch is chosen by the address, but the label shows selectedAreaName.
            binding.tvSelectedArea.text = selectedAreaName
        }
        else -> {
            binding.tvSelectedArea.text = getString(R.string.select_area)
        }
    }
    binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))
}
