/*
 * Read-only holder for one virtual order parsed from JSON. Unlike RealOrder_info2 it is flat: a
 * single goods item's name, price, count and image sit beside the order fields, and there is no
 * address or goods list. Every value, including order_amount, stays the sent String, and field
 * names must equal the JSON keys.
 */
package com.nortezo.aipbbs.business.model;

/**
 * 虚拟订单详情 (seller_vr_order/order_info: datas.data)
 */
public class VirtualOrder_info {

    private String order_id;
    private String order_sn;
    private String order_state;
    private String add_time;
    private String payment_time;
    private String buyer_name;
    private String buyer_msg;
    private String buyer_phone;
    private String goods_name;
    private String goods_price;
    private String goods_num;
    private String goods_image;
    /**
     * The total is kept apart from goods_price and goods_num; nothing here checks that it equals
     * their product.
     */
    private String order_amount;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public String getBuyer_msg() {
        return buyer_msg;
    }

    public String getBuyer_phone() {
        return buyer_phone;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getOrder_amount() {
        return order_amount;
    }
}
