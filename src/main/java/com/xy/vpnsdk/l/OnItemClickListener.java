/*
 * Callback that receives a clicked item object together with an int tag.
 */
package com.xy.vpnsdk.l;

public interface OnItemClickListener {
    void onClickItem(Object item, int tag);
}
