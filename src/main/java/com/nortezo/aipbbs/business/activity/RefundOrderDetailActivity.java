/*
 * Shows the seller's view of one refund request or one return-and-refund request, and lets the
 * seller approve it, reject it, or confirm whether returned goods arrived. onCreate reads the mode
 * key and the request id from the intent and binds the views. It then posts to the view endpoint
 * that matches the mode; the reply fills the header fields, turns on action panels according to
 * seller_state and goods_state, and refills goods_list, which backs the goods adapter. Button
 * clicks go through confirmation dialogs to the edit or receive endpoints, whose replies are shown
 * only as toasts. Every request sends the userKey stored from Preference.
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
import com.nortezo.aipbbs.business.model.Refund_info;
import com.nortezo.aipbbs.business.model.Return_info;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.nortezo.aipbbs.business.utils.TimeUtils;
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
import zhengkai.com.lib_duoma.utils.UILUtils;

/**
 * Opened through the static startActivity helper, which writes the mode and id extras that
 * parseIntent reads back. The instance is added to ActivityCollector in onCreate and removed in
 * onDestroy.
 */
public class RefundOrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "RealOrderDetailActivity";
    /**
     * The writer (startActivity) and the reader (parseIntent) both use these two extra names, so a
     * change must be made in both places.
     */
    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_DATA = "EXTRA_DATA";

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

    /**
     * The layout decides the starting visibility of every panel. getOrderData only ever switches
     * the refund, return and shouhuo panels.
     */
    private LinearLayout linear_order_detail_daifukuan;
    private LinearLayout linear_order_detail_deliver;
    private LinearLayout linear_order_detail_logistics;
    private LinearLayout linear_order_detail_refund;
    private LinearLayout linear_order_detail_return;
    private LinearLayout linear_order_detail_shouhuo;


    /**
     * Created in initUI before any data arrives, so the list stays empty until the detail response
     * fills goods_list.
     */
    private MyAdapter myAdapter;
    private String userKey;
    /**
     * Mode: 1 is a refund, 2 is a return with refund, and -1 means the extra was missing. It
     * chooses the endpoints, the id parameter name and how the reply is parsed.
     */
    private int key;
    /**
     * Request id from the intent. It is sent as refund_id or return_id, both when loading and when
     * the seller acts.
     */
    private String data;
    private RealOrder_group_list data1;
    /**
     * Assigned only when key is 1; in mode 2 the reply is parsed into separate beans instead.
     */
    private Refund_info refundOrder_info;
    private Return_info returnOrder_info;

    /**
     * The adapter's backing list. The response handler clears and refills it in place, then calls
     * notifyDataSetChanged so the ListView rereads getCount.
     */
    private List<Refund_info.OrderInfoBean.GoodsListBean> goods_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_order_detail);
        // parseIntent runs first because getOrderData needs key and data. initUI must come before
        // initData because it loads userKey, creates myAdapter and binds the views the response
        // writes into.
        parseIntent();
        initActionBar();
        initUI();
        initData();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initUI() {
        // Read once here and reused by the detail, receive and edit requests.
        userKey = Preference.getUserKey();
        tv_order_detail_state = (TextView) findViewById(R.id.tv_order_detail_state);
        tv_order_detail_cn = (TextView) findViewById(R.id.tv_order_detail_cn);
        tv_order_detail_time = (TextView) findViewById(R.id.tv_order_detail_time);

        tv_order_detail_pay_time = (TextView) findViewById(R.id.tv_order_detail_pay_time);
        tv_order_detail_buyerID = (TextView) findViewById(R.id.tv_order_detail_buyerID);
        tv_order_detail_buyer_message = (TextView) findViewById(R.id.tv_order_detail_buyer_message);

        tv_order_detail_receiver = (TextView) findViewById(R.id.tv_order_detail_receiver);
        tv_order_detail_guHua = (TextView) findViewById(R.id.tv_order_detail_guHua);
        tv_order_detail_phone = (TextView) findViewById(R.id.tv_order_detail_phone);
        tv_order_detail_address = (TextView) findViewById(R.id.tv_order_detail_address);
        tv_order_detail_postcode = (TextView) findViewById(R.id.tv_order_detail_postcode);

        linear_order_detail_daifukuan = (LinearLayout) findViewById(R.id.linear_order_detail_daifukuan);
        linear_order_detail_deliver = (LinearLayout) findViewById(R.id.linear_order_detail_deliver);
        linear_order_detail_logistics = (LinearLayout) findViewById(R.id.linear_order_detail_logistics);
        linear_order_detail_refund = (LinearLayout) findViewById(R.id.linear_order_detail_refund);
        linear_order_detail_return = (LinearLayout) findViewById(R.id.linear_order_detail_return);
        linear_order_detail_shouhuo = (LinearLayout) findViewById(R.id.linear_order_detail_shouhuo);

        ListView lv_order_detail = (ListView) findViewById(R.id.lv_order_detail);
        myAdapter = new MyAdapter();
        lv_order_detail.setAdapter(myAdapter);

        // onClick has cases only for the receive, agree and disagree buttons, so clicks on the
        // deliver, logistics and close buttons reach the default branch.
        findViewById(R.id.btn_order_detail_deliver).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_disagree_refund).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_agree_refund).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_logistics).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_close).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_agree_return).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_disagree_return).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_not_receive).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_have_receive).setOnClickListener(this);

    }

    private void initData() {
        getOrderData();
    }

    private void getOrderData() {
        /**
         * key = 1 退款
         * key = 2 退款退货
         */
        Map<String, String> params = new HashMap<>();
        String url = null;
        // Example: key 1 with data "42" posts refund_id=42 to the seller_refund view; key 2 sends
        // the same id as return_id to seller_return.
        if (key == 1) {

            params.put("refund_id", data);
            url = "https://shop.example/mobile/index.php?act=seller_refund&op=view";

        } else if (key == 2) {

            params.put("return_id", data);
            url = "https://shop.example/mobile/index.php?act=seller_return&op=view";

        }
        // The user key is added after the mode branch, so it is part of the request in both modes.
        params.put("key", userKey);

        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                LogUtil.LogShitou("退款订单详情请求成功", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the string code "200" changes the screen. Any other code leaves the
                    // views as they were, and a malformed body ends in the JSONException handler.
                    String code = jsonObject.getString("code");
                    if (code.equals("200")){

                        // The payload is nested twice: the text of "datas" is parsed again, and
                        // its "data" member holds the detail.
                        String datas = jsonObject.getString("datas");
                        JSONObject jsonObjectData = new JSONObject(datas);
                        String data = jsonObjectData.getString("data");


                        Refund_info.RefundBean refund_info = null;
                        Refund_info.OrderInfoBean order_info = null;

                        // Both modes produce the same RefundBean/OrderInfoBean pair so that the
                        // rendering below is shared. Mode 1 parses the whole payload as
                        // Refund_info; mode 2 parses the "return" and "order_info" members
                        // separately into the same bean types.
                        if (key == 1){

                            refundOrder_info = GsonUtils.parseJSON(data, Refund_info.class);
                            refund_info = refundOrder_info.getRefund();
                            order_info = refundOrder_info.getOrder_info();

                        }else if (key==2){

                            JSONObject jsonObject2 = new JSONObject(data);
                            refund_info = GsonUtils.parseJSON(jsonObject2.getString("return"),Refund_info.RefundBean.class);
                            order_info = GsonUtils.parseJSON(jsonObject2.getString("order_info"),Refund_info.OrderInfoBean.class);

                        }

                            Refund_info.OrderInfoBean.ExtendOrderCommonBean extend_order_common = order_info.getExtend_order_common();
                            final Refund_info.OrderInfoBean.ExtendOrderCommonBean.ReciverInfoBean reciver_info = extend_order_common.getReciver_info();
                            final List<Refund_info.OrderInfoBean.GoodsListBean> goods_list = order_info.getGoods_list();

                            // If the reply has no goods list, the previous items stay. The adapter
                            // is notified either way.
                            if (goods_list!=null){
                                RefundOrderDetailActivity.this.goods_list.clear();
                                RefundOrderDetailActivity.this.goods_list.addAll(goods_list);
                            }
                            myAdapter.notifyDataSetChanged();

                            // The receiver's name comes from extend_order_common, while both phone
                            // numbers and the address come from its nested reciver_info.
                            final String reciver_name = extend_order_common.getReciver_name();
                            final String mob_phone = reciver_info.getMob_phone();
                            String phone = reciver_info.getPhone();

                            String order_sn = refund_info.getOrder_sn();
                            String add_time = refund_info.getAdd_time();
                            String seller_time = refund_info.getSeller_time();
                            String buyer_name = refund_info.getBuyer_name();
                            String buyer_message = refund_info.getBuyer_message();
                            String address = reciver_info.getAddress();

                            tv_order_detail_cn.setText(order_sn);

                            // 订单状态
                            String seller_state = refund_info.getSeller_state();
                            String goods_state = refund_info.getGoods_state();


                            // seller_state "1" (pending) shows the approve/reject panel for the
                            // current mode. "2" (agreed) shows the receipt panel for returns only
                            // when goods_state is "2", and hides it otherwise. "3" only changes
                            // the label. Any other value leaves the state text as the layout set
                            // it.
                            if (seller_state.equals("1")){

                                tv_order_detail_state.setText("待审核");
                                if (key==1){

                                    linear_order_detail_refund.setVisibility(View.VISIBLE);
                                }else if (key==2){

                                    linear_order_detail_return.setVisibility(View.VISIBLE);
                                }

                            }else if (seller_state.equals("2")){

                                tv_order_detail_state.setText("同意");
                                // The key 1 branch of this agreed case is empty, so an agreed
                                // refund only updates the state label.
                                if (key==2){

                                    if (goods_state.equals("2")){

                                        linear_order_detail_shouhuo.setVisibility(View.VISIBLE);
                                    }else {

                                        linear_order_detail_shouhuo.setVisibility(View.GONE);
                                    }


                                }else if (key==1){

                                }


                            }else if (seller_state.equals("3")){

                                tv_order_detail_state.setText("不同意");

                            }

                            // add_time arrives as a numeric string. Long.valueOf turns it into a
                            // long before TimeUtils formats it.
                            tv_order_detail_time.setText(TimeUtils.getDateThis(Long.valueOf(add_time)));

                            // A seller_time of "0" is shown as an empty field instead of being
                            // passed to the date formatter.
                            if (seller_time.equals("0")){

                                tv_order_detail_pay_time.setText("");
                            }else {
                                tv_order_detail_pay_time.setText(TimeUtils.getDateThis(Long.valueOf(seller_time)));
                            }
                            tv_order_detail_buyerID.setText(buyer_name);

                            tv_order_detail_receiver.setText(reciver_name);
                            tv_order_detail_address.setText(address);
                            tv_order_detail_guHua.setText(phone);
                            tv_order_detail_phone.setText(mob_phone);
                            // The listener captures this response's mobile number. A later
                            // response replaces it, so a tap always dials the most recent value.
                            tv_order_detail_phone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    takePhone(mob_phone);

                                }
                            });
                            tv_order_detail_buyer_message.setText(buyer_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("退款订单详情请求失败", "error");
            }
        });
    }

    /**
     * Null or empty numbers are ignored. Otherwise a confirm dialog appears, and only its positive
     * button builds the ACTION_CALL intent.
     */
    private void takePhone(final String tel) {

        if (tel == null || tel.isEmpty()) return;

        new AlertDialog.Builder(this).setTitle("拨号请求").setMessage("是否拨打该号码").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));

                // Without CALL_PHONE, the click requests it with request code 1 and returns, so
                // this tap never places the call.
                if (ActivityCompat.checkSelfPermission(RefundOrderDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(RefundOrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);

                    return;
                }
                startActivity(intent);
            }
        }).setNegativeButton("取消", null).show();

    }

    private void parseIntent() {
        // If the extra is absent, key falls back to -1, which matches neither mode branch in
        // getOrderData.
        key = getIntent().getIntExtra(EXTRA_KEY, -1);
        data = getIntent().getStringExtra(EXTRA_DATA);
    }

    @Override
    public void onClick(View v) {
        // Received sends return_type 4 and not received sends 3. Agree sends seller_state 2 and
        // disagree sends 3, with the id parameter named for the mode the button belongs to.
        switch (v.getId()) {
            case R.id.btn_order_detail_have_receive:

                isShouHuo(4);

                break;
            case R.id.btn_order_detail_not_receive:

                isShouHuo(3);

                break;
            case R.id.btn_order_detail_agree_return:
                isAgreeRefund("return_id",2);
                break;
            case R.id.btn_order_detail_disagree_return:
                isAgreeRefund("return_id",3);
                break;
            case R.id.btn_order_detail_disagree_refund:
                isAgreeRefund("refund_id",3);
                break;
            case R.id.btn_order_detail_agree_refund:
                isAgreeRefund("refund_id",2);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then posts return_type plus the stored return_id to the seller_return
     * receive endpoint. A returnType other than 3 or 4 leaves the dialog without a title.
     */
    private void isShouHuo(final int returnType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (returnType==4){

            builder.setTitle("已收货");
        }else if (returnType==3){

            builder.setTitle("未收货");
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The map is built inside the positive-button handler, so nothing is sent if the
                // seller cancels.
                Map<String,String> params = new HashMap<String,String>();
                params.put("key",userKey);
                params.put("return_type",String.valueOf(returnType));
                params.put("return_id",data);

                OkHttpUtils.post().url("https://shop.example/mobile/index.php?act=seller_return&op=receive").params(params).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.e("退款退货请求失败", "error");

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("退款退货请求成功", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Code "250" carries an error text under datas.error. Code "200"
                            // carries the message as the datas string itself. Other codes show
                            // nothing, and the detail view is not reloaded in either case.
                            if (code.equals("250")){

                                JSONObject datas = jsonObject.getJSONObject("datas");
                                String error = datas.getString("error");

                                Toast.makeText(RefundOrderDetailActivity.this,error,Toast.LENGTH_LONG).show();

                            }else if (code.equals("200")){

                                String datas = jsonObject.getString("datas");

                                Toast.makeText(RefundOrderDetailActivity.this,datas,Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        }).setNegativeButton("取消",null).show();
    }

    /**
     * idParam picks both the endpoint and the dialog titles: refund_id goes to seller_refund edit,
     * return_id to seller_return edit. sellerState 2 means approve and 3 means reject. For any
     * other idParam, url stays empty.
     */
    private void isAgreeRefund(final String idParam,final int sellerState) {

        String url = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (idParam.equals("refund_id")){

            if (sellerState==2){

                builder.setTitle("同意退款");
            }else if (sellerState==3){

                builder.setTitle("拒绝退款");
            }
            url = "https://shop.example/mobile/index.php?act=seller_refund&op=edit";
        }else if (idParam.equals("return_id")){

            if (sellerState==2){

                builder.setTitle("同意退货");
            }else if (sellerState==3){

                builder.setTitle("拒绝退货");
            }
            url = "https://shop.example/mobile/index.php?act=seller_return&op=edit";
        }
        // An inline EditText is placed in the dialog so the seller can add a review note, which is
        // sent as seller_message.
        final EditText editText = new EditText(this);
        editText.setHint("请填写审核备注");

        // url is reassigned above, so the anonymous listener cannot capture it directly; this
        // final copy is what the listener uses.
        final String finalUrl = url;
        builder.setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The note is read and trimmed when the button is pressed, not when the dialog is
                // built. An empty note is still sent, as an empty string.
                String message = editText.getText().toString().trim();

                Map<String,String> params = new HashMap<String,String>();
                params.put("key",userKey);
                params.put(idParam,data);
                params.put("seller_state",String.valueOf(sellerState));
                params.put("seller_message",message);

                OkHttpUtils.post().url(finalUrl).params(params).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.e("退款审核请求失败", "error");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("退款审核请求成功", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // This reply handling matches isShouHuo: "250" shows datas.error,
                            // "200" shows the datas text, and no other code gives any feedback.
                            if (code.equals("250")){

                                JSONObject datas = jsonObject.getJSONObject("datas");
                                String error = datas.getString("error");

                                Toast.makeText(RefundOrderDetailActivity.this,error,Toast.LENGTH_LONG).show();

                            }else if (code.equals("200")){

                                String datas = jsonObject.getString("datas");

                                Toast.makeText(RefundOrderDetailActivity.this,datas,Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        }).setNegativeButton("取消",null).show();
    }

    /**
     * Entry point for callers. For example, startActivity(ctx, 2, "15") opens the
     * return-and-refund detail for id 15. The key should be 1 or 2, because getOrderData sets a
     * URL only for those values.
     */
    public static void startActivity(Context context, int key, String data) {

        Intent intent = new Intent();
        intent.setClass(context, RefundOrderDetailActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);

        context.startActivity(intent);
    }

    /**
     * Sets the fixed title and makes the back area finish only this activity.
     */
    private void initActionBar() {

        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);

        tv_top_title.setText("订单详情");

        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RefundOrderDetailActivity.this.finish();

            }
        });

    }

    /**
     * Reads the outer goods_list directly, so the row count follows whatever the latest detail
     * response put there.
     */
    class MyAdapter extends BaseAdapter{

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
            // Each inflated row looks up its views once and stores them in a ViewHolder tag.
            // Recycled rows reuse the holder instead of calling findViewById again.
            if (convertView==null){

                holder = new ViewHolder();;
                convertView = getLayoutInflater().inflate(R.layout.item_real_order_detail,null);
                holder.tv_order_intro = (TextView) convertView.findViewById(R.id.tv_order_intro);
                holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
                holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
                holder.tv_order_color = (TextView) convertView.findViewById(R.id.tv_order_color);
                holder.img_order_photo = (ImageView) convertView.findViewById(R.id.img_order_photo);

                convertView.setTag(holder);
            }else {

                holder = (ViewHolder) convertView.getTag();
            }

            Refund_info.OrderInfoBean.GoodsListBean goodsListBean = goods_list.get(position);

            String goods_name = goodsListBean.getGoods_name();
            String goods_price = goodsListBean.getGoods_price();
            String goods_num = goodsListBean.getGoods_num();
            String goods_image = goodsListBean.getGoods_image();

            holder.tv_order_intro.setText(goods_name);
            // The price is shown with a "￥:" prefix and the quantity with an "x" prefix, both as
            // raw strings from the bean.
            holder.tv_order_price.setText("￥:" + goods_price);
            holder.tv_order_number.setText("x" + goods_num);

            // The image folder is the part of the file name before the first underscore. For
            // example, "12_abc.jpg" gives "12", so the URL ends in goods/12/12_abc.jpg. A name
            // with no underscore uses the whole name as the folder.
            String[] split = goods_image.split("_");

            String imgUrl = String.format("https://shop.example/data/upload/shop/store/goods/%s/",split[0])+goods_image;

            Log.e("虚拟订单图片","imgUrl="+imgUrl);

            // Loaded through UILUtils without an animation, so a recycled row's image view is
            // simply pointed at the new URL.
            UILUtils.displayImageNoAnim(imgUrl, holder.img_order_photo);

            return convertView;
        }
    }

    /**
     * Holds the row views found in getView; getView assigns the first five fields.
     */
    class ViewHolder{

        TextView tv_order_intro;
        TextView tv_order_number;
        TextView tv_order_price;
        TextView tv_order_color;
        ImageView img_order_photo;

        TextView tv_order_id;
        TextView tv_order_name;
        TextView tv_order_buff;
        TextView tv_order_freight;
        TextView tv_order_all_number;
        TextView tv_order_all_price;
        TextView tv_order_time;

    }

}
