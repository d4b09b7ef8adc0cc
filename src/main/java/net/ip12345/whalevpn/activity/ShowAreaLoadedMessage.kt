/*
 * Shows the area-loading failure text in a toast and restores the default white area prompt, as
 * the exception handler does.
 */
package net.ip12345.whalevpn.activity

import android.widget.Toast
import net.ip12345.whalevpn.R

internal fun ConnectionActivity.onLoadAreasFailed(info: String) {
    Toast.makeText(this, info, Toast.LENGTH_SHORT).show()
    binding.tvSelectedArea.text = getString(R.string.select_area)
    binding.tvSelectedArea.setTextColor(getColor(android.R.color.white))
}
