/*
 * Reports an area-loading exception in a short toast, then puts the area label back to its default
 * prompt in white.
 */
package net.ip12345.whalevpn.activity

import android.widget.Toast
import net.ip12345.whalevpn.R

internal fun ConnectionActivity.onLoadAreasException(e: Exception) {
    // The exception message follows the fixed prefix, and a null message shows as the text null.
    Toast.makeText(
        this,
        "获取地区失败: ${e.message}",
        Toast.LENGTH_SHORT
    ).show()
    binding.tvSelectedArea.text = getString(R.string.select_area)
    binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))
}
