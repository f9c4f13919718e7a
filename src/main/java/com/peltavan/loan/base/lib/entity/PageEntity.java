package com.peltavan.loan.base.lib.entity;

import java.io.Serializable;

/**
 * Paging of a list reply (JSON "pageEntity"): no more pages once currentPage reaches totalPage.
 */
public class PageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int currentPage;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
