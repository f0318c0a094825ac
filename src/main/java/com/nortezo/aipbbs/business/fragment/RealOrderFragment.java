/*
 * Shows a paged, pull-to-refresh list of a seller's orders, filtered by the int key given to the
 * constructor. onCreateView inflates the layout, then initUI wires the list, adapter and refresh
 * listener, and initData loads page one. initData builds form params through putFilter plus the
 * stored user key and posts them asynchronously. The callback finishes the refresh or load-more
 * indicator, then replaces mData on pull-down or appends to it on load-more, and notifies the
 * adapter. mPage and isPullDown are set by MyListener before each request and read back inside the
 * callback; tapping a row opens the detail screen for that row's order id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.activity.RealOrderDetailActivity;
import com.nortezo.aipbbs.business.model.RealOrder_group_list;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.nortezo.aipbbs.business.utils.TimeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lphutils.DensityUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pullableview.PullToRefreshLayout;

import zhengkai.com.lib_duoma.utils.GsonUtils;
import zhengkai.com.lib_duoma.utils.UILUtils;

/**
 * 销售情况列表
 */
public class RealOrderFragment extends Fragment {
    /**
     * Root of the inflated layout; initUI looks its children up here, so it must be assigned
     * before initUI runs.
     */
    private View view;
    /**
     * Kept so MyAdapter can inflate row layouts later.
     */
    private LayoutInflater inflater;
    /**
     * Found in initUI only to attach the listener; the indicator itself is finished through
     * mPullToRefreshLayout.
     */
    private PullToRefreshLayout ptrl;
    private ListView mListView;
    private String userKey;
    /**
     * One-based page number formatted into the request URL: reset to 1 on refresh, raised on
     * load-more and lowered again when a load-more fails.
     */
    private int mPage = 1;
    /**
     * True makes the response replace mData, false makes it append; it starts true so the first
     * load from onCreateView replaces.
     */
    private boolean isPullDown = true;
    private MyAdapter myAdapter;
    /**
     * Only set by MyListener, so during the first load started from onCreateView it is null and
     * the callbacks skip finishing the indicator.
     */
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Backing list for the adapter and the click listener; row position maps straight to an index
     * here because getCount returns its size.
     */
    private List<RealOrder_group_list> mData = new ArrayList<>();
    private static String TAG = "RealOrderFragment";
    /**
     * Selects the filter in putFilter; it stays 0 with the no-argument constructor, which matches
     * no filter branch.
     */
    private int key;

    public RealOrderFragment() {
    }

    public RealOrderFragment(int key) {
        this.key = key;
        Log.e(TAG, "key: =" + key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_real_order, container, false);
        // initUI must come first: it creates myAdapter, which the callback notifies, and reads
        // userKey, which initData sends.
        initUI();
        initData();
        return view;
    }

