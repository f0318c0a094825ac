/*
 * Maps a refund or return detail reply into two parts. A RefundBean carries the request's amount,
 * times, buyer message and seller and goods states. An OrderInfoBean carries the receiver and the
 * goods lines of the order behind it. Both are filled by field reflection, so field names must
 * match the JSON keys. Unlike RealOrder_info2, nothing here is Serializable, so these objects
 * cannot go into an Intent extra as they are.
 */
package com.nortezo.aipbbs.business.model;

import java.util.List;

/**
 * 退款详情 (seller_refund/view: datas.data)
 * 退货详情 (seller_return/view) 用 RefundBean 解析 datas.data.return，用 OrderInfoBean 解析 datas.data.order_info
 */
public class Refund_info {

    private RefundBean refund;
    private OrderInfoBean order_info;

    public RefundBean getRefund() {
        return refund;
    }

    public OrderInfoBean getOrder_info() {
        return order_info;
    }

    public static class RefundBean {

        private String refund_id;
        private String order_sn;
        private String goods_name;
        /**
         * The amount stays the String as sent; nothing here parses or rounds it.
         */
        private String refund_amount;
        private String add_time;
        private String seller_time;
        private String buyer_name;
        private String buyer_message;
        private String seller_state;
        private String goods_state;

        public String getRefund_id() {
            return refund_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getRefund_amount() {
            return refund_amount;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getSeller_time() {
            return seller_time;
        }

        public String getBuyer_name() {
            return buyer_name;
        }

        public String getBuyer_message() {
            return buyer_message;
        }

        public String getSeller_state() {
            return seller_state;
        }

        public String getGoods_state() {
            return goods_state;
        }
    }

    public static class OrderInfoBean {

        private ExtendOrderCommonBean extend_order_common;
        /**
         * This is null when goods_list is absent; an empty JSON array gives an empty list.
         */
        private List<GoodsListBean> goods_list;

        public ExtendOrderCommonBean getExtend_order_common() {
            return extend_order_common;
        }

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        public static class ExtendOrderCommonBean {

            /**
             * Here reciver_name sits inside extend_order_common, whereas RealOrder_info2 keeps it
             * at the order's top level.
             */
            private String reciver_name;
            private ReciverInfoBean reciver_info;

            public String getReciver_name() {
                return reciver_name;
            }

            public ReciverInfoBean getReciver_info() {
                return reciver_info;
            }

            public static class ReciverInfoBean {

                private String phone;
                private String mob_phone;
                private String address;

                public String getPhone() {
                    return phone;
                }

                public String getMob_phone() {
                    return mob_phone;
                }

                public String getAddress() {
                    return address;
                }
            }
        }

        public static class GoodsListBean {

            private String goods_name;
            private String goods_price;
            private String goods_num;
            /**
             * The image key is goods_image, not image_60_url as in RealOrder_info2's goods list,
             * so the two bean types are not interchangeable.
             */
            private String goods_image;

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
        }
    }
}
