/*
 * A page of bill records, each with a bill id, product name, price, line count, three time texts
 * and RemainTime.
 */
package com.xy.vpnsdk.bean;

public class BillHistoryData extends PageData<BillHistoryData.BillHistoryInfo> {
    public static class BillHistoryInfo {
        public String BillID;
        public String ProductName;
        public double Price;
        public int LineCount;
        public String BuyTime;
        public String BeginTime;
        public String ExpireTime;
        public long RemainTime;
    }
}
