/*
 * Shows the store header and three tappable panels, each choosing a verification mode. A tap,
 * gated by Utils.notFastClick(), opens HandVerifyActivity with verify_type 0, 1 or 2. The same
 * store_name and store_avatar extras are passed on, so the next screen can draw the same header.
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

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.utils.Utils;

import zhengkai.com.lib_duoma.utils.UILUtils;

public class HandleVerifyActivity extends AppCompatActivity {
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;

    private ImageView img_verify_icon;
    private ImageView img_verify_level;
    private TextView tv_verify_nick;
    private TextView tv_verify_shopName;
    private Button btn_verify_sure;
    private EditText et_code_number;
    private LinearLayout linear_hand_verify;
    private LinearLayout linear_whk_verify;
    private LinearLayout linear_film_verify;
    /**
     * Static handle to the latest instance, set in onCreate.
     */
    public static HandleVerifyActivity handleVerifyActivity;

    private String store_avatar;
    private String store_name;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_verify);

        // Assigned before parseIntent and UI setup, so the handle exists even while the views are
        // still being bound.
        handleVerifyActivity = this;

        // Runs before initUI because initUI uses store_name and store_avatar both for the header
        // and for the extras it forwards.
        parseIntent();

        initActionBar();

        initUI();
        ActivityCollector.addActivity(this);
    }

    private void parseIntent() {
        Intent mIntent = getIntent();
        store_avatar = mIntent.getStringExtra("store_avatar");
        store_name = mIntent.getStringExtra("store_name");
        Log.e("手工、电影卡核销界面", "store_avatar=" + store_avatar + "store_name=" + store_name);
    }

    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        // The title is fixed here, whichever mode the user later picks.
        tv_top_title.setText("手工核销");

        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUI() {
        img_verify_icon = (ImageView) findViewById(R.id.img_verify_icon);
        tv_verify_nick = (TextView) findViewById(R.id.tv_verify_nick);

        linear_hand_verify = (LinearLayout) findViewById(R.id.linear_hand_verify);
        linear_film_verify = (LinearLayout) findViewById(R.id.linear_film_verify);
        linear_whk_verify = (LinearLayout) findViewById(R.id.linear_whk_verify);

        tv_verify_nick.setText(store_name);

        // Same avatar rule as HandVerifyActivity: null uses the default image, and any other value
        // is treated as a file name under the store upload folder.
        if (store_avatar == null) {
            String default_url = "https://www.cardshop.example/data/upload/shop/common/default_store_avatar.gif";
            UILUtils.displayCircleImage(default_url, img_verify_icon);
        } else {
            String url = "https://www.cardshop.example/data/upload/shop/store/" + store_avatar;
            UILUtils.displayCircleImage(url, img_verify_icon);
        }

        linear_hand_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    Intent intent = new Intent(HandleVerifyActivity.this, HandVerifyActivity.class);
                    // Mode 0 makes HandVerifyActivity show the manual code form.
                    intent.putExtra("verify_type", 0);
                    intent.putExtra("store_name", store_name);
                    intent.putExtra("store_avatar", store_avatar);
                    startActivity(intent);
                }
            }
        });

        linear_film_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    Intent intent = new Intent(HandleVerifyActivity.this, HandVerifyActivity.class);
                    // Mode 1 makes HandVerifyActivity show the film-card panel and hide its tip.
                    intent.putExtra("verify_type", 1);
                    intent.putExtra("store_name", store_name);
                    intent.putExtra("store_avatar", store_avatar);
                    startActivity(intent);
                }
            }
        });

        linear_whk_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.notFastClick()) {
                    Intent intent = new Intent(HandleVerifyActivity.this, HandVerifyActivity.class);
                    // Mode 2 makes HandVerifyActivity show the whk panel, which asks for both a
                    // code and an amount.
                    intent.putExtra("verify_type", 2);
                    intent.putExtra("store_name", store_name);
                    intent.putExtra("store_avatar", store_avatar);
                    startActivity(intent);
                }
            }
        });
    }
}
