/*
 * Accumulates the rows of a paged list. addData appends each loaded page to Data, while the index,
 * size and total track paging. clear empties the rows and resets the index and total for a fresh
 * load, but keeps the page size.
 */
package com.xy.vpnsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list, or the pages loaded so far when added up.
 */
public class PageData<T> {
    private int PageIndex;
    private int PageSize;
    private int TotalCount;
    private List<T> Data = new ArrayList<>();

    public List<T> getData() {
        return Data;
    }

    public void addData(List<T> data) {
        if (data != null) {
            Data.addAll(data);
        }
    }

    public void clear() {
        Data.clear();
        PageIndex = 0;
        TotalCount = 0;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    /**
     * More rows remain while fewer are loaded than the total: 40 loaded of 45 gives true, 45 of 45
     * gives false.
     */
    public boolean hasMore() {
        return Data.size() < TotalCount;
    }
}
