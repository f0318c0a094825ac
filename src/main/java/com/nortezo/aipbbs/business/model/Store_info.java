/*
 * Read-only holder for a store's profile parsed from JSON, with each value kept as the sent
 * String. Field names must match the JSON keys, or reflection-based parsing leaves them null.
 */
package com.nortezo.aipbbs.business.model;

/**
 * 店铺信息 (seller_store/store_info: datas.store_info)
 */
public class Store_info {

    private String store_name;
    private String store_description;
    private String grade_id;
    private String store_zy;
    private String store_phone;
    private String store_avatar;

    public String getStore_name() {
        return store_name;
    }

    public String getStore_description() {
        return store_description;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getStore_zy() {
        return store_zy;
    }

    public String getStore_phone() {
        return store_phone;
    }

    public String getStore_avatar() {
        return store_avatar;
    }
}
