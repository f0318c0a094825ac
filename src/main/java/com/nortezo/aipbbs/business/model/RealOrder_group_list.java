/*
 * JSON model for one element of the order group array. Each group holds a single order object
 * under the key order_list, and that order carries its own goods_list array. The order screen
 * reads order fields through getOrder_list() and the goods rows through getGoods_list().
 */
package com.nortezo.aipbbs.business.model;

import java.util.List;

/**
 * 实物订单列表 (seller_order/order_list: datas.order_group_list[])
 */
public class RealOrder_group_list {

    /**
     * A single order object despite the key name; it is null when the key is absent.
     */
    private OrderListBean order_list;

    public OrderListBean getOrder_list() {
        return order_list;
    }

    /**
     * Order summary as sent by the server; money values stay strings, for example order_amount
     * "88.00".
     */
    public static class OrderListBean {

        private String order_id;
        private String order_sn;
        private String buyer_name;
        private String add_time;
        private String order_amount;
        /**
         * The only numeric field; a missing key leaves it 0, and a string value must hold an
         * integer to be read.
         */
        private int goods_count;
        private String shipping_fee;
        private String state_desc;
        /**
         * One entry per product line in the order; it is null when the reply omits it.
         */
        private List<GoodsListBean> goods_list;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getBuyer_name() {
            return buyer_name;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public int getGoods_count() {
            return goods_count;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        public String getState_desc() {
            return state_desc;
        }

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        /**
         * One product line; price, quantity and thumbnail URL are all kept as the server's
         * strings.
         */
        public static class GoodsListBean {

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
}
