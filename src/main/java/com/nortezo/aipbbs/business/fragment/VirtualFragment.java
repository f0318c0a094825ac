/*
 * Shows a paged list of virtual orders with pull-to-refresh and load-more. The filter key comes
 * from the constructor and is turned into request parameters by RealOrderFragment.putFilter.
 * MyListener sets mPage and isPullDown and then calls initData. The response callback reads both
 * fields to decide whether to replace or append rows and which indicator to finish. The first load
 * runs from onCreateView with page 1 in replace mode, before any refresh layout is stored. Taps
 * open VirtualOrderDetailActivity with the row's order id.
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
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.activity.VirtualOrderDetailActivity;
import com.nortezo.aipbbs.business.model.VirtualOrder_info;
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

import pullableview.PullToRefreshLayout;

import zhengkai.com.lib_duoma.utils.GsonUtils;

/**
 * 电子订单列表，筛选条件同实物订单
 */
public class VirtualFragment extends Fragment {

    private View view;
    private LayoutInflater inflater;
    private ListView mListView;
    /**
     * Read from Preference once in initUI and reused for every page request.
     */
    private String userKey;
    /**
     * 1-based page number, sent as curpage; raised by load-more and reset to 1 by refresh.
     */
    private int mPage = 1;
    /**
     * True means the next reply replaces mData, false means it is appended; starts true so the
     * first load replaces.
     */
    private boolean isPullDown = true;
    private MyAdapter myAdapter;
    /**
     * Null until the user first pulls or loads more, so the initial load finishes no indicator.
     */
    private PullToRefreshLayout mPullToRefreshLayout;
    private List<VirtualOrder_info> mData = new ArrayList<>();
    private String TAG = "VirtualFragment";
    /**
     * Filter code handed to RealOrderFragment.putFilter; it stays 0 when the no-argument
     * constructor is used.
     */
    private int key;

    public VirtualFragment() {
    }

    /**
     * Lets the host create one list per filter, for example a list filtered by a date key.
     */
    public VirtualFragment(int key) {
        this.key = key;
        Log.e(TAG, "key: =" + key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_virtual, container, false);
        initUI();
        initData();
        return view;
    }

    private void initUI() {
        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_virtual);
        ptrl.setOnRefreshListener(new MyListener());
        userKey = Preference.getUserKey();
        mListView = (ListView) view.findViewById(R.id.listview_virtual);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The 1 tells the detail screen which kind of opening this is; the order id comes
                // from the tapped row in mData.
                VirtualOrderDetailActivity.startActivity(getContext(), 1, mData.get(position).getOrder_id());
            }
        });
    }

    /**
     * 获取电子订单列表
     * key 6-8 按日期筛选，key 9-13 按订单状态筛选
     */
    private void initData() {
        // The page is placed in the query string, for example mPage 3 gives curpage=3.
        String url = String.format("https://www.shop.example/mobile/index.php?act=seller_vr_order&op=order_list&curpage=%d", mPage);
        Log.e("替换页数", url);

        Map<String, String> params = new HashMap<>();
        RealOrderFragment.putFilter(params, key);
        // Put after the filter entries, so "key" always carries the user key.
        params.put("key", userKey);
        OkHttpUtils.post().url(url).params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // As in RealOrderFragment: the indicator ends as failed, a failed load-more is asked for again
                        if (isPullDown) {
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.refreshFinish(1);
                            }
                        } else {
                            // For example, a failed load of page 3 puts mPage back to 2, so the
                            // next load-more requests page 3 again.
                            mPage--;
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.loadmoreFinish(1);
                            }
                        }
                        Log.e("电子订单请求失败", "onError: ");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("电子订单请求成功", response);
                        // Both indicators finish as successful before parsing, so a malformed
                        // reply still ends the spinner.
                        if (mPullToRefreshLayout != null) {
                            if (isPullDown) {
                                mPullToRefreshLayout.refreshFinish(0);
                            } else {
                                mPullToRefreshLayout.loadmoreFinish(0);
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // page_total sits at the top level of the reply, beside datas rather
                            // than inside it.
                            String page_total = jsonObject.getString("page_total");
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("datas"));
                            String order_list = jsonObject1.getString("order_list");
                            List<VirtualOrder_info> orderList = GsonUtils.parseJSONArray(order_list, new TypeToken<ArrayList<VirtualOrder_info>>() {
                            }.getType());
                            // A null list leaves both the rows and the page count unchanged.
                            if (orderList != null) {
                                if (isPullDown) {
                                    mData.clear();
                                    mData.addAll(orderList);
                                } else {
                                    // Past the last page nothing is appended: with page_total "3",
                                    // a fourth load-more sets mPage to 4 and only the toast
                                    // appears.
                                    if (mPage > Integer.valueOf(page_total)) {
                                        Toast.makeText(getContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mData.addAll(orderList);
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The only place mPullToRefreshLayout is set; it stores the layout that triggered the action
     * so the callback can finish it.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            mPullToRefreshLayout = pullToRefreshLayout;
            // Refresh always starts over at the first page and replaces all rows.
            mPage = 1;
            isPullDown = true;
            initData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            mPullToRefreshLayout = pullToRefreshLayout;
            // Raised before the request; onError lowers it again if the load fails.
            mPage++;
            isPullDown = false;
            initData();
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag; the parameter named view shadows the
         * fragment's root view field here.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_virtual_order, null);
                viewHolder.tv_virtual_sn = (TextView) view.findViewById(R.id.tv_virtual_sn);
                viewHolder.tv_virtual_goods = (TextView) view.findViewById(R.id.tv_virtual_goods);
                viewHolder.tv_virtual_amount = (TextView) view.findViewById(R.id.tv_virtual_amount);
                viewHolder.tv_virtual_state = (TextView) view.findViewById(R.id.tv_virtual_state);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            VirtualOrder_info order = mData.get(i);
            viewHolder.tv_virtual_sn.setText(order.getOrder_sn());
            viewHolder.tv_virtual_goods.setText(order.getGoods_name());
            viewHolder.tv_virtual_amount.setText("￥" + order.getOrder_amount());
            String order_state = order.getOrder_state();
            // Maps order_state "0", "10", "20", "30" and "40" to cancelled, awaiting payment,
            // paid, shipped and received; other values are shown as raw text.
            if (order_state.equals("0")) {
                viewHolder.tv_virtual_state.setText("已取消");
            } else if (order_state.equals("10")) {
                viewHolder.tv_virtual_state.setText("待付款");
            } else if (order_state.equals("20")) {
                viewHolder.tv_virtual_state.setText("已付款");
            } else if (order_state.equals("30")) {
                viewHolder.tv_virtual_state.setText("已发货");
            } else if (order_state.equals("40")) {
                viewHolder.tv_virtual_state.setText("已收货");
            } else {
                viewHolder.tv_virtual_state.setText(order_state);
            }
            return view;
        }
    }

    /**
     * Caches one order row's four text views, stored on the row with setTag.
     */
    class ViewHolder {
        TextView tv_virtual_sn;
        TextView tv_virtual_goods;
        TextView tv_virtual_amount;
        TextView tv_virtual_state;
    }
}
