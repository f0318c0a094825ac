/*
 * Holds one physical order as parsed from JSON: its ids, state, times and buyer, a nested
 * extend_order_common with the order message, delivery address id and receiver contact, and a list
 * of goods lines. Objects are filled by field reflection, for example through GsonUtils.parseJSON,
 * so each field name must equal its JSON key. The class and its nested types are Serializable, so
 * the whole tree can travel in an Intent extra. There are only getters, so values are read-only
 * once parsed.
 */
package com.nortezo.aipbbs.business.model;

import java.io.Serializable;
import java.util.List;

/**
 * 实物订单详情 (seller_order/order_info: datas.order_info)
 * 传给 FillOrderActivity / QueryLogisticsActivity
 */
public class RealOrder_info2 implements Serializable {

    private String order_id;
    private String order_sn;
    /**
     * order_state is a String like every other scalar here, so it must be compared as text, not as
     * a number.
     */
    private String order_state;
    private String add_time;
    private String payment_time;
    private String buyer_name;
    private String reciver_name;
    /**
     * This is null when the key is absent, so callers reaching into reciver_info must check both
     * levels.
     */
    private ExtendOrderCommonBean extend_order_common;
    /**
     * This is null, not an empty list, when goods_list is missing from the reply.
     */
    private List<GoodsListBean> goods_list;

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

    public String getReciver_name() {
        return reciver_name;
    }

    public ExtendOrderCommonBean getExtend_order_common() {
        return extend_order_common;
    }

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    /**
     * Nested types must stay Serializable too, or serializing the outer order throws
     * NotSerializableException.
     */
    public static class ExtendOrderCommonBean implements Serializable {

        private String order_message;
        private String daddress_id;
        private ReciverInfoBean reciver_info;

        public String getOrder_message() {
            return order_message;
        }

        public String getDaddress_id() {
            return daddress_id;
        }

        public ReciverInfoBean getReciver_info() {
            return reciver_info;
        }

        public static class ReciverInfoBean implements Serializable {

            private String phone;
            private String mob_phone;
            /**
             * It is typed Object so that any JSON value here (a string, a number or null) is
             * accepted without failing the parse; callers must check its runtime type.
             */
            private Object tel_phone;
            private String address;
            private String area;
            private String street;

            public String getPhone() {
                return phone;
            }

            public String getMob_phone() {
                return mob_phone;
            }

            public Object getTel_phone() {
                return tel_phone;
            }

            public String getAddress() {
                return address;
            }

            public String getArea() {
                return area;
            }

            public String getStreet() {
                return street;
            }
        }
    }

    public static class GoodsListBean implements Serializable {

        private String goods_name;
        private String goods_price;
        private String goods_num;
        private String image_60_url;

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getGoods_num() {
            return goods_num;
        }

        public String getImage_60_url() {
            return image_60_url;
        }
    }
}
