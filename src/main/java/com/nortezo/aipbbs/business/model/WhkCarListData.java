/*
 * One record of a JSON list, with its ids, member and store names, whksn, whkdenomination,
 * celsurplus, creation and refund times and an isrefund flag, all read-only. It is Serializable so
 * a record can be passed in an Intent extra.
 */
package com.nortezo.aipbbs.business.model;

import java.io.Serializable;

/**
 * 文惠卡 (seller_whkcard/index: datas.lists[])
 */
public class WhkCarListData implements Serializable {

    private String id;
    private String whksn;
    private String whkdenomination;
    private String celsurplus;
    private String member_id;
    private String member_name;
    private String store_id;
    private String store_name;
    private String creattime;
    private String refundtime;
    /**
     * This is the only int field. It defaults to 0 when the key is absent, and a value that is not
     * an integer makes the record fail to parse.
     */
    private int isrefund;

    public String getId() {
        return id;
    }

    public String getWhksn() {
        return whksn;
    }

    public String getWhkdenomination() {
        return whkdenomination;
    }

    public String getCelsurplus() {
        return celsurplus;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getCreattime() {
        return creattime;
    }

    public String getRefundtime() {
        return refundtime;
    }

    public int getIsrefund() {
        return isrefund;
    }
}
