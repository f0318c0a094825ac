/*
 * Shows the detail of one physical-goods order to the seller and offers actions on it. Callers
 * start it through startActivity, which puts the order id into the intent. onCreate reads that id,
 * builds the title bar and the views, and then posts the key and the order id to fetch the order.
 * The response is turned into a RealOrder_info2 kept in realOrder_info, which fills the text
 * fields, the goods rows in MyAdapter and the action panel matching the order state. Button clicks
 * then pass that same object on to the delivery and tracking screens, or post a cancel request
 * with a typed reason.
 */
package com.nortezo.aipbbs.business.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.RealOrder_group_list;
import com.nortezo.aipbbs.business.model.RealOrder_info2;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;
import zhengkai.com.lib_duoma.utils.UILUtils;

/**
 * 实物订单详情
 */
public class RealOrderDetailActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Extra names shared by startActivity and parseIntent, so the sender and the reader always
     * agree on the keys.
     */
    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private int key;
    /**
     * Order id from the intent; it is sent as order_id both when loading the order and when
     * cancelling it.
     */
    private String data;
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;
    private TextView tv_order_detail_state;
    private TextView tv_order_detail_cn;
    private TextView tv_order_detail_time;
    private TextView tv_order_detail_pay_time;
    private TextView tv_order_detail_buyerID;
    private TextView tv_order_detail_buyer_message;
    private TextView tv_order_detail_receiver;
    private TextView tv_order_detail_guHua;
    private TextView tv_order_detail_phone;
    private TextView tv_order_detail_address;
    private TextView tv_order_detail_postcode;
    private String userKey;
    private LinearLayout linear_order_detail_daifukuan;
    private LinearLayout linear_order_detail_deliver;
    private LinearLayout linear_order_detail_logistics;
    private String TAG = "RealOrderDetailActivity";
    private MyAdapter myAdapter;
    /**
     * Backs MyAdapter; the load response replaces its contents in place, so the adapter keeps the
     * same list instance.
     */
    private List<RealOrder_info2.GoodsListBean> goods_list = new ArrayList<>();
    private RealOrder_group_list data1;
    /**
     * Stays null until a load succeeds. The deliver and tracking buttons forward it as the "data"
     * extra, which QueryLogisticsActivity reads and dereferences at once.
     */
    private RealOrder_info2 realOrder_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_order_detail);
        // Runs first so that data holds the order id before initData posts it.
        parseIntent();
        initActionBar();
        initUI();
        // Comes after initUI because the request needs userKey, and the callback writes to the
        // views and the adapter set up there.
        initData();
        //加入activy管理
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //从activity管理器中移除
        ActivityCollector.removeActivity(this);
    }

    private void initData() {
        getOrderData();
    }

    /**
     * 获取订单数据
     */
    private void getOrderData() {
        Map<String, String> map = new HashMap<>();
        map.put("key", userKey);
        map.put("order_id", data);
        LogUtil.LogShitou("params  === order_id:" + data);

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.shop.example/mobile/index.php?act=seller_order&op=order_info");
        postFormBuilder.params(map).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.LogShitou("实物订单详情请求成功 Y ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Only code 200 is handled; any other code leaves every field as the layout
                    // set it.
                    if (code.equals("200")) {
                        // datas is read as text and parsed again to reach order_info, which Gson
                        // then maps onto RealOrder_info2.
                        String datas = jsonObject.getString("datas");
                        JSONObject jsonObject2 = new JSONObject(datas);
                        String order_info = jsonObject2.getString("order_info");

                        realOrder_info = GsonUtils.parseJSON(order_info, RealOrder_info2.class);
                        List<RealOrder_info2.GoodsListBean> goods_list1 = realOrder_info.getGoods_list();
                        // A missing goods list leaves the current rows as they are; otherwise the
                        // list is replaced, not appended to.
                        if (goods_list1 != null) {
                            goods_list.clear();
                            goods_list.addAll(goods_list1);
                        }
                        myAdapter.notifyDataSetChanged();

                        String order_state = realOrder_info.getOrder_state();
                        String order_sn = realOrder_info.getOrder_sn();
                        String add_time = realOrder_info.getAdd_time();
                        String payment_time = realOrder_info.getPayment_time();
                        String buyer_name = realOrder_info.getBuyer_name();
                        String reciver_name = realOrder_info.getReciver_name();
                        RealOrder_info2.ExtendOrderCommonBean extend_order_common = realOrder_info.getExtend_order_common();
                        // extend_order_common and its reciver_info must both be present; a null
                        // here throws before any of the text fields below are set.
                        String order_message = extend_order_common.getOrder_message(); //买家留言
                        RealOrder_info2.ExtendOrderCommonBean.ReciverInfoBean reciver_info = extend_order_common.getReciver_info();
                        String phone = reciver_info.getPhone(); //座机
                        // Final so that the click listener below can capture it for dialing.
                        final String mob_phone = reciver_info.getMob_phone(); //手机号码
                        String address = reciver_info.getAddress(); //收货地址

                        tv_order_detail_cn.setText(order_sn);
                        // Each known state sets its label, and states 10, 20 and 30 also make
                        // their action panel visible; for example "20" shows the paid label and
                        // the deliver panel. A value outside these five cases leaves the status
                        // text untouched.
                        switch (order_state) {
                            case "0": //取消
                                tv_order_detail_state.setText("已取消");
                                break;
                            case "10": //待付款
                                tv_order_detail_state.setText("待付款");
                                linear_order_detail_daifukuan.setVisibility(View.VISIBLE);
                                break;
                            case "20": //已付款
                                tv_order_detail_state.setText("已付款");
                                linear_order_detail_deliver.setVisibility(View.VISIBLE);
                                break;
                            case "30": //已发货
                                tv_order_detail_state.setText("已发货");
                                linear_order_detail_logistics.setVisibility(View.VISIBLE);
                                break;
                            case "40": //已收货
                                tv_order_detail_state.setText("已收货");
                                break;
                        }
                        tv_order_detail_time.setText(add_time);
                        tv_order_detail_pay_time.setText(payment_time);
                        tv_order_detail_buyerID.setText(buyer_name);
                        tv_order_detail_receiver.setText(reciver_name);
                        tv_order_detail_address.setText(address);
                        tv_order_detail_guHua.setText(phone);
                        tv_order_detail_phone.setText(mob_phone);
                        // Tapping the mobile number opens the dial confirmation; takePhone does
                        // nothing for a null or empty number.
                        tv_order_detail_phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                takePhone(mob_phone);
                            }
                        });

                        tv_order_detail_buyer_message.setText(order_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                // A network failure is only logged; the user sees no message and the fields stay
                // as the layout set them.
                Log.e("实物订单详情请求失败", "error");
            }
        });
    }

    /**
     * Asks for confirmation before dialing with ACTION_CALL, which needs CALL_PHONE at run time.
     * The cancel button has no listener, so it only closes the dialog.
     */
    private void takePhone(final String tel) {
        if (tel == null || tel.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("拨号请求").setMessage("是否拨打该号码").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                // If the permission is not yet granted, it is requested with request code 1, and
                // the call intent is not started in that branch.
                if (ActivityCompat.checkSelfPermission(RealOrderDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RealOrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);

                } else {
                    startActivity(intent);
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Looks up every view and registers this activity as the click handler of the five action
     * buttons, so onClick dispatches on the view id.
     */
    private void initUI() {
        userKey = Preference.getUserKey();
        tv_order_detail_state = (TextView) findViewById(R.id.tv_order_detail_state); //订单状态
        tv_order_detail_cn = (TextView) findViewById(R.id.tv_order_detail_cn); //订单号码
        tv_order_detail_time = (TextView) findViewById(R.id.tv_order_detail_time);//下单时间
        tv_order_detail_pay_time = (TextView) findViewById(R.id.tv_order_detail_pay_time);//付款时间
        tv_order_detail_buyerID = (TextView) findViewById(R.id.tv_order_detail_buyerID);//买家ID
        tv_order_detail_buyer_message = (TextView) findViewById(R.id.tv_order_detail_buyer_message);//买家留言
        tv_order_detail_receiver = (TextView) findViewById(R.id.tv_order_detail_receiver);//收货人姓名
        tv_order_detail_guHua = (TextView) findViewById(R.id.tv_order_detail_guHua);//固定电话
        tv_order_detail_phone = (TextView) findViewById(R.id.tv_order_detail_phone);//联系电话
        tv_order_detail_address = (TextView) findViewById(R.id.tv_order_detail_address);//收货地址
        tv_order_detail_postcode = (TextView) findViewById(R.id.tv_order_detail_postcode);//邮政编码

        linear_order_detail_daifukuan = (LinearLayout) findViewById(R.id.linear_order_detail_daifukuan); //待付款
        linear_order_detail_deliver = (LinearLayout) findViewById(R.id.linear_order_detail_deliver); //待发货
        linear_order_detail_logistics = (LinearLayout) findViewById(R.id.linear_order_detail_logistics); //查看物流
        ListView listView = (ListView) findViewById(R.id.lv_order_detail);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        findViewById(R.id.btn_order_detail_deliver).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_disagree_refund).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_agree_refund).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_logistics).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_close).setOnClickListener(this);

    }

    /**
     * Entry point for other screens: key and data travel under EXTRA_KEY and EXTRA_DATA, where
     * data is the order id string.
     */
    public static void startActivity(Context context, int key, String data) {
        Intent intent = new Intent();
        intent.setClass(context, RealOrderDetailActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }

    private void parseIntent() {
        // key falls back to -1 when the caller supplied none.
        key = getIntent().getIntExtra(EXTRA_KEY, -1);
        data = getIntent().getStringExtra(EXTRA_DATA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the loaded order to FillOrderActivity under "data"; before the load
            // completes, this value is null.
            case R.id.btn_order_detail_deliver://去发货
                Intent intent = new Intent(this, FillOrderActivity.class);
                intent.putExtra("data", realOrder_info);
                startActivity(intent);
                break;
            case R.id.btn_order_detail_disagree_refund:
                break;
            case R.id.btn_order_detail_agree_refund:
                break;
            case R.id.btn_order_detail_logistics: //查看物流
                // Uses the same "data" key that QueryLogisticsActivity reads in its parseIntent.
                Intent intent2=new Intent(this,QueryLogisticsActivity.class);
                intent2.putExtra("data",realOrder_info);
                startActivity(intent2);

                break;
            case R.id.btn_order_detail_close://取消交易
                postClose();

                break;
        }
    }

    /**
     * 提交关闭请求
     */
    private void postClose() {
        // Shows a dialog with a text box for the reason. Confirming posts the key, the order id
        // and the trimmed reason, so an empty box sends an empty reason.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消订单");
        final EditText editText = new EditText(this);
        editText.setHint("请填写取消原因");
        builder.setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = editText.getText().toString().trim();
                Map<String, String> map = new HashMap<>();
                map.put("key", userKey);
                map.put("order_id", data);
                map.put("reason", s);

                //取消订单
                PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.shop.example/mobile/index.php?act=seller_order&op=order_cancel");
                postFormBuilder.params(map).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.LogShitou("取消实物订单请求失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("取消实物订单请求成功", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Code 200 only shows a success toast; the detail fields on this
                            // screen are not reloaded here.
                            if (code.equals("200")) {
                                Toast.makeText(RealOrderDetailActivity.this, "成功取消订单", Toast.LENGTH_LONG).show();

                            } else if (code.equals("250")) {
                                // Code "250" shows the server message from datas.error; other
                                // codes and network errors produce no toast.
                                JSONObject datas = jsonObject.getJSONObject("datas");
                                String error = datas.getString("error");
                                Toast.makeText(RealOrderDetailActivity.this, error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * action bar
     */
    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        tv_top_title.setText("订单详情");
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One row per goods item in goods_list, recycled through the ViewHolder tag.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goods_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_real_order_detail, null);

                holder.tv_order_intro = (TextView) convertView.findViewById(R.id.tv_order_intro);//商品描述
                holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);//商品数量
                holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);//商品价格
                holder.tv_order_color = (TextView) convertView.findViewById(R.id.tv_order_color);//商品颜色
                holder.img_order_photo = (ImageView) convertView.findViewById(R.id.img_order_photo);//商品图片

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RealOrder_info2.GoodsListBean data1 = goods_list.get(position);
            String goods_name = data1.getGoods_name();
            String goods_price = data1.getGoods_price();
            String goods_num = data1.getGoods_num();
            String image_60_url = data1.getImage_60_url();
            holder.tv_order_intro.setText(goods_name);
            // Price and count get fixed prefixes; for example goods_price "9.90" and goods_num "2"
            // show as "￥:9.90" and "x2".
            holder.tv_order_price.setText("￥:" + goods_price);
            holder.tv_order_number.setText("x" + goods_num);
            UILUtils.displayImageNoAnim(image_60_url, holder.img_order_photo);
            return convertView;
        }
    }

    /**
     * Holds the row views found once per inflated row; getView fills only the photo, description,
     * price and count.
     */
    class ViewHolder {

        TextView tv_order_time; //子订单时间
        ImageView img_order_photo; //图片
        TextView tv_order_intro; //描述
        TextView tv_order_price; //价格
        TextView tv_order_buff; //保障
        TextView tv_order_color; //颜色
        TextView tv_order_number; //数量

        TextView tv_order_id;
        TextView tv_order_name;
        TextView tv_order_all_price; //总订单价格
        TextView tv_order_freight; //运费
        TextView tv_order_all_number;

    }
}
