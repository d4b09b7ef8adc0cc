/*
 * Carries an ad's slogan image; check() passes only for a non-null, non-empty image value.
 */
package com.xy.vpnsdk.bean;

public class ProductAdInfo {
    private String MSloganImg;

    public String getMSloganImg() {
        return MSloganImg;
    }

    public boolean check() {
        return MSloganImg != null && !MSloganImg.isEmpty();
    }
}
