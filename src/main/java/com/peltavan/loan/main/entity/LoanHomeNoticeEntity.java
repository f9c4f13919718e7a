package com.peltavan.loan.main.entity;

import java.io.Serializable;

/**
 * 首页公告实体: the text of /api/app/announcement, shown in the loan tab's notice bar.
 */
public class LoanHomeNoticeEntity implements Serializable {

    private static final long serialVersionUID = 4315226530718943412L;

    /**
     * 公告内容; empty when there is no announcement.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
