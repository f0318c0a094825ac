/*
 * Hosts two list fragments, TuiKuanFragment and TuiHuoFragment, in one container and lets two tab
 * buttons swap between them. It also turns a scanned code into a server verification whose result
 * replaces the container content. onCreate reads the launch extras, wires the title bar, binds the
 * tab buttons and puts the first fragment in the container, after which onTabClicked swaps
 * fragments by index. A granted permission request with code 1 opens CaptureActivity with request
 * code 4, and its successful result reaches codeScan, which posts the code and shows a
 * VerifyResultFragment.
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
import com.nortezo.aipbbs.business.fragment.TuiHuoFragment;
import com.nortezo.aipbbs.business.fragment.TuiKuanFragment;
import com.nortezo.aipbbs.business.fragment.VerifyResultFragment;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundOrderListActivity extends AppCompatActivity {

    /**
     * Extra names written by startActivity and read back by parseIntent; the two must use the same
     * strings.
     */
    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private String TAG = "OrderListActivity";
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;
    private String userKey;
    private Button[] mTabs;
    private TuiKuanFragment tuiKuanFragment;
    private TuiHuoFragment tuiHuoFragment;
    /**
     * Indexed by the tab position set in onTabClicked: 0 is tuiKuanFragment and 1 is
     * tuiHuoFragment, matching the order of mTabs.
     */
    private Fragment[] fragments;
    private int index;
    /**
     * Starts at 0, which agrees with initView selecting mTabs[0] and showMainFragment showing the
     * first fragment.
     */
    private  int currentTabIndex;
    private ListView mListView;
    private int key;
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_order_list);
        Log.e(TAG, "onCreate");

        // The order matters: showMainFragment fills fragments, which onTabClicked indexes, so the
        // tabs work only once it has run.
        parseIntent();
        initActionbar();
        initData();
        initView();
        showMainFragment();



        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 设置标题
     */
    private void initActionbar() {
        tv_top_title  =(TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("订单列表");
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUI() {
        userKey = Preference.getUserKey();
        mTabs = new Button[2];
        mTabs[0] = (Button) findViewById(R.id.btn_real_order);
        mTabs[1] = (Button) findViewById(R.id.btn_virtual_order);

        mTabs[0].setSelected(true);

    }

    private void showMainFragment() {
        if (tuiKuanFragment == null) {
            tuiKuanFragment = new TuiKuanFragment();
            tuiHuoFragment = new TuiHuoFragment();
            fragments = new Fragment[]{tuiKuanFragment,tuiHuoFragment};
            // Uses replace, so whatever sits in relative_main_tab is swapped out rather than
            // stacked.
            getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab,tuiKuanFragment).commit();
        }
    }

    private void initData() {

    }

    private void initView() {
       
        mTabs = new Button[2];
        mTabs[0] = (Button) findViewById(R.id.btn_real_order);
        mTabs[1] = (Button) findViewById(R.id.btn_virtual_order);

        mTabs[0].setSelected(true);
    }

    /**
     * 订单切换
     */
    public void onTabClicked(View view) {

        // An unmatched view id leaves index at its last value, so the current tab is simply shown
        // again.
        switch (view.getId()) {
            case R.id.btn_real_order:
                index = 0;
                break;

            case R.id.btn_virtual_order:
                index = 1;
                break;

            default:
                break;

        }


        // Replaces even for the same tab when its fragment is not attached. Example: tab 0 is
        // current, a scan puts VerifyResultFragment in the container, and the user taps tab 0.
        // index 0 equals currentTabIndex, but fragments[0].isAdded() is false, so the list comes
        // back.
        if (currentTabIndex != index || !fragments[index].isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab,fragments[index]).commit();
        }

        // Deselects first and then selects, so when index equals currentTabIndex the same button
        // ends up selected.
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);

        currentTabIndex = index;

    }


    public static void startActivity(Context context, int key, String data) {
        Intent intent = new Intent();
        intent.setClass(context,RefundOrderListActivity.class);
        intent.putExtra(EXTRA_KEY,key);
        intent.putExtra(EXTRA_DATA,data);
        context.startActivity(intent);
    }

    private void parseIntent() {
        // Defaults to -1 when the caller supplied no key.
        key = getIntent().getIntExtra(EXTRA_KEY, -1);
        data = getIntent().getStringExtra(EXTRA_DATA);

    }

    /**
     * 动态权限结果：授权后打开扫码界面
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults is empty when the request was interrupted, so its length is checked
                // before reading it.
                if (grantResults.length > 0
                        && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(RefundOrderListActivity.this, CaptureActivity.class);
                    // Request code 4 is the one onActivityResult routes to codeScan.
                    startActivityForResult(intent, 4);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so codeScan only sees an Intent returned with
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            Log.e("RefundOrderActivity", "onActivityResult");
            Log.e("RefundOrderActivity", "requestCode="+requestCode);
            switch (requestCode) {
                case 4:
                    codeScan(data);

                    break;
            }
        }

    }

    /**
     * zxing 扫码功能
     */
    private void codeScan(Intent data) {
        String userKey = Preference.getUserKey();
        String scanResult;
        Bundle bundle = data.getExtras();
        // The scanner places the decoded text under the "result" extra.
        scanResult = bundle.getString("result");

        Log.e("扫描", "扫描结果==" + scanResult);

        Map<String, String> params = new HashMap<>();
        params.put("key", userKey);
        params.put("vr_code", scanResult);
        OkHttpUtils.post()
                .url("https://www.shop-server.example/mobile/index.php?act=seller_store&op=store_exchange")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("扫码核销请求成功", "返回信息=" + response);


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String datas = jsonObject.getString("datas");

                            // datas must be JSON object text; otherwise JSONException is caught
                            // below and no result fragment is shown, whatever the code.
                            JSONObject jsonObjects = new JSONObject(datas);

                            // Both branches pass a string under "code": the server's error text on
                            // failure and the literal "200" on success, so the fragment tells them
                            // apart by that value.
                            if (!code.equals("200")) {
                                String error = jsonObjects.getString("error");

                                VerifyResultFragment fragment = new VerifyResultFragment();
                                Bundle args = new Bundle();
                                args.putString("code", error);
                                fragment.setArguments(args);
                                // commitAllowingStateLoss is used because this runs when the
                                // network reply arrives, possibly after the activity saved its
                                // state, where commit would throw IllegalStateException.
                                getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, fragment).commitAllowingStateLoss();
                            } else {
                                VerifyResultFragment fragment = new VerifyResultFragment();
                                Bundle args = new Bundle();
                                args.putString("code", "200");
                                fragment.setArguments(args);
                                getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, fragment).commitAllowingStateLoss();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
