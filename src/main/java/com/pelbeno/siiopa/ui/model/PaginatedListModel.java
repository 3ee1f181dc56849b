package com.pelbeno.siiopa.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page window over a list: the rows loaded so far, the row index the next query starts at,
 * the page size, and the total row count the query reported.
 */
public class PaginatedListModel<E> extends AbstractListModel {

    public static final int DEFAULT_PAGE_SIZE = 20;

    private List<E> dataList = new ArrayList<>();
    private int currentRowIndex;
    private int pageSize;
    private int numRows;

    public PaginatedListModel() {
        this(DEFAULT_PAGE_SIZE);
    }

    public PaginatedListModel(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The list is kept as given, not copied, so later changes to it show here. Null means no rows.
     */
    public void setData(List<E> data) {
        this.dataList = data == null ? new ArrayList<E>() : data;
    }

    public List<E> getDataList() {
        return dataList;
    }

    /**
     * The number of rows held now, not the total reported by setNumRows.
     */
    public int getSize() {
        return dataList.size();
    }

    public E getElementAt(int index) {
        return dataList.get(index);
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public void setCurrentRowIndex(int currentRowIndex) {
        this.currentRowIndex = currentRowIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }
}
