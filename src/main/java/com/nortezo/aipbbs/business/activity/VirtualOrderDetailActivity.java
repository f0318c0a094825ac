/*
 * Shows one seller order fetched from the shop's seller virtual-order endpoint and routes the
 * seller to follow-up actions. Callers launch it through the static startActivity helper, which
 * packs the order id into EXTRA_DATA. onCreate reads the extras, binds the title bar and views,
 * and only then posts the order request, because the response callback writes straight into those
 * views. The response is parsed into VirtualOrder_info and mapped onto text fields, the goods
 * image and an order-state label. The scan button obtains camera permission and launches the
 * scanner with request code 4. codeScan then posts the scanned code for redemption and opens
 * VerifyResultActivity on success.
 */
package com.nortezo.aipbbs.business.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.VirtualOrder_info;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.nortezo.aipbbs.business.utils.TimeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;
import zhengkai.com.lib_duoma.utils.UILUtils;

public class VirtualOrderDetailActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_top_title,tv_order_detail_state,tv_order_detail_cn,tv_order_detail_time,tv_order_detail_pay_time,
            tv_order_detail_buyerID,tv_order_detail_buyer_message,tv_order_detail_receiver,tv_order_detail_postcode,
            tv_order_detail_phone,tv_order_detail_address,tv_order_detail_guHua,tv_order_intro,tv_order_price,tv_order_number,
            tv_order_good_number,tv_order_good_price;
    private ImageView img_order_photo;
    private RelativeLayout relayout_top_back;
    /**
     * data is the order id taken from EXTRA_DATA and sent as order_id; userKey is the stored
     * session key sent as key with both requests.
     */
    private String data,userKey;
    /**
     * Read from EXTRA_KEY with -1 when the extra is absent.
     */
    private int key;
    /**
     * The extra names are shared by the static startActivity helper and parseIntent, so both must
     * use the same constants.
     */
    private static final String EXTRA_KEY="EXTRA_KEY";
    private static final String EXTRA_DATA="EXTRA_DATA";
    /**
     * linear_order_detail_hexiao is the redemption row, which is hidden when the loaded order is
     * in state "0".
     */
    private LinearLayout linear_order_detail_daifukuan,linear_order_detail_deliver,
    linear_order_detail_logistics,linear_order_detail_hexiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_order_detail);
        // parseIntent runs before initData so that the order id is set when the request is built.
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

    private void initData() {
        getOrderData();
    }

    private void getOrderData() {
        // Posts the session key and order id. The views are filled only when the JSON code is
        // exactly "200"; any other code leaves them as laid out.
        Map<String,String> params=new HashMap<>();
        params.put("key",userKey);
        params.put("order_id",data);
        OkHttpUtils.post()
                .url(   "https://www.shop.example/mobile/index.php?act=seller_vr_order&op=order_info")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("虚拟订单详情请求成功",response);
                        try {
                            JSONObject json=new JSONObject(response);
                            String code=json.getString("code");
                            if (code.equals("200")){
                                // datas is read as a string and parsed a second time, and its data
                                // field holds the order object that Gson maps onto
                                // VirtualOrder_info.
                                String datas=json.getString("datas");
                                JSONObject jsonDatas=new JSONObject(datas);
                                String data=jsonDatas.getString("data");
                                VirtualOrder_info virtualOrderinfo= GsonUtils.parseJSON(data,VirtualOrder_info.class);
                                final String order_state=virtualOrderinfo.getOrder_state();
                                String order_sn=virtualOrderinfo.getOrder_sn();
                                String add_time=virtualOrderinfo.getAdd_time();
                                String payment_time=virtualOrderinfo.getPayment_time();
                                final String buyer_name=virtualOrderinfo.getBuyer_name();
                                String buyer_msg=virtualOrderinfo.getBuyer_msg();
                                // buyer_phone is final because the phone click listener below
                                // captures it.
                                final String buyer_phone=virtualOrderinfo.getBuyer_phone();
                                String goods_name=virtualOrderinfo.getGoods_name();
                                String goods_price=virtualOrderinfo.getGoods_price();
                                String goods_num=virtualOrderinfo.getGoods_num();
                                String order_amount=virtualOrderinfo.getOrder_amount();
                                String goods_image=virtualOrderinfo.getGoods_image();



                                tv_order_intro.setText(goods_name);
                                tv_order_price.setText(goods_price);
                                tv_order_number.setText("x"+goods_num);
                                img_order_photo= (ImageView) findViewById(R.id.img_order_photo);
                                tv_order_good_number.setText(goods_num);
                                tv_order_good_price.setText(order_amount);
                                // The image directory is the part of the file name before the
                                // first underscore. For "12_abc.jpg" the URL ends in
                                // "/goods/12/12_abc.jpg", and a name with no underscore uses the
                                // whole name as the directory.
                                String goodidByurl=goods_image.split("_")[0];
                                String imgUrl="https://www.shop.example/data/upload/shop/store/goods/"
                                        +goodidByurl+"/"+goods_image;
                                Log.e("虚拟订单图片","imgUrl="+imgUrl);
                                UILUtils.displayImageNoAnim(imgUrl,img_order_photo);

                                tv_order_detail_cn.setText(order_sn);
                                // States map as 0 cancelled, which also hides the redemption row;
                                // 10 awaiting payment; 20 paid; 30 shipped; and 40 received. Any
                                // other value leaves the state label unchanged.
                                if (order_state.equals("0")) {
                                    tv_order_detail_state.setText("已取消");
                                    linear_order_detail_hexiao.setVisibility(View.GONE);
                                }
                                else if (order_state.equals("10"))
                                    tv_order_detail_state.setText("待付款");
                                else if (order_state.equals("20")) {
                                    tv_order_detail_state.setText("已付款");
                                }
                                else if (order_state.equals("30"))
                                    tv_order_detail_state.setText("已发货");
                                else if (order_state.equals("40"))
                                    tv_order_detail_state.setText("已收货");
                                // Timestamps arrive as numeric strings, parsed with Long.valueOf
                                // before TimeUtils.getDateThis formats them.
                                tv_order_detail_time.setText(TimeUtils.getDateThis(Long.valueOf(add_time)));
                                // A payment_time of "0" means no payment yet, so the field is left
                                // empty instead of formatting zero.
                                if (payment_time.equals("0")){
                                    tv_order_detail_pay_time.setText("");
                                }else {
                                    tv_order_detail_pay_time.setText(TimeUtils.getDateThis(Long.valueOf(payment_time)));
                                }

                                tv_order_detail_buyerID.setText(buyer_name);
                                tv_order_detail_phone.setText(buyer_phone);
                                // Tapping the phone number goes through takePhone's confirmation
                                // dialog rather than dialing at once.
                                tv_order_detail_phone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        takePhone(buyer_phone);
                                    }
                                });

                                tv_order_detail_buyer_message.setText(buyer_msg);


                            }
                        } catch (JSONException e) {
                            // Only JSON parsing errors are caught here; they are printed and the
                            // views keep whatever was already set.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                       // A failed request is only logged, and the screen keeps its layout
                       // defaults.
                       Log.e("虚拟订单详情请求失败","error");
                    }
                });
    }
    private void takePhone(final String tel) {
        // A null or empty number returns without showing a dialog.
        if (tel == null || tel.isEmpty())return;
        new AlertDialog.Builder(this)
                .setTitle("拨号请求")
                .setMessage("是否拨打该号码")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
                        // Without CALL_PHONE, confirming requests it with request code 1 and
                        // returns without dialing; no result handler in this class retries the
                        // call, so the user confirms again after granting.
                        if (ActivityCompat.checkSelfPermission(VirtualOrderDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VirtualOrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return;
                        }
                        // ACTION_CALL dials the tel: URI directly instead of opening the dialer
                        // for the user to press call.
                        startActivity(intent);


                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    private void initUI() {
        // The session key is read during view setup, which onCreate runs before initData sends it.
        userKey= Preference.getUserKey();
        tv_order_detail_state= (TextView) findViewById(R.id.tv_order_detail_state);
        tv_order_detail_cn= (TextView) findViewById(R.id.tv_order_detail_cn);
        tv_order_detail_time= (TextView) findViewById(R.id.tv_order_detail_time);
        tv_order_detail_pay_time= (TextView) findViewById(R.id.tv_order_detail_pay_time);
        tv_order_detail_buyerID= (TextView) findViewById(R.id.tv_order_detail_buyerID);
        tv_order_detail_buyer_message= (TextView) findViewById(R.id.tv_order_detail_buyer_message);
        tv_order_detail_receiver= (TextView) findViewById(R.id.tv_order_detail_receiver);
        tv_order_detail_guHua= (TextView) findViewById(R.id.tv_order_detail_guHua);
        tv_order_detail_phone= (TextView) findViewById(R.id.tv_order_detail_phone);
        tv_order_detail_address= (TextView) findViewById(R.id.tv_order_detail_address);
        tv_order_detail_postcode= (TextView) findViewById(R.id.tv_order_detail_postcode);
        tv_order_intro = (TextView) findViewById(R.id.tv_order_intro);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        img_order_photo = (ImageView) findViewById(R.id.img_order_photo);
        tv_order_good_number = (TextView) findViewById(R.id.tv_order_good_number);
        tv_order_good_price = (TextView) findViewById(R.id.tv_order_good_price);
        linear_order_detail_daifukuan= (LinearLayout) findViewById(R.id.linear_order_detail_daifukuan);
        linear_order_detail_deliver= (LinearLayout) findViewById(R.id.linear_order_detail_deliver);
        linear_order_detail_logistics= (LinearLayout) findViewById(R.id.linear_order_detail_logistics);
        linear_order_detail_hexiao= (LinearLayout) findViewById(R.id.linear_order_detail_hexiao);
        ListView lv_order_detail = (ListView) findViewById(R.id.lv_order_detail);

        // All seven action buttons share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.btn_order_detail_deliver).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_disagree_refund).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_agree_refund).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_logistics).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_close).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_scan_verifacation).setOnClickListener(this);
        findViewById(R.id.btn_order_detail_handle_verifacation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_order_detail_deliver://填写物流

                // The fill-logistics and query-logistics screens are started without extras, so
                // this order's id is not passed to them.
                startActivity(new Intent(this, FillOrderActivity.class));
                break;
            case R.id.btn_order_detail_disagree_refund://无货的退款

                break;
            case R.id.btn_order_detail_agree_refund://待发货的退款

                break;
            case R.id.btn_order_detail_logistics://查看物流

                startActivity(new Intent(this, QueryLogisticsActivity.class));
                break;
            case R.id.btn_order_detail_close://取消订单
                break;
            case R.id.btn_order_detail_scan_verifacation://扫码核销



                // From API 23 the camera permission is checked at runtime. If it is missing,
                // permission is requested with code 1 and the scanner is not opened on this tap.
                // Below 23 the scanner is launched directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(VirtualOrderDetailActivity.this, CaptureActivity.class);
                        // Request code 4 is the value onActivityResult matches before passing the
                        // result to codeScan.
                        startActivityForResult(intent, 4);
                    }
                    else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA}, 1);
                    }
                }else {
                    Intent intent = new Intent(VirtualOrderDetailActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 4);
                }


                break;
            case R.id.btn_order_detail_handle_verifacation://手动核销

                // Manual redemption opens HandVerifyActivity, whose static instance
                // VerifyResultActivity can later finish.
                startActivity(new Intent(this, HandVerifyActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan reaches codeScan, using the scanner's "result" extra as the code.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            codeScan(data.getExtras().getString("result"));
        }
    }

    /**
     * 扫码核销：扫描到的券码作为 vr_code 核销，失败提示服务器的错误，成功进入核销结果页
     */
    private void codeScan(String vr_code) {
        Map<String, String> params = new HashMap<>();
        // Sends the session key with the scanned code as vr_code.
        params.put("key", userKey);
        params.put("vr_code", vr_code);
        OkHttpUtils.post()
                .url("https://www.shop.example/mobile/index.php?act=seller_store&op=store_exchange")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("扫码核销请求成功", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any code other than "200" reads datas as an object and shows its
                            // error field in a toast. This differs from getOrderData, which reads
                            // datas as a string and parses it again.
                            if (!json.getString("code").equals("200")) {
                                String error = json.getJSONObject("datas").getString("error");
                                Toast.makeText(VirtualOrderDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(VirtualOrderDetailActivity.this, VerifyResultActivity.class);
                                // Only code is passed, so VerifyResultActivity reads verify_type
                                // as 0 and isBackCapture as true. Its success screen therefore
                                // hides the card-list row, and continuing reopens the scanner.
                                intent.putExtra("code", "200");
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    class ViewHolder{
        /**
         * Holds the views of one order row in a list item.
         */
        TextView tv_order_id,tv_order_time,tv_order_name,tv_order_intro,tv_order_buff,tv_order_color,
                tv_order_price,tv_order_number,tv_order_freight,tv_order_all_price,tv_order_all_number;
        ImageView img_order_photo;
    }

    public static void startActivity(Context context, int key, String data) {
        // key goes into EXTRA_KEY and the order id into EXTRA_DATA; parseIntent reads them back
        // with the same names.
        Intent intent = new Intent();
        intent.setClass(context, VirtualOrderDetailActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }
    private void parseIntent(){
        Intent intent=getIntent();
        // Without the extra, key becomes -1 and data becomes null.
        this.key=intent.getIntExtra(EXTRA_KEY,-1);
        this.data=intent.getStringExtra(EXTRA_DATA);
    }

    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        tv_top_title.setText("订单详情");
        // The title-bar back button closes only this screen.
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
