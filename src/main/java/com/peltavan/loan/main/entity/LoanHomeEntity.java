/*
 * Pairs a list of Product items with a PageEntity in a serializable bean. Setters store the given
 * references unchanged and getters hand back the same objects, so both read null until set and
 * changes to the returned list show up here.
 */
package com.peltavan.loan.main.entity;

import com.peltavan.loan.base.lib.entity.PageEntity;
import com.peltavan.loan.base.lib.entity.Product;

import java.io.Serializable;
import java.util.List;

/**
 * 首页贷款数据实体
 */
public class LoanHomeEntity implements Serializable {

    /**
     * 序列化版本号UID
     */
    private static final long serialVersionUID = -2649311693916720776L;

    /**
     * 列表item
     */
    private List<Product> list;

    /**
     * 分页实体
     */
    private PageEntity pageEntity;

    public List<Product> getList() {
        return list;
    }

    public PageEntity getPageEntity() {
        return pageEntity;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }

    public void setPageEntity(PageEntity pageEntity) {
        this.pageEntity = pageEntity;
    }
}
