package com.yf.qinkeshi.domain;

import java.util.List;

/**
 * One page of a list from the intranet call server, sent bare (not inside a RetTemplate) and
 * parsed with Jackson: rows is the page.
 */
public class PageList<T> {
    private List<T> rows;

    public PageList() {
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
