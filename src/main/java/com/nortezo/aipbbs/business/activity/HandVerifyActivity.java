/*
 * Runs a single card-verification form whose mode comes from the launching Intent: a manual code
 * form, a film-card form, or a whk-card form that also takes an amount. onCreate reads the Intent
 * extras, fills the store header and shows only the panel for the chosen mode. Each confirm button
 * posts the entered values, with the key from Preference.getUserKey(), to its own endpoint. A
 * response whose "code" is "200" opens VerifyResultActivity. Any other code shows a Toast with the
 * server's "error" text.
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

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.UILUtils;

public class HandVerifyActivity extends AppCompatActivity {
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;

    private ImageView img_verify_icon;
    private ImageView img_verify_level;
    private TextView tv_verify_nick;
    private TextView tv_tip;
    private TextView tv_verify_shopName;
    private EditText et_code_number;
    private EditText et_whk_code_number;
    private EditText et_whk_code_money;
    private EditText et_film_code_number;
    private LinearLayout linear_hand_verify;
    private LinearLayout linear_whk_verify;
    private LinearLayout linear_film_verify;
    private Button btn_verify_sure;
    private Button btn_film_verify_sure;
    private Button btn_whk_verify_sure;

    private String store_avatar;
    private String store_name;
    /**
     * Selects the panel and the request: 1 is film card, 2 is whk card, and any other value
     * (including the default 0 when the extra is absent) is the manual code form.
     */
    private int verify_type = 0;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static HandVerifyActivity handVerifyActivity;
    private boolean isBackCapture = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_verify);
        handVerifyActivity = this;

        // Order matters here. parseIntent must come first because initUI branches on verify_type
        // and initData reads the store fields. initActionBar must come before initUI because
        // initUI writes the title into tv_top_title, and only initActionBar looks that view up.
        parseIntent();
        initActionBar();
        initUI();
        initData();
        // Registers with ActivityCollector; the matching removeActivity call is in onDestroy.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void parseIntent() {
        Intent mIntent = getIntent();
        verify_type = mIntent.getIntExtra("verify_type", 0);
        store_avatar = mIntent.getStringExtra("store_avatar");
        store_name = mIntent.getStringExtra("store_name");
        // Logs the store extras at error level so they show even with a filtered logcat.
        Log.e("手动核销", "store_avatar=" + store_avatar + "store_name=" + store_name);
    }

    private void initData() {
        tv_verify_nick.setText(store_name);
        // A null avatar falls back to the shared default image. Otherwise the stored value is
        // appended as a file name under the store upload folder and loaded as a circular image.
        if (store_avatar == null) {
            String default_url = "https://www.cardshop.example/data/upload/shop/common/default_store_avatar.gif";
            UILUtils.displayCircleImage(default_url, img_verify_icon);
        } else {
            String url = "https://www.cardshop.example/data/upload/shop/store/" + store_avatar;
            UILUtils.displayCircleImage(url, img_verify_icon);
        }
    }

    private void initUI() {
        img_verify_icon = (ImageView) findViewById(R.id.img_verify_icon);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        img_verify_level = (ImageView) findViewById(R.id.img_verify_level);
        tv_verify_shopName = (TextView) findViewById(R.id.tv_verify_shopName);

        tv_verify_nick = (TextView) findViewById(R.id.tv_verify_nick);


        et_code_number = (EditText) findViewById(R.id.et_code_number);
        et_whk_code_number = (EditText) findViewById(R.id.et_whk_code_number);
        et_whk_code_money = (EditText) findViewById(R.id.et_whk_code_money);
        et_film_code_number = (EditText) findViewById(R.id.et_film_code_number);

        linear_film_verify = (LinearLayout) findViewById(R.id.linear_film_verify);
        linear_hand_verify = (LinearLayout) findViewById(R.id.linear_hand_verify);
        linear_whk_verify = (LinearLayout) findViewById(R.id.linear_whk_verify);

        btn_verify_sure = (Button) findViewById(R.id.btn_verify_sure);
        btn_film_verify_sure = (Button) findViewById(R.id.btn_film_verify_sure);
        btn_whk_verify_sure = (Button) findViewById(R.id.btn_whk_verify_sure);

        // Only one of the three input panels is left visible. For example, verify_type 2 sets the
        // whk title, shows linear_whk_verify and hides the other two.
        if (verify_type == 1) {
            tv_top_title.setText("电影卡核销");
            linear_hand_verify.setVisibility(View.GONE);
            linear_whk_verify.setVisibility(View.GONE);
            linear_film_verify.setVisibility(View.VISIBLE);
            // The tip is hidden only in film mode; the whk and manual modes keep whatever
            // visibility the layout gives it.
            tv_tip.setVisibility(View.GONE);
        } else if (verify_type == 2) {
            tv_top_title.setText("文惠卡核销");
            linear_whk_verify.setVisibility(View.VISIBLE);
            linear_hand_verify.setVisibility(View.GONE);
            linear_film_verify.setVisibility(View.GONE);
        } else {
            tv_top_title.setText("手工核销");
            linear_hand_verify.setVisibility(View.VISIBLE);
            linear_film_verify.setVisibility(View.GONE);
            linear_whk_verify.setVisibility(View.GONE);
        }

        // Each confirm button runs its request only when Utils.notFastClick() returns true. Each
        // button belongs to the panel of its mode, so only the visible one can be tapped.
        btn_verify_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    handVerify();
                }
            }
        });

        btn_film_verify_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    filmVerify();
                }
            }
        });

        btn_whk_verify_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    whkVerify();
                }
            }
        });
    }

    /**
     * Sends the trimmed film code as "rc_sn". An empty field stops with a Toast before any request
     * is built.
     */
    private void filmVerify() {
        String film_code_number = et_film_code_number.getText().toString().trim();

        if (film_code_number.isEmpty()) {
            Toast.makeText(HandVerifyActivity.this, "请输入电影卡核销验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        String key = Preference.getUserKey();
        Log.e("电影卡核销", "核销验证码==" + film_code_number);

        String url = "https://www.cardshop.example/mobile/index.php?act=seller_filmcard&op=filmcel";

        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("rc_sn", film_code_number);

        // The POST is asynchronous. This method returns at once, and the outcome is handled only
        // in the two callbacks below.
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("电影卡核销请求失败", "error=");
                Toast.makeText(HandVerifyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("电影卡核销请求成功", "返回信息=" + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The response is expected to hold a string "code" and a "datas" field. When
                    // code is not "200", datas is itself parsed as a JSON object, and its "error"
                    // entry becomes the Toast. A missing key or a body that is not JSON throws
                    // JSONException, which is caught below, so no Toast or result screen appears.
                    String response_code = jsonObj.getString("code");
                    String verify_Result = jsonObj.getString("datas");

                    if (!response_code.equals("200")) {
                        JSONObject object = new JSONObject(verify_Result);
                        Toast.makeText(HandVerifyActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent1 = new Intent(HandVerifyActivity.this, VerifyResultActivity.class);
                        intent1.putExtra("code", "200");
                        // Passes mode 1 and isBackCapture false to the result screen, unlike the
                        // manual path, which passes only the code.
                        intent1.putExtra("verify_type", 1);
                        intent1.putExtra("isBackCapture", false);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires both the whk code and the amount. The checks run in that order, so an empty code is
     * reported even when the amount is also empty. The amount is sent as typed, with no numeric
     * check.
     */
    private void whkVerify() {
        String whk_code_number = et_whk_code_number.getText().toString().trim();
        // Declared final because the success callback reads it to forward the amount to the result
        // screen.
        final String whkHexiaoMoney = et_whk_code_money.getText().toString().trim();

        if (whk_code_number.isEmpty()) {
            Toast.makeText(HandVerifyActivity.this, "请输入文惠卡核销验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (whkHexiaoMoney.isEmpty()) {
            Toast.makeText(HandVerifyActivity.this, "请输入文惠卡核销金额", Toast.LENGTH_SHORT).show();
            return;
        }

        String key = Preference.getUserKey();
        Log.e("文惠卡核销", "文惠卡核销验证码==" + whk_code_number);

        String url = "https://www.cardshop.example/mobile/index.php?act=seller_whkcard&op=whkcel";
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("rc_sn", whk_code_number);
        params.put("cel_money", whkHexiaoMoney);

        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("文惠卡核销请求失败", "error=");
                Toast.makeText(HandVerifyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("文惠卡卡核销请求成功", "返回信息=" + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String response_code = jsonObj.getString("code");
                    String verify_Result = jsonObj.getString("datas");

                    if (!response_code.equals("200")) {
                        JSONObject object = new JSONObject(verify_Result);
                        Toast.makeText(HandVerifyActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent1 = new Intent(HandVerifyActivity.this, VerifyResultActivity.class);
                        intent1.putExtra("code", "200");
                        intent1.putExtra("verify_type", 2);
                        intent1.putExtra("isBackCapture", false);
                        // Forwards the submitted amount so the result screen receives the same
                        // value that was posted as "cel_money".
                        intent1.putExtra("cel_money", whkHexiaoMoney);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The manual path posts the code as "vr_code" to the store exchange endpoint, while the film
     * and whk paths use "rc_sn".
     */
    private void handVerify() {
        String veriCode = et_code_number.getText().toString().trim();

        if (veriCode.isEmpty()) {
            Toast.makeText(HandVerifyActivity.this, "请输入核销验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("手动核销", "核销验证码==" + veriCode);

        String key = Preference.getUserKey();

        String url = "https://www.cardshop.example/mobile/index.php?act=seller_store&op=store_exchange";
        Map<String, String> params = new HashMap<>();
        params.put("key", key);

        params.put("vr_code", veriCode);

        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // No log line here, unlike the other two error callbacks; only the exception
                // message is shown.
                Toast.makeText(HandVerifyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("手动核销请求成功", "返回信息=" + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String response_code = jsonObj.getString("code");
                    String verify_Result = jsonObj.getString("datas");

                    if (!response_code.equals("200")) {
                        JSONObject object = new JSONObject(verify_Result);
                        Toast.makeText(HandVerifyActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The success intent carries only code "200", with no verify_type or
                        // isBackCapture extra.
                        Intent intent1 = new Intent(HandVerifyActivity.this, VerifyResultActivity.class);
                        intent1.putExtra("code", "200");
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up tv_top_title, which initUI later sets according to verify_type. The back area
     * simply finishes this screen.
     */
    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
