/*
 * Supplies the return-list settings to TuiKuanFragment, which does all loading, display and item
 * taps.
 */
package com.nortezo.aipbbs.business.fragment;

/**
 * 退货列表：与退款列表相同，数据来自 seller_return/index，详情用 key 2
 */
public class TuiHuoFragment extends TuiKuanFragment {

    public TuiHuoFragment() {
        super("seller_return", "return_list", 2);
    }
}
