/*
 * Takes an amount for a card that was already scanned and sent in the "scanResult" extra. The
 * length of scanResult picks the request: under 18 characters posts it as a whk card serial, over
 * 18 posts it as a member id, and exactly 18 is rejected. The server reply, success or failure, is
 * handed to VerifyResultActivity with verify_type 2.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.DecimalDigitsInputFilter;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.nortezo.aipbbs.business.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HexiaoActivity extends AppCompatActivity {
    private EditText edt_cel_money;
    private Button btn_cel_money;

    /**
     * Scanned value from the launching Intent. It must be non-null when the button is pressed,
     * because celWhkOrCzk calls length() on it.
     */
    private String scanResult;
    /**
     * Holds the amount from the latest submit, so the async callback forwards the value that was
     * actually posted.
     */
    private String cel_money;
    private String celType;
    public static HexiaoActivity hexiaoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hexiao);
        hexiaoActivity = this;
        initActionBar();
        initUI();
        initData();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points at this instance, because a newer
        // HexiaoActivity may already have replaced it.
        if (hexiaoActivity == this) {
            hexiaoActivity = null;
        }
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the amount on every resume, including a return from the result screen, so a
        // finished amount is not resubmitted by mistake.
        edt_cel_money.setText("");
    }

    private void initData() {

    }

    private void initUI() {
        edt_cel_money = (EditText) findViewById(R.id.edt_cel_money);
        btn_cel_money = (Button) findViewById(R.id.btn_cel_money);

        // DecimalDigitsInputFilter(2) runs together with LengthFilter(8), which caps the field at
        // 8 characters, decimal point included.
        edt_cel_money.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(8)});
        btn_cel_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    celWhkOrCzk();
                }
            }
        });

        // The extras are read after the button is wired; that is still inside onCreate, before any
        // click can arrive.
        celType = getIntent().getStringExtra("celType");
        scanResult = getIntent().getStringExtra("scanResult");
    }

    private void initActionBar() {
        try {
            TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
            tv_title.setText("核销");
            RelativeLayout relayout_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
            relayout_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back does not just pop this screen: it finishes it and opens MainActivity
                    // explicitly.
                    finish();
                    Intent intent = new Intent(HexiaoActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogShitou("exption : " + e.getLocalizedMessage());
        }
    }

    private void celWhkOrCzk() {
        cel_money = edt_cel_money.getText().toString();

        // An empty amount skips the request and shows the Toast in the else branch at the end.
        if (!cel_money.equals("") && !cel_money.isEmpty()) {
            String url = "";
            Map<String, String> params = new HashMap<>();
            // The branch depends only on length. A 12-character scan posts to whkcel as "rc_sn",
            // and a 20-character scan posts to rechgcel as "member_id".
            if (scanResult.length() < 18) { // 扫描待核销的文惠卡序列号
                url = "https://www.cardshop.example/mobile/index.php?act=seller_whkcard&op=whkcel";
                params.put("key", Preference.getUserKey());
                params.put("rc_sn", scanResult);
                params.put("cel_money", cel_money);
            } else if (scanResult.length() > 18) { // 扫描待核销的会员卡身份号
                url = "https://www.cardshop.example/mobile/index.php?act=seller_whkcard&op=rechgcel";
                params.put("key", Preference.getUserKey());
                params.put("member_id", scanResult);
                params.put("cel_money", cel_money);
            } else { // 18 位既不是文惠卡序列号也不是会员卡身份号
                Toast.makeText(HexiaoActivity.this, "无法识别该卡号", Toast.LENGTH_SHORT).show();
                return;
            }

            PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
            postFormBuilder.params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(HexiaoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.LogShitou("文惠卡核销结果 : " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        String verify_Result = jsonObject.getString("datas");

                        // Both outcomes open the same result screen with verify_type 2; they
                        // differ only in the extras.
                        Intent intent = new Intent(HexiaoActivity.this, VerifyResultActivity.class);
                        if (code.equals("200")) {
                            intent.putExtra("code", code);
                            intent.putExtra("verify_type", 2);
                            intent.putExtra("cel_money", cel_money);
                            startActivity(intent);
                        } else {
                            // On failure, the "code" extra carries the server's error text instead
                            // of "200", and no cel_money is sent, so the result screen has to tell
                            // the two cases apart by that value.
                            String error = new JSONObject(verify_Result).getString("error");
                            intent.putExtra("code", error);
                            intent.putExtra("verify_type", 2);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.LogShitou("文惠卡核销 异常 ：" + e.getLocalizedMessage());
                    }
                }
            });

        } else {
            Toast.makeText(HexiaoActivity.this, "核销金额不能为空!", Toast.LENGTH_SHORT).show();
        }
    }
}
