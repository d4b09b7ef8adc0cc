/*
 * A province with its cities and an isOpen flag, held as plain public fields.
 */
package com.xy.vpnsdk.bean;

public class AreaInfo {
    public String province;
    public String[] citys;
    public boolean isOpen;
}
