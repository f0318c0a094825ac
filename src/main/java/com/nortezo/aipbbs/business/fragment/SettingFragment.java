/*
 * Displays the store's name, introduction and phone and routes each row to its editing screen.
 * Every onResume posts the stored user key to the seller_store store_info action and fills the
 * three text views from the reply, so edits made elsewhere show up on return. The fetched values
 * are kept in fields and passed to SettingActivity together with a type code: 1 name, 2
 * introduction, 3 phone, 4 password. The region row opens AddressActivity instead.
 */
package com.nortezo.aipbbs.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.activity.AddressActivity;
import com.nortezo.aipbbs.business.activity.SettingActivity;
import com.nortezo.aipbbs.business.model.Store_info;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;

/**
 * 设置：店铺名称、店铺简介、联系电话、修改密码、所在地区
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initUI looks up every child view through it.
     */
    private View view;
    private TextView tv_setting_name, tv_setting_intro, tv_setting_phone;
    /**
     * Latest values from the server; null until the first reply arrives, and passed as such to
     * SettingActivity if a row is tapped earlier.
     */
    private String store_name, store_description, store_phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        initUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从修改页返回时重新获取店铺信息
        initData();
    }

    /**
     * Must run in onCreateView before any initData reply, since the callback writes to these text
     * views.
     */
    private void initUI() {
        tv_setting_name = (TextView) view.findViewById(R.id.tv_setting_name);
        tv_setting_intro = (TextView) view.findViewById(R.id.tv_setting_intro);
        tv_setting_phone = (TextView) view.findViewById(R.id.tv_setting_phone);
        view.findViewById(R.id.relative_setting_name).setOnClickListener(this);
        view.findViewById(R.id.relative_setting_intro).setOnClickListener(this);
        view.findViewById(R.id.relative_setting_phone).setOnClickListener(this);
        view.findViewById(R.id.relative_setting_password).setOnClickListener(this);
        view.findViewById(R.id.relative_setting_address).setOnClickListener(this);
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // The server identifies the seller only by this key, posted as a form field.
        params.put("key", Preference.getUserKey());

        OkHttpUtils
                .post()
                .url("https://www.shop.example/mobile/index.php?act=seller_store&op=store_info")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("店铺信息请求失败", "error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("店铺信息请求成功", "返回信息=" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // "datas" is read as a string and parsed a second time, so it must
                            // hold a JSON object for both branches.
                            JSONObject data_object = new JSONObject(json.getString("datas"));
                            String code = json.getString("code");
                            // Code "250" marks a server-side error whose message is in datas.error
                            // and is shown as a toast; every other code is treated as success.
                            if (code.equals("250")) {
                                Toast.makeText(getContext(), data_object.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // store_info is read as a string and handed to GsonUtils to map
                                // into Store_info.
                                Store_info store_info = GsonUtils.parseJSON(data_object.getString("store_info"), Store_info.class);
                                store_name = store_info.getStore_name();
                                store_description = store_info.getStore_description();
                                store_phone = store_info.getStore_phone();
                                tv_setting_name.setText(store_name);
                                tv_setting_intro.setText(store_description);
                                tv_setting_phone.setText(store_phone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_setting_name:
                SettingActivity.startActivity(getContext(), 1, store_name);
                break;
            case R.id.relative_setting_intro:
                SettingActivity.startActivity(getContext(), 2, store_description);
                break;
            case R.id.relative_setting_phone:
                SettingActivity.startActivity(getContext(), 3, store_phone);
                break;
            case R.id.relative_setting_password:
                // Password changes need no current value, so null is passed with code 4.
                SettingActivity.startActivity(getContext(), 4, null);
                break;
            case R.id.relative_setting_address:
                startActivity(new Intent(getContext(), AddressActivity.class));
                break;
        }
    }
}
