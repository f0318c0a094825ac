package com.nortezo.aipbbs.business.model;

/**
 * 退货详情：RefundOrderDetailActivity 只声明了这个类型，退货数据用 Refund_info 的 bean 解析
 */
public class Return_info {
}
