/*
 * Callback that receives the position of the list item that became checked.
 */
package com.xy.vpnsdk.l;

public interface OnItemCheckedListener {
    void onChecked(int position);
}
