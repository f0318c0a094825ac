/*
 * Runs the seller app's home screen: four bottom tabs swap the store, order, after-sales and
 * settings fragments in the relative_main_tab container, and a scan button opens the QR scanner.
 * onCreate builds the views and fragments, shows the first tab, and runs the update check if
 * write-storage permission is held, asking for it otherwise. Request codes tie the flows together:
 * 1 is the camera permission, 2 the storage permission, 4 the scanner result and 2019 the return
 * from the unknown-app-sources settings page. A scan result is posted to the store exchange
 * endpoint and the outcome shown in a VerifyResultFragment; after 2019 the downloaded APK is
 * installed. index and currentTabIndex track the selected tab for onTabClicked and process.
 */
package com.nortezo.aipbbs.business.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.fragment.OrderFragment;
import com.nortezo.aipbbs.business.fragment.ServiceFragment;
import com.nortezo.aipbbs.business.fragment.SettingFragment;
import com.nortezo.aipbbs.business.fragment.ShopFragment;
import com.nortezo.aipbbs.business.fragment.VerifyResultFragment;
import com.nortezo.aipbbs.business.interfaces.InstallApkCallBack;
import com.nortezo.aipbbs.business.newland.DeviceService;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.updata.UpdataDialog;
import com.nortezo.aipbbs.business.utils.updata.UpdateChecker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ShopFragment.FragmentInteraction , InstallApkCallBack{
    /**
     * Position of the tab whose button is selected, while index is the tab being switched to; both
     * start at 0, the default shop tab.
     */
    private int currentTabIndex;// 当前fragment的index
    private int index;

    public static String EXTRA_CRIME_ID;

    private Button[] mTabs;

    /**
     * Filled only in showMainFragment, in the same order as mTabs, so one index picks both a
     * button and its fragment.
     */
    private Fragment[] fragments;// 底部四个选项fragment
    private ShopFragment shopFragment; // 店铺管理页面
    private OrderFragment orderFragment; // 订单列表页面

    private ServiceFragment serviceFragment; // 售后业务页面

    private SettingFragment settingFragment; // 设置页面

    private Button btn_home_scan;

    /**
     * Set in onSuccess; the install after code 2019 reads its path from Preference.getApkUrl
     * instead of this field.
     */
    private File file;//解决未知应用安装权限

    private DeviceService deviceService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN shifts the window so a focused input stays visible when the soft keyboard
        // opens, rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_main);
        // initView must run first, since it creates the order, service and settings fragments that
        // showMainFragment puts into the fragments array; reversed, those slots would be null.
        initView();
        showMainFragment();

        // The update check runs only with storage permission; without it, request code 2 asks, and
        // onRequestPermissionsResult starts the check once granted.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // 检测更新
            UpdateChecker.checkForDialog(this, "https://www.shop.example/app_seller.php", this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
        }

        ActivityCollector.addActivity(this);
    }

    @Override
    public void onSuccess(Uri uri, File file) {
        Log.e("未知应用安装权限返回数据1：","/"+this.file+" / "+ Preference.getApkUrl());
        Log.e("222", "" + this.file + file);
        this.file = file;
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        intent.putExtra("installFile", file);
        startActivityForResult(intent, 2019);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static Intent newIntent(Context packageContext, UUID crimeID) {
        Intent intent =  new Intent(packageContext, MainActivity.class);
        // The crime id travels under whatever key EXTRA_CRIME_ID holds.
        intent.putExtra(EXTRA_CRIME_ID, crimeID);
        return intent;
    }

    private void initView() {
        btn_home_scan = (Button) findViewById(R.id.btn_home_scan);//扫一扫（核销）
        btn_home_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime camera permission exists only from Android M; below it the permission is
                // granted at install, so the scanner opens at once. A request made here reports
                // back under code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 获取相机权限
                    if (ContextCompat.checkSelfPermission(MainActivity.this , Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(MainActivity.this , CaptureActivity.class);
                        startActivityForResult(intent, 4);
                    }else{
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    }
                }else{
                    Intent intent = new Intent(MainActivity.this , CaptureActivity.class);
                    startActivityForResult(intent, 4);
                }
            }
        });

        // 布局中的数据
        orderFragment = new OrderFragment();
        serviceFragment = new ServiceFragment();
        settingFragment = new SettingFragment();

        // Array order must match the index values in onTabClicked: 0 shop, 1 order, 2 service, 3
        // settings.
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.btn_home_shop);
        mTabs[1] = (Button) findViewById(R.id.btn_home_order);
        mTabs[2] = (Button) findViewById(R.id.btn_home_service);
        mTabs[3] = (Button) findViewById(R.id.btn_home_set);

        // 把第一个fragment设为默认页
        mTabs[0].setSelected(true);
    }

    // 底部栏四个选项所对应的fragment
    private void showMainFragment() {
        // The null check makes this a one-time setup; index is still 0 here, so the shop fragment
        // is shown first.
        if (shopFragment == null) {
            shopFragment = new ShopFragment();
            Log.e("shopFragment", "shopFragment");
            fragments = new Fragment[]{shopFragment, orderFragment, serviceFragment, settingFragment};
            getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, fragments[index]).commit();
        }
    }

    // 点击底部栏切换到对应的fragment页面
    public void onTabClicked(View view){
        switch (view.getId()){
            case R.id.btn_home_shop:
                index = 0;
                Log.e("Tag", "btn_home_shop");
                break;
            case R.id.btn_home_order:
                index = 1;
                Log.e("Tag", "btn_home_order");
                break;
            case R.id.btn_home_service:
                index = 2;
                Log.e("Tag", "btn_home_service");
                break;
            case R.id.btn_home_set:
                index = 3;
                Log.e("Tag", "btn_home_set");
                break;
        }
        // Replacing is skipped when the tab is already showing. The isAdded check covers the case
        // where codeScan has put a VerifyResultFragment in the container, so tapping the current
        // tab brings its fragment back.
        if (currentTabIndex != index || !fragments[index].isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, fragments[index]).commit();
        }
        // The old button is cleared before the new one is set; when both indexes are equal the
        // button just ends up selected again.
        mTabs[currentTabIndex].setSelected(false);
        // 将当前选中的tab position设置为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                // Camera granted: open the scanner with request code 4, as the scan button does.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this , CaptureActivity.class);
                    startActivityForResult(intent, 4);
                }
                break;
            case 2:
                // Storage granted: run the update check skipped in onCreate; denied: tell the user
                // it can be enabled in settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateChecker.checkForDialog(this, "https://www.shop.example/app_seller.php", this);
                } else {
                    Toast.makeText(this, "若需重新开启权限请到设置里开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled scan or settings page does nothing.
        if (resultCode == RESULT_OK) {
            Log.e("Main" , "onActivityResult");
            Log.e("Main" , "requestCode=" + requestCode);
            switch(requestCode) {
                case 4:
                    codeScan(data);
                    Log.e("Main" , "requestCode=" + requestCode);
                    break;
                case 2019:
                    // Installs from the path stored in Preference, not from the file field.
                    UpdataDialog.installApk(new File(Preference.getApkUrl()) , this);
                    break;
                default:
            }
        }
    }

    /**
     * 描述：码扫描事件
     */
    private void codeScan(Intent data) {

        String key = Preference.getUserKey();

        // 扫描结果
        String result = data.getExtras().getString("result");
        Log.e("扫描电影券" , "扫描结果==" + result);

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
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("扫码核销请求失败" , "返回信息="+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String url = "https://www.shop.example/mobile/index.php?act=seller_store&op=store_filmexchange";
                        Log.e("扫码核销请求成功" , "返回信息=" + response + "url = " + url);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String datas = jsonObject.getString("datas");
                            JSONObject jsonObject1 = new JSONObject(datas);

                            // Both branches show a VerifyResultFragment in the tab container,
                            // whose "code" argument is the server's error text on failure or "200"
                            // on success. getString throws JSONException if code, datas or error
                            // is missing, and then nothing is shown.
                            if (!code.equals("200")){
                                String error = jsonObject1.getString("error");
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code" , error);
                                verifyResultFragment.setArguments(bundle);
                                // commitAllowingStateLoss lets the transaction run even if the
                                // activity saved its state while the request was in flight, where
                                // commit would throw.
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

    @Override
    public void process(String process) {

        // FragmentInteraction callback: only "toServicer" is handled, switching to the after-sales
        // tab at index 2 and moving the button selection as onTabClicked does.
        if (process.equals("toServicer")){
            index = 2;
            if (currentTabIndex != index) {
                getSupportFragmentManager().beginTransaction().replace(R.id.relative_main_tab, fragments[index]).commit();
            }
            mTabs[currentTabIndex].setSelected(false);
            // 将当前选中的tab position设置为选中状态
            mTabs[index].setSelected(true);
            currentTabIndex = index;
        }
    }
}
