/*
 * Shows a short toast telling the user the plan information was updated.
 */
package net.ip12345.whalevpn.activity

import android.widget.Toast

internal fun ConnectionActivity.refreshPurchasedUiOnMain() {
    Toast.makeText(this, "套餐信息已更新", Toast.LENGTH_SHORT).show()
}
