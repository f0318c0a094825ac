/*
 * Shows one list of refund or return requests, chosen by three constructor arguments: the server
 * action, the JSON field holding the list, and the key passed to RefundOrderDetailActivity.
 * onCreateView wires the list and requests page 1 once. The reply replaces mData and refreshes the
 * adapter. mData is shared by the network callback, the adapter and the item-click listener, all
 * on the main thread, and a tap opens the detail screen with the tapped row's refund id.
 */
package com.nortezo.aipbbs.business.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.activity.RefundOrderDetailActivity;
import com.nortezo.aipbbs.business.model.Refund_info;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;

/**
 * 退款列表（TuiHuoFragment 用同样的方式显示退货列表）
 */
public class TuiKuanFragment extends Fragment {

    private View view;
    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;
    private MyAdapter myAdapter;
    /**
     * Holds the rows in server order; list positions index straight into it.
     */
    private List<Refund_info.RefundBean> mData = new ArrayList<>();
    private String act;       // seller_refund 退款 / seller_return 退货
    private String listName;  // refund_list / return_list
    private int detailKey;    // RefundOrderDetailActivity: 1 退款, 2 退货

    /**
     * Public no-argument constructor that Android uses to create the fragment; it selects the
     * refund settings.
     */
    public TuiKuanFragment() {
        this("seller_refund", "refund_list", 1);
    }

    /**
     * Protected so that subclasses such as TuiHuoFragment can supply another action, list field
     * and detail key.
     */
    protected TuiKuanFragment(String act, String listName, int detailKey) {
        this.act = act;
        this.listName = listName;
        this.detailKey = detailKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_tui_kuan, container, false);
        ListView mListView = (ListView) view.findViewById(R.id.listview_refund);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment's detailKey tells the detail screen whether the id belongs to a
                // refund or a return.
                RefundOrderDetailActivity.startActivity(getContext(), detailKey, mData.get(position).getRefund_id());
            }
        });
        initData();
        return view;
    }

    /**
     * Only page 1 is requested: curpage is fixed at 1 and there is no paging.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("key", Preference.getUserKey());
        OkHttpUtils.post()
                .url("https://shop.example/mobile/index.php?act=" + act + "&op=index&curpage=1")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("退款列表请求失败", "error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("退款列表请求成功", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Any code other than "200" is ignored, so the list keeps its current
                            // rows.
                            if (code.equals("200")) {
                                JSONObject datas = new JSONObject(jsonObject.getString("datas"));
                                // listName picks the array under datas, "refund_list" for refunds
                                // and "return_list" for returns.
                                List<Refund_info.RefundBean> list = GsonUtils.parseJSONArray(datas.getString(listName), new TypeToken<ArrayList<Refund_info.RefundBean>>() {
                                }.getType());
                                // A null parse result leaves the old rows in place; a non-null
                                // list fully replaces them.
                                if (list != null) {
                                    mData.clear();
                                    mData.addAll(list);
                                    myAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored as the view's tag, so findViewById
         * runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row's own layout params from the item file
                // are not applied by the list.
                convertView = inflater.inflate(R.layout.item_refund, null);
                holder.tv_refund_sn = (TextView) convertView.findViewById(R.id.tv_refund_sn);
                holder.tv_refund_goods = (TextView) convertView.findViewById(R.id.tv_refund_goods);
                holder.tv_refund_amount = (TextView) convertView.findViewById(R.id.tv_refund_amount);
                holder.tv_refund_state = (TextView) convertView.findViewById(R.id.tv_refund_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Refund_info.RefundBean refund = mData.get(position);
            holder.tv_refund_sn.setText(refund.getOrder_sn());
            holder.tv_refund_goods.setText(refund.getGoods_name());
            // The amount is shown as sent, prefixed with the yuan sign, for example "50.00"
            // becomes "￥50.00".
            holder.tv_refund_amount.setText("￥" + refund.getRefund_amount());
            String seller_state = refund.getSeller_state();
            // Maps seller_state codes "1", "2" and "3" to pending review, agreed and refused; any
            // other value is shown as raw text.
            if (seller_state.equals("1")) {
                holder.tv_refund_state.setText("待审核");
            } else if (seller_state.equals("2")) {
                holder.tv_refund_state.setText("同意");
            } else if (seller_state.equals("3")) {
                holder.tv_refund_state.setText("不同意");
            } else {
                holder.tv_refund_state.setText(seller_state);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's four text views; stored on the row view with setTag.
     */
    class ViewHolder {
        TextView tv_refund_sn;
        TextView tv_refund_goods;
        TextView tv_refund_amount;
        TextView tv_refund_state;
    }
}
