/*
 * Lets a seller ship an order: pick a logistics company, type or scan a tracking number, then post
 * the delivery to the shop server. onCreate reads the order passed in the intent, wires the title
 * bar and controls, and loads the user key. The company picker and the barcode scanner both report
 * back through onActivityResult, which fills express_id, the company label and the number field.
 * The confirm button sends only when the label and the trimmed number are both non-empty, and
 * postFaHuo closes the screen when the server answers with code 200.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.RealOrder_info2;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.nortezo.aipbbs.business.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：填写单号页面，选择物流公司并提交发货
 */

public class FillOrderActivity extends AppCompatActivity {

    //标题+小标题
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;

    //物流公司
    private TextView tv__deliver_company;

    //输入框+图片
    private EditText et_deliver_number;
    private ImageView img_fill_order;
    //确定按钮
    private Button btn_order_sure;

    //订单全部信息
    private RealOrder_info2 mData;
    //userkey
    private String userKey;

    /**
     * Set only in onActivityResult when the company picker returns RESULT_OK; express_id is sent
     * as shipping_express_id and stays null until a company has been chosen.
     */
    private String express_name;
    private String express_id;
    /**
     * Request code for the company picker; the scanner uses the literal 99, and the two must
     * differ so the switch in onActivityResult can tell the results apart.
     */
    private static final int REQUESTCODE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_order);

        //跳转过来的传值(订单全部信息)
        mData = (RealOrder_info2) getIntent().getSerializableExtra("data");

        // These calls use findViewById, so they must run after setContentView.
        initActionBar();
        initUI();
        initData();

        //activity管理
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //activity管理
        ActivityCollector.removeActivity(this); //不要忘记这个移除操作
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //userkey
        userKey = Preference.getUserKey();
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        /**---------------------------------公司列表的初始化UI + 点击跳转---------------------------------------------------*/

        //控件
        LinearLayout linear_order_deliver_company = (LinearLayout) findViewById(R.id.linear_order_deliver_company);
        tv__deliver_company = (TextView) findViewById(R.id.tv__order_deliver_company);

        //单击事件
        linear_order_deliver_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when Utils.notFastClick() returns true.
                if(Utils.notFastClick()){
                    Intent intent = new Intent(FillOrderActivity.this,LogisticsCompanyActivity.class);
                    // The chosen company comes back to onActivityResult under REQUESTCODE.
                    startActivityForResult(intent,REQUESTCODE);
                }
            }
        });

        //物流单号输入框
        et_deliver_number = (EditText) findViewById(R.id.et_order_deliver_number);

        //扫描条码获取物流单号
        img_fill_order = (ImageView) findViewById(R.id.img_fill_order);
        img_fill_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.notFastClick()){
                    Intent intent =new Intent(FillOrderActivity.this,CaptureActivity.class);
                    // Handled by the case 99 branch, which reads the scanned text from the
                    // "result" extra.
                    startActivityForResult(intent ,99);
                }
            }
        });

        //拿到物流公司id + 物流单号 进行请求
        btn_order_sure = (Button) findViewById(R.id.btn_order_sure);
        btn_order_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.notFastClick()){
                    //判断:物流公司非空+物流单号非空---请求填写单号接口
                    String company_name = tv__deliver_company.getText().toString();
                    // Trimmed so that a field holding only spaces counts as empty; postFaHuo trims
                    // the text again before sending it.
                    String company_number = et_deliver_number.getText().toString().trim();
                    //物流公司判空
                    if(company_name.isEmpty()){
                        Toast.makeText(FillOrderActivity.this,"未选择物流公司" ,Toast.LENGTH_LONG).show();
                    }else{
                        //单号判空
                        if(company_number.isEmpty()){
                            Toast.makeText(FillOrderActivity.this,"未填写快递单号" ,Toast.LENGTH_LONG).show();
                        }else{
                            //发请求啦
                            postFaHuo();
                        }
                    }
                }

            }
        });
    }

    /**----------------------------请求发货----------------------------------*/
    private void postFaHuo() {

        //body请求参数
        String order_id = mData.getOrder_id();
        String reciver_name = mData.getReciver_name();
        // The server needs a value here, so an empty address id is sent as "0".
        String daddress_id = mData.getExtend_order_common().getDaddress_id();
        if(daddress_id.isEmpty()){
            daddress_id = "0";  //无地址就默认填写0
        }
        RealOrder_info2.ExtendOrderCommonBean.ReciverInfoBean reciver_info = mData.getExtend_order_common().getReciver_info();
        String reciver_area = reciver_info.getArea();
        String reciver_street = reciver_info.getStreet();
        String reciver_mob_phone = reciver_info.getMob_phone();
        // The telephone getter is cast from a wider type. Null phone values are replaced with ""
        // so every receiver field in the parameter map has a string value.
        String reciver_tel_phone = (String) reciver_info.getTel_phone();
        if(reciver_tel_phone == null){  //座机可以null
            reciver_tel_phone="";
        }
        if(reciver_mob_phone == null){  //手机可以null
            reciver_mob_phone="";
        }

        Log.e("发货信息",
                "order_id="+order_id +
                        "shipping_express_id="+express_id +
                        "shipping_code="+et_deliver_number.getText().toString().trim() +
                        "reciver_name="+reciver_name +
                        "reciver_area="+reciver_area +
                        "reciver_street="+reciver_street +
                        "reciver_mob_phone="+reciver_mob_phone +
                        "reciver_tel_phone="+reciver_tel_phone +
                        "daddress_id="+daddress_id

        );

        //用hashmap来添加body参数
        Map<String, String> map = new HashMap<String, String>();
        // These fields go out as form parameters of the POST; key is the user key that initData
        // loaded from Preference.
        map.put("key",userKey);
        map.put("order_id",order_id);
        map.put("shipping_express_id",express_id);
        map.put("shipping_code",et_deliver_number.getText().toString().trim());
        map.put("reciver_name",reciver_name);
        map.put("reciver_area",reciver_area);
        map.put("reciver_street",reciver_street);
        map.put("reciver_mob_phone",reciver_mob_phone);
        map.put("reciver_tel_phone",reciver_tel_phone);
        map.put("daddress_id",daddress_id);

        //okhttputils发请求
        OkHttpUtils
                .post()
                .url("https://www.shop.example/mobile/index.php?act=seller_order&op=order_deliver_send")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or HTTP failures only show the exception message, and the screen
                        // stays open so the user can retry.
                        Log.e("获取填写单号请求失败","error");
                        Toast.makeText(FillOrderActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is logged before parsing so failed responses can still be seen
                        // in the log.
                        LogUtil.LogShitou("获取填写单号请求成功","返回信息=" + response);
                        //解析出code
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // org.json's getString turns a numeric code into its text, so both 200
                            // and "200" match the check below.
                            String code = jsonObject.getString("code");
                            //如果code=200
                            if (code.equals("200")) {
                                // On success, datas holds a message to show, and finish() returns
                                // to the previous screen.
                                String datas = jsonObject.getString("datas");
                                Toast.makeText(FillOrderActivity.this,datas,Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                //解析其他类型的code
                                String datas = jsonObject.getString("datas");
                                JSONObject jsonObject1 = new JSONObject(datas);
                                String error = jsonObject1.getString("error");
                                Toast.makeText(FillOrderActivity.this,error,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FillOrderActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * 回调接收
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cases match the request codes used by the two startActivityForResult calls in
        // initUI.
        switch(requestCode){
            //选择物流公司回调
            case REQUESTCODE:
                if (resultCode == RESULT_OK){
                    //回调value
                    express_id = data.getStringExtra("id");
                    express_name = data.getStringExtra("name");
                    Log.e("express_id="+express_id , "express_name="+express_name);
                    tv__deliver_company.setText(express_name);
                }
                break;
            //扫描条码的回调
            case 99:
                if(resultCode== RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanned text fills the number field, and the user can still edit it
                    // before confirming.
                    String scanResult = bundle.getString("result");
                    //将扫描出的信息显示出来
                    et_deliver_number.setText(scanResult);
                    Log.e("扫描单号", "快递单号结果==" + scanResult);
                }
                break;
        }
    }


    /**
     * 初始化标题栏：标题 + 返回
     */
    private void initActionBar() {
        //中间标题
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("填写单号");
        //返回
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back closes the screen without sending anything.
                finish();
            }
        });
    }
}
