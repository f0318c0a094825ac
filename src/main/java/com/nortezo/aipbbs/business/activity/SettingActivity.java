/*
 * Edits one store setting per launch, chosen by the integer key extra: 1 sends store_name, 2
 * store_description, 3 store_phone, and 4 changes the login password. onCreate reads the extras
 * and binds the shared views. One find method then shows only its own section, pre-fills the field
 * with the data extra, and wires the back area and right title text to the matching change method.
 * Each change method wraps the field text in a one-key JSON object sent as store_data with the
 * user key, and showSaveResult closes the screen only on code 200.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import lphutils.RegexValidateUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家设置店铺信息
 */

public class SettingActivity extends AppCompatActivity {
    private final static String TAG = "qqddapp";
    /**
     * Same extra names as RefundOrderListActivity uses; startActivity writes them and parseIntent
     * reads them.
     */
    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private RelativeLayout relayout_top_back;
    private TextView tv_top_title;
    private TextView tv_top_right;
    private String userKey;
    private RelativeLayout relative_storeName;
    private RelativeLayout relative_storeIntro;
    private EditText et_setting_intro;
    private EditText et_setting_storeName;
    private EditText et_setting_storePhone;
    private RelativeLayout relative_storePhone;
    private LinearLayout linear_passward;
    private EditText et_change_old_psw;
    private EditText et_change_new_psw;
    private EditText et_change_new_psw_too;
    private Button btn_verify_sure;
    private int key;
    private String data;
    public static final int REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // parseIntent must run first because key picks the section below. initUI must run before
        // any find method because those methods toggle the views it binds.
        parseIntent();
        initUI();

        // Read once here; every request sent from this screen uses this value.
        userKey = Preference.getUserKey();

        //判断修改项
        if (key == 2) {//修改店铺简介
            findIntro();
        }else if (key == 4) {
            findPassword();
        } else if (key == 1) {
            findStoreName();
        }else if (key == 3) {
            findStorePhone();
        }

