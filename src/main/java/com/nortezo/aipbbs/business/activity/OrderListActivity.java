/*
 * Shows an order list with two tabs, physical and electronic orders, each a fragment in the
 * relative_main_tab container, and handles scan-to-redeem results. Callers open it through
 * startActivity, which passes an int key and a data string as extras; parseIntent reads them back
 * and the int key goes to both fragment constructors. onCreate must parse the intent before
 * showMainFragment builds the fragments, while initView sets up the tab buttons that onTabClicked
 * toggles. A scanner result under request code 4 is posted to the store exchange endpoint, and the
 * outcome replaces the tab content with a VerifyResultFragment.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.fragment.RealOrderFragment;
import com.nortezo.aipbbs.business.fragment.VerifyResultFragment;
import com.nortezo.aipbbs.business.fragment.VirtualFragment;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity {

    /**
     * Selected tab position, while index is the target tab; both start at 0, the physical-order
     * tab.
     */
    private int currentTabIndex;// 当前fragment的index
    private int index;

    private RelativeLayout relayout_top_back;

    private TextView tv_top_title;

    private ListView mListView;
    /**
     * Int passed by the caller, -1 when the extra is absent; not the Preference login key that
     * codeScan posts.
     */
    private int key;

    private String data;

    /**
     * Extra names shared by startActivity and parseIntent; both sides must use the same keys.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_KEY = "EXTRA_KEY";

    private Button[] mTabs;

    private Fragment[] fragments;// 两个选项fragment
    private String TAG = "OrderListActivity";

    private RealOrderFragment realOrderFragment; // 实物订单列表页

    private VirtualFragment virtualFragment; // 电子订单列表页

    private String userKey; // 获取校验的key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        Log.e(TAG , "onCreate");
        // parseIntent must come before showMainFragment, which passes key to the fragment
        // constructors; otherwise they would get 0 instead of the caller's value.
        parseIntent();
        initActionbar();
        initData();
        initView();

        showMainFragment();

        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initActionbar(){

        tv_top_title = (TextView) findViewById(R.id.tv_top_title);


        tv_top_title.setText("订单列表");


        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);

        //顶部返回
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {


    }

    private void initUI() {
        userKey = Preference.getUserKey();
        // 布局中的数据
        mTabs = new Button[2];
        mTabs[0] = (Button) findViewById(R.id.btn_real_order);
        mTabs[1] = (Button) findViewById(R.id.btn_virtual_order);

        // 把第一个fragment设为默认页
        mTabs[0].setSelected(true);
    }

    // 两个选项所对应的fragment
    private void showMainFragment() {
        // Runs once thanks to the null check; the fragments array follows the button order, 0
        // physical and 1 electronic.
        if (realOrderFragment == null) {
            realOrderFragment = new RealOrderFragment(key);
            virtualFragment = new VirtualFragment(key);
            fragments = new Fragment[]{realOrderFragment, virtualFragment};
            getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, realOrderFragment).commit();
        }
    }

    // 点击底部栏切换到对应的fragment页面
    public void onTabClicked(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_real_order:
                index = 0;
                break;
            case R.id.btn_virtual_order:
                index = 1;
                break;
        }

        // Replace only when the tab changes or its fragment is no longer attached, for example
        // after codeScan swapped in a VerifyResultFragment, so tapping the current tab restores
        // it.
        if (currentTabIndex != index || !fragments[index].isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 将当前选中的tab position设置为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    private void initView() {
        // Button order must match the index values set in onTabClicked.
        mTabs = new Button[2];
        mTabs[0] = (Button) findViewById(R.id.btn_real_order);
        mTabs[1] = (Button) findViewById(R.id.btn_virtual_order);

        // 把第一个fragment设为默认页
        mTabs[0].setSelected(true);
    }

    /**
     * Entry point for opening this screen; key and data travel as extras under EXTRA_KEY and
     * EXTRA_DATA.
     */
    public static void startActivity(Context context, int key, String data) {
        Intent intent = new Intent();
        intent.setClass(context, OrderListActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }

    private void parseIntent() {
        key = getIntent().getIntExtra(EXTRA_KEY, -1);
        data = getIntent().getStringExtra(EXTRA_DATA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                // Camera granted under request code 1: open the scanner, whose result returns
                // under code 4.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(OrderListActivity.this , CaptureActivity.class);
                    startActivityForResult(intent, 4);
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.e("orderActivity" , "onActivityResult");
            Log.e("orderActivity" , "requestCode=" + requestCode);
            // Only a successful scan result under code 4 reaches codeScan.
            if (requestCode == 4) {
                codeScan(data);
            }
        }
    }

    /**
     * 描述：码扫描事件
     */
    private void codeScan(Intent data) {

        // This local key is the login key from Preference, shadowing the int key field.
        String key = Preference.getUserKey();

        // 扫描结果
        String result = data.getExtras().getString("result");
        Log.e("扫描" , "扫描结果==" + result);

        // 二维码普通报文请求
        String url = "https://www.shop.example/mobile/index.php?act=seller_store&op=store_exchange";
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("vr_code", result);

        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // A failed request leaves the screen unchanged.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("扫码核销请求成功" , "返回信息=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String datas = jsonObject.getString("datas");
                            JSONObject jsonObject1 = new JSONObject(datas);

                            // Both outcomes show a VerifyResultFragment in place of the current
                            // tab, carrying the server's error text when code is not "200" and
                            // "200" otherwise. A missing code, datas or error field throws
                            // JSONException, and then nothing is shown.
                            if (!code.equals("200")){
                                String error = jsonObject1.getString("error");
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code" , error);
                                verifyResultFragment.setArguments(bundle);
                                // commitAllowingStateLoss avoids an exception if the response
                                // arrives after the activity has saved its state.
                                getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, verifyResultFragment).commitAllowingStateLoss();
                            }else{
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code" , "200");
                                verifyResultFragment.setArguments(bundle);
                                getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, verifyResultFragment).commitAllowingStateLoss();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