    private void initUI() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new MyListener());
        // Read once per view creation; sent under the "key" form field, separate from the int key
        // field.
        userKey = Preference.getUserKey();
        mListView = (ListView) view.findViewById(R.id.listview_friends);
        mListView.setDividerHeight(DensityUtil.px2dip(getContext(), 10));
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mData directly rather than the adapter's getItem, and passes the order id
                // of the tapped group's order_list.
                RealOrderDetailActivity.startActivity(getContext(), 1, mData.get(position).getOrder_list().getOrder_id());
            }
        });
    }

    /**
     * 获取销售情况列表
     * key 6-8 filter by date range, key 9-13 filter by order state.
     */
    private void initData() {
        // The page goes in the query string, e.g. after two load-mores from a fresh refresh mPage
        // is 3 and curpage=3 is requested.
        String url = String.format("https://www.shop.example/mobile/index.php?act=seller_order&op=order_list&curpage=%d", mPage);
        Log.e("替换页数", url);

        Map<String, String> params = new HashMap<>();
        // Date or state filters go in first; the user key is added afterwards under its own field
        // name.
        putFilter(params, key);
        params.put("key", userKey);
        OkHttpUtils.post().url(url).params(params)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The indicator is finished as failed, and a failed load-more rolls mPage
                        // back, so the next load-more asks for the failed page again.
                        if (isPullDown) {
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.refreshFinish(1);
                            }
                        } else {
                            mPage--;
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.loadmoreFinish(1);
                            }
                        }
                        Log.e("实物订单请求失败", "onError: ");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("实物订单请求成功", response);
                        // The indicator is finished as successful as soon as any response arrives,
                        // before the body is parsed, so a parse failure below still shows success.
                        if (isPullDown) {
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.refreshFinish(0);
                            }
                        } else {
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.loadmoreFinish(0);
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Kept as a string and converted with Integer.valueOf only on the
                            // load-more path.
                            String page_total = jsonObject.getString("page_total");
                            // datas is read as text and parsed again as an object, from which
                            // order_group_list is read as array text for Gson.
                            String datas = jsonObject.getString("datas");
                            JSONObject jsonObject1 = new JSONObject(datas);
                            String order_group_list = jsonObject1.getString("order_group_list");
                            List<RealOrder_group_list> groupList = GsonUtils.parseJSONArray(order_group_list, new TypeToken<ArrayList<RealOrder_group_list>>() {
                            }.getType());
                            Log.e(TAG, "onResponse: " + (groupList == null ? 0 : groupList.size()));
                            // A null parse result leaves mData and the list unchanged.
                            if (groupList != null) {
                                if (isPullDown) {
                                    mData.clear();
                                    mData.addAll(groupList);
                                } else {
                                    // Example: with page_total "3", a load-more that raised mPage
                                    // to 4 shows the all-loaded toast and appends nothing, while
                                    // mPage 3 appends the page.
                                    if (mPage > Integer.valueOf(page_total)) {
                                        Toast.makeText(getContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mData.addAll(groupList);
                                    }
                                }
                                // Runs after both the replace and the append paths so the list
                                // redraws from mData.
                                myAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Puts the filter of a key into the request: 6-8 a date range, 9-13 a state_type.
     * VirtualFragment sends the same filters.
     */
    static void putFilter(Map<String, String> params, int key) {
        // Stays empty unless key is 9 to 13, and is only sent for those keys.
        String state_type = "";
        // All three dates come from the current time through TimeUtils; date serves as the default
        // end date.
        String date = TimeUtils.getTodayDate(System.currentTimeMillis());
        String date2 = TimeUtils.getYesterdayDate(System.currentTimeMillis());
        String date3 = TimeUtils.getThirdMonthDate(System.currentTimeMillis());
        // Example: key 6 sends start date3 and end date (today), key 7 sends yesterday for both,
        // key 8 sends today for both.
        if (key == 6) {
            params.put("query_start_date", date3);
            Log.e(TAG, "起始日期: =" + date3);
        } else if (key == 7) {
            //date2昨天
            params.put("query_start_date", date2);
            Log.e(TAG, "起始日期: =" + date2);
            // Reassigned so the end date added below equals the start date for key 7.
            date = date2;
        } else if (key == 8) {
            params.put("query_start_date", date);
            Log.e(TAG, "起始日期: =" + date);
            LogUtil.LogShitou("开始时间date :" + date);
        } else if (key == 9) {
            state_type = "state_pay";
        } else if (key == 10) {
            state_type = "state_send";
        } else if (key == 11) {
            state_type = "state_send";
        } else if (key == 12) {
            state_type = "state_success";
        } else if (key == 13) {
            state_type = "state_cancel";
        }

        // The end date is added only for the date keys, after the branch above has settled its
        // value.
        if (key == 6 || key == 7 || key == 8) {
            Log.e(TAG, "结束日期: =" + date);
            params.put("query_end_date", date);
            LogUtil.LogShitou("结束时间date :" + date);
        }

        // Any key outside 6 to 13, such as 0 from the no-argument constructor, adds neither a date
        // nor a state filter.
        if (key == 9 || key == 10 || key == 11 || key == 12 || key == 13) {
            Log.e(TAG, "订单状态: =" + state_type);
            params.put("state_type", state_type);
        }
    }

    /**
     * Each handler stores the layout so the callback can finish its indicator, and sets mPage and
     * isPullDown before calling initData because the callback reads both.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            mPullToRefreshLayout = pullToRefreshLayout;
            // Back to the first page so the response replaces the whole list.
            mPage = 1;
            isPullDown = true;
            initData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            mPullToRefreshLayout = pullToRefreshLayout;
            // Raised before the request; onError lowers it again if this request fails.
            mPage++;
            isPullDown = false;
            initData();
        }
    }

    /**
     * Builds rows from mData; getItem and getItemId return fixed values, so callers read mData by
     * position instead.
     */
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its views cached in a holder only when no recycled view is
            // offered.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_real_order, null);
                viewHolder.tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
                viewHolder.tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
                viewHolder.tv_order_buff = (TextView) view.findViewById(R.id.tv_order_buff);
                viewHolder.tv_order_intro = (TextView) view.findViewById(R.id.tv_order_intro);
                viewHolder.tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
                viewHolder.tv_order_price = (TextView) view.findViewById(R.id.tv_order_price);
                viewHolder.tv_order_color = (TextView) view.findViewById(R.id.tv_order_color);
                viewHolder.tv_order_all_number = (TextView) view.findViewById(R.id.tv_order_good_number);
                viewHolder.tv_order_all_price = (TextView) view.findViewById(R.id.tv_order_good_price);
                viewHolder.tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
                viewHolder.tv_order_freight = (TextView) view.findViewById(R.id.tv_order_freight);
                viewHolder.img_order_photo = (ImageView) view.findViewById(R.id.img_order_photo);
                viewHolder.relative_order_logistics = (RelativeLayout) view.findViewById(R.id.relative_order_logistics);
                viewHolder.relative_order_fahuo = (RelativeLayout) view.findViewById(R.id.relative_order_fahuo);
                viewHolder.linearlayout_order_refund = (LinearLayout) view.findViewById(R.id.linearlayout_order_refund);
                viewHolder.relative_order_agree_refund = (RelativeLayout) view.findViewById(R.id.relative_order_agree_refund);
                viewHolder.relative_order_disagree_refund = (RelativeLayout) view.findViewById(R.id.relative_order_disagree_refund);
                // The holder is stored as the tag so a recycled row skips the findViewById
                // lookups.
                view.setTag(viewHolder);
            } else {
                // Rows are recycled, so each state branch below must set every view it touches.
                viewHolder = (ViewHolder) view.getTag();
            }
            RealOrder_group_list.OrderListBean orderListBean = mData.get(i).getOrder_list();
            String buyer_name = orderListBean.getBuyer_name();
            viewHolder.tv_order_name.setText(buyer_name);
            // add_time is parsed as a long and formatted by TimeUtils for display.
            String dateThis = TimeUtils.getDateThis(Long.valueOf(orderListBean.getAdd_time()));
            viewHolder.tv_order_time.setText(dateThis);
            String order_sn = orderListBean.getOrder_sn();
            viewHolder.tv_order_id.setText(order_sn);
            String order_amount = orderListBean.getOrder_amount();
            viewHolder.tv_order_all_price.setText(order_amount);
            int goods_count = orderListBean.getGoods_count();
            viewHolder.tv_order_all_number.setText(goods_count + "");
            String shipping_fee = orderListBean.getShipping_fee();
            viewHolder.tv_order_freight.setText("￥" + shipping_fee);
            // The state text chooses the badge background and which of the logistics and ship
            // panels is visible: awaiting payment or shipment shows the ship panel, awaiting
            // receipt shows the logistics panel, and cancelled or completed hide both.
            String stateDesc = orderListBean.getState_desc();
            if (stateDesc.equals("已取消")) {
                viewHolder.tv_order_buff.setText(stateDesc);
                viewHolder.tv_order_buff.setBackgroundResource(R.drawable.order_bg_fail);
                viewHolder.relative_order_logistics.setVisibility(View.GONE);
                viewHolder.relative_order_fahuo.setVisibility(View.GONE);
            } else if (stateDesc.equals("待付款") || stateDesc.equals("待发货")) {
                viewHolder.tv_order_buff.setText(stateDesc);
                viewHolder.tv_order_buff.setBackgroundResource(R.drawable.order_bg_daihexiao);
                viewHolder.relative_order_logistics.setVisibility(View.GONE);
                viewHolder.relative_order_fahuo.setVisibility(View.VISIBLE);
            } else if (stateDesc.equals("待收货")) {
                viewHolder.tv_order_buff.setText(stateDesc);
                viewHolder.tv_order_buff.setBackgroundResource(R.drawable.order_bg_success);
                viewHolder.relative_order_logistics.setVisibility(View.VISIBLE);
                viewHolder.relative_order_fahuo.setVisibility(View.GONE);
            } else if (stateDesc.equals("交易完成")) {
                viewHolder.tv_order_buff.setText(stateDesc);
                viewHolder.tv_order_buff.setBackgroundResource(R.drawable.order_bg_success);
                viewHolder.relative_order_logistics.setVisibility(View.GONE);
                viewHolder.relative_order_fahuo.setVisibility(View.GONE);
            } else {
                viewHolder.tv_order_buff.setText(stateDesc + "error");
                viewHolder.tv_order_buff.setBackgroundResource(R.drawable.order_bg_fail);
                viewHolder.relative_order_logistics.setVisibility(View.GONE);
                viewHolder.relative_order_fahuo.setVisibility(View.GONE);
            }
            List<RealOrder_group_list.OrderListBean.GoodsListBean> goods_list = orderListBean.getGoods_list();
            // Only the first goods entry is shown, so each order must have at least one goods
            // entry or get(0) throws.
            RealOrder_group_list.OrderListBean.GoodsListBean goodsListBean = goods_list.get(0);
            String goods_name = goodsListBean.getGoods_name();
            viewHolder.tv_order_intro.setText(goods_name);
            String goods_price = goodsListBean.getGoods_price();
            viewHolder.tv_order_price.setText("￥:" + goods_price);
            String goods_num = goodsListBean.getGoods_num();
            viewHolder.tv_order_number.setText("x" + goods_num);
            String img_url = goodsListBean.getImage_60_url();
            // Loaded through UILUtils every time, so a recycled row gets the image for its new
            // order.
            UILUtils.displayImageNoAnim(img_url, viewHolder.img_order_photo);
            return view;
        }
    }

    /**
     * Holds the child views of one inflated row, looked up once when the row is created.
     */
    class ViewHolder {
        TextView tv_order_name;
        TextView tv_order_time;
        TextView tv_order_buff;
        TextView tv_order_intro;
        TextView tv_order_color;
        TextView tv_order_number;
        TextView tv_order_price;

        TextView tv_order_all_number;
        TextView tv_order_all_price;
        TextView tv_order_freight;
        TextView tv_order_id;
        ImageView img_order_photo;
        RelativeLayout relative_order_logistics;
        RelativeLayout relative_order_fahuo;
        LinearLayout linearlayout_order_refund;
        RelativeLayout relative_order_agree_refund;
        RelativeLayout relative_order_disagree_refund;

    }
}