        ActivityCollector.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 修改密码
     */
    private void findPassword() {
        // Each find method sets all four sections, so exactly one of them is visible.
        relative_storeIntro.setVisibility(View.GONE);
        relative_storeName.setVisibility(View.GONE);
        relative_storePhone.setVisibility(View.GONE);
        linear_passward.setVisibility(View.VISIBLE);
        tv_top_title.setText("修改密码");
        et_change_old_psw = (EditText) findViewById(R.id.et_setting_change_old_psw);
        et_change_new_psw = (EditText) findViewById(R.id.et_setting_change_new_psw);
        et_change_new_psw_too = (EditText) findViewById(R.id.et_setting_change_new_psw_too);
        btn_verify_sure = (Button) findViewById(R.id.btn_verify_sure);
        btn_verify_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surrounding spaces are trimmed before both validation and sending.
                String old_password = et_change_old_psw.getText().toString().trim();
                String new_password = et_change_new_psw.getText().toString().trim();
                String new_password_too = et_change_new_psw_too.getText().toString().trim();

                // The checks run in order, and the first failure marks its field or shows a toast
                // and returns. No request is sent until all four pass, and the old-equals-new
                // check comes last, after the confirmation has matched.
                if (!RegexValidateUtil.checkCharacter(old_password)) {
                    et_change_old_psw.setError("请输入6-16位合法的字母或者数字");
                    return;
                } else if (!RegexValidateUtil.checkCharacter(new_password)) {
                    et_change_new_psw.setError("请输入6-16位合法的字母或者数字");
                    return;
                } else if (!new_password.equals(new_password_too)) {
                    et_change_new_psw_too.setError("两次新密码设置不一致");
                    return;
                } else if (old_password.equals(new_password)) {
                    Toast.makeText(SettingActivity.this, "新密码与原密码不能一样", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The old and new passwords go as separate form fields, not wrapped in store_data
                // like the store fields.
                Map<String, String> params = new HashMap<>();
                params.put("key", userKey);
                params.put("password_old", old_password);
                params.put("password_new", new_password);
                OkHttpUtils.post()
                        .url("https://www.shop-server.example/mobile/index.php?act=seller_store&op=edit_member_login_pwd")
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("修改密码请求失败", "失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("修改密码请求成功", "返回数据=" + response);
                                try {
                                    // A reply that is not JSON, or that lacks code or datas,
                                    // throws JSONException, which is caught and only printed.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    String datas = jsonObject.getString("datas");

                                    // Only "250" and "200" are handled: 250 reads the error text
                                    // from the datas object, and 200 shows datas itself as the
                                    // dialog title. Any other code shows nothing, and the screen
                                    // stays open in every case.
                                    if (code.equals("250")) {
                                        JSONObject jsonObject1 = new JSONObject(datas);
                                        String error = jsonObject1.getString("error");
                                        Toast.makeText(SettingActivity.this, error, Toast.LENGTH_LONG).show();


                                    } else if (code.equals("200")) {
                                        new AlertDialog.Builder(SettingActivity.this).setTitle(datas).
                                                setPositiveButton("确定", null).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });

        // In password mode the back area just closes, unlike the other modes, where it saves.
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 联系电话
     */
    private void findStorePhone() {
        relative_storeIntro.setVisibility(View.GONE);
        relative_storeName.setVisibility(View.GONE);
        relative_storePhone.setVisibility(View.VISIBLE);
        linear_passward.setVisibility(View.GONE);
        tv_top_title.setText("联系电话");

        et_setting_storePhone = (EditText) findViewById(R.id.et_setting_storePhone);
        // The pre-fill happens before the watcher is attached, so it does not trigger the watcher;
        // the clear icon's first visibility comes from the layout.
        et_setting_storePhone.setText(data);
        final ImageView img_setting_clear_phone = (ImageView) findViewById(R.id.img_setting_clear_phone);

        et_setting_storePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text.
                if (s.length() > 0) {
                    img_setting_clear_phone.setVisibility(View.VISIBLE);
                } else {
                    img_setting_clear_phone.setVisibility(View.GONE);
                }
            }
        });

        img_setting_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with length 0, which hides the icon again.
                et_setting_storePhone.setText(null);
            }
        });


        // Back and the right title both save. Neither closes by itself, so the screen stays open
        // until the reply carries code 200, and it stays open if the request fails.
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhone();
            }
        });
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhone();
            }
        });

    }

    private void initUI() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        relative_storeName = (RelativeLayout) findViewById(R.id.relative_storeName); //店铺名称布局
        relative_storeIntro = (RelativeLayout) findViewById(R.id.relative_storeIntro); //店铺介绍布局
        relative_storePhone = (RelativeLayout) findViewById(R.id.relative_storePhone); //联系电话布局
        linear_passward = (LinearLayout) findViewById(R.id.linear_passward); //密码修改布局
        // Shown in every mode, but only the name, intro and phone modes give it a click listener.
        tv_top_right.setVisibility(View.VISIBLE);
    }

    /**
     * 店铺名称
     */
    private void findStoreName() {
        relative_storeIntro.setVisibility(View.GONE);
        relative_storeName.setVisibility(View.VISIBLE);
        relative_storePhone.setVisibility(View.GONE);
        linear_passward.setVisibility(View.GONE);
        tv_top_title.setText("店铺名称");
        et_setting_storeName = (EditText) findViewById(R.id.et_setting_storeName);
        et_setting_storeName.setText(data);

        // Declared final so the anonymous watcher and click listener can reach it.
        final ImageView img_setting_clear = (ImageView) findViewById(R.id.img_setting_clear);
        et_setting_storeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    img_setting_clear.setVisibility(View.VISIBLE);
                } else {
                    img_setting_clear.setVisibility(View.GONE);
                }
            }
        });

        img_setting_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field and, through the watcher, hides
                // img_setting_clear.
                et_setting_storeName.setText(null);
            }
        });

        // Same pattern as the phone mode: leaving and confirming both send the name, and closing
        // waits for showSaveResult.
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStoreName();
            }
        });
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStoreName();
            }
        });
    }

    /**
     * 店铺简介
     */
    private void findIntro() {
        relative_storeIntro.setVisibility(View.VISIBLE);
        relative_storeName.setVisibility(View.GONE);
        relative_storePhone.setVisibility(View.GONE);
        linear_passward.setVisibility(View.GONE);
        tv_top_title.setText("店铺简介");
        et_setting_intro = (EditText) findViewById(R.id.et_setting_intro);
        et_setting_intro.setText(data);
        et_setting_intro.addTextChangedListener(new TextWatcher() {
            // Kept inside the watcher; textnumber is looked up again on every change.
            private int num;
            private TextView textnumber;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("beforeTextChanged", "s=" + s + "start=" + start + "count=" + count + "after=" + after);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("beforeTextChanged", "s=" + s + "start=" + start + "count=" + count + "before=" + before);
            }

            @Override
            public void afterTextChanged(Editable s) {
                textnumber = (TextView) findViewById(R.id.textnumber);
                // 获取文本框的长度，有中文会是一个中文一个字符
                num = s.length();
                // Remaining characters out of 50: 12 characters give "38/50", and 55 give "-5/50",
                // since nothing caps the value. The counter updates only on edits, not for the
                // pre-filled text.
                num = 50 - num;
                textnumber.setText(num + "/50");
            }
        });

        // Leaving and confirming both send the intro text.
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStoreDescription();
            }
        });
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStoreDescription();
            }
        });
    }

    /**
     * 修改店铺介绍
     */
    private void changeStoreDescription() {
        // Sent untrimmed, unlike the password fields.
        String description = et_setting_intro.getText().toString();
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_description", description);

            params.put("key", userKey);
            // The form carries a JSON string, for example {"store_description":"text"}, under
            // store_data alongside the key.
            params.put("store_data", jsonObject.toString());
            Log.e("SettingActivity", "json=" + jsonObject.toString());

            OkHttpUtils.post()
                    .url("https://www.shop-server.example/mobile/index.php?act=seller_store&op=store_edit_field")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("店铺简介请求失败", "error");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("店铺简介请求成功", "返回信息=" + response);
                            showSaveResult(response, "店铺简介修改成功");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改电话
     */
    private void changePhone() {
        String phone = et_setting_storePhone.getText().toString();
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            // The three change methods differ only in this JSON key and in the success message
            // passed to showSaveResult.
            jsonObject.put("store_phone", phone);

            params.put("key", userKey);
            params.put("store_data", jsonObject.toString());
            Log.e("SettingActivity", "json=" + jsonObject.toString());

            OkHttpUtils.post()
                    .url("https://www.shop-server.example/mobile/index.php?act=seller_store&op=store_edit_field")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("店铺联系电话请求成功", "返回信息=" + response);
                            showSaveResult(response, "联系号码修改成功");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改店铺名称
     */
    private void changeStoreName() {
        String name = et_setting_storeName.getText().toString();
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_name", name);

            params.put("key", userKey);
            params.put("store_data", jsonObject.toString());
            Log.e("SettingActivity", "json=" + jsonObject.toString());

            OkHttpUtils.post()
                    .url("https://www.shop-server.example/mobile/index.php?act=seller_store&op=store_edit_field")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("店铺名称请求成功", "返回信息=" + response);
                            showSaveResult(response, "店铺名称修改成功");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改店铺资料的返回：code 200 才提示成功并关闭，否则提示服务器的错误
    private void showSaveResult(String response, String success) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code field throws JSONException, which is caught with no message shown.
            if (jsonObject.getString("code").equals("200")) {
                Toast.makeText(SettingActivity.this, success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The error text must sit inside a datas object. If datas is not an object or has
                // no error, the exception is caught, nothing is shown, and the screen stays open.
                Toast.makeText(SettingActivity.this, jsonObject.getJSONObject("datas").getString("error"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * content becomes the data extra used to pre-fill the chosen field; the password mode does not
     * read it.
     */
    public static void startActivity(Context context, int key, String content) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, content);
        context.startActivity(intent);
    }

    private void parseIntent() {

        key = getIntent().getIntExtra(EXTRA_KEY, -1);
        data = getIntent().getStringExtra(EXTRA_DATA);

    }
}
