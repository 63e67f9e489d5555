/*
 * Plain mutable holder for paging and display values: totals, page size and index, title, url,
 * width, height and row count. It does no validation and derives no values.
 */
package com.example.model;

/**
 * Unset fields keep Java defaults, 0 for the ints and null for title and url, so a fresh instance
 * reports page index 0 and a null url.
 */
public class RecordStats {

    private int totalCount;
    private int pageSize;
    private int pageIndex;
    private String title;
    private String url;
    private int width;
    private int height;
    private int rowCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
