/*
 * JSON model for the store's carriers: one list whose entries each carry an id and a name, both
 * strings. It has getters only, so the parser fills the fields by their key names.
 */
package com.nortezo.aipbbs.business.model;

import java.util.List;

/**
 * 店铺物流公司 (seller_order/get_express_mycompany: datas.express_company)
 */
public class Express_list {

    /**
     * Null when the reply has no my_express_list key.
     */
    private List<MyExpressListBean> my_express_list;

    public List<MyExpressListBean> getMy_express_list() {
        return my_express_list;
    }

    public static class MyExpressListBean {

        private String id;
        private String e_name;

        public String getId() {
            return id;
        }

        public String getE_name() {
            return e_name;
        }
    }
}
