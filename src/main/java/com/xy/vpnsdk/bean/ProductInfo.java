/*
 * Describes a product on sale: its id, name, price, a duration given as Day with DurUnit, the
 * IsMultiple flag kept as a raw int, and a promotion image, all read through getters.
 */
package com.xy.vpnsdk.bean;

public class ProductInfo {
    private int ProductID;
    private String ProductName;
    private double Price;
    private int Day;
    private String DurUnit;
    private int IsMultiple;
    private String PromotionMImg;

    public int getProductID() {
        return ProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    public double getPrice() {
        return Price;
    }

    public int getDay() {
        return Day;
    }

    public String getDurUnit() {
        return DurUnit;
    }

    public int getIsMultiple() {
        return IsMultiple;
    }

    public String getPromotionMImg() {
        return PromotionMImg;
    }
}
