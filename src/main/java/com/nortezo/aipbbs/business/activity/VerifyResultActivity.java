/*
 * Shows the outcome of a card redemption from the launching Intent's extras and offers the next
 * step. onCreate binds the views in initUI before initData reads the extras, because initData
 * writes into those views and wires the two buttons. A code extra of "200" selects the success
 * screen with the spent amount. Any other code is shown verbatim as the failure text. verify_type
 * (1 or 2) picks which card list the first button opens. isBackCapture decides whether continuing
 * reopens the scanner with request code 20, whose result onActivityResult forwards to
 * HexiaoActivity before this screen closes.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.utils.LogUtil;

public class VerifyResultActivity extends AppCompatActivity {

    private TextView tv_top_title, tv_verify_detail;
    private RelativeLayout relayout_top_back;
    private ImageView img_verify_state;
    private LinearLayout linear_verify;
    private Button btn_go_film_list, btn_verify_continue;
    private int verify_type;//1电影卡消费 2文惠卡消费
    private String cel_money;//消费金额
    private String code;//请求状态
    /**
     * Built only in the type 1 and type 2 branches of the list button's click handler, just before
     * it is started.
     */
    private Intent intentFilmList;
    /**
     * Whether the continue button reopens the scanner rather than only closing; it is true both by
     * default and when the extra is absent.
     */
    private boolean isBackCapture = true;
    boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_result);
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
        Intent intent = getIntent();
        // A missing extra gives 0, which hides the card-list row on success and makes the list
        // button close the verify screens instead of opening a list.
        verify_type = intent.getIntExtra("verify_type", 0);
        isBackCapture = intent.getBooleanExtra("isBackCapture", true);
        cel_money = intent.getStringExtra("cel_money");
        code = intent.getStringExtra("code");
        // The status arrives as a string, and only the exact text "200" counts as success; a value
        // such as "201" falls to the failure branch and becomes the detail text.
        if (code.equals("200")) {
            tv_top_title.setText("核销成功");
            img_verify_state.setImageResource(R.drawable.verify_success);
            tv_verify_detail.setText("本次消费" + cel_money + "元成功");
            if (verify_type == 1) {
                btn_go_film_list.setText("前往电影卡列表");
                linear_verify.setVisibility(View.VISIBLE);
            } else if (verify_type == 2) {
                btn_go_film_list.setText("前往文惠卡列表");
                linear_verify.setVisibility(View.VISIBLE);
            } else {
                linear_verify.setVisibility(View.GONE);
            }
        } else {
            // On failure the row's visibility is left as the layout sets it, and only the button
            // label follows verify_type.
            if (verify_type == 1) {
                btn_go_film_list.setText("前往电影卡列表");
            } else if (verify_type == 2) {
                btn_go_film_list.setText("前往文惠卡列表");
            }
            tv_top_title.setText("核销失败");
            img_verify_state.setImageResource(R.drawable.verify_sorry);
            tv_verify_detail.setText(code);
        }

        btn_go_film_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Types 1 and 2 open the same list screen and differ only in the type extra,
                    // "film" or "whk".
                    if (verify_type == 1) {
                        intentFilmList = new Intent(VerifyResultActivity.this, FilmCardListActivity.class);
                        intentFilmList.putExtra("type", "film");
                    } else if (verify_type == 2) {
                        intentFilmList = new Intent(VerifyResultActivity.this, FilmCardListActivity.class);
                        intentFilmList.putExtra("type", "whk");
                    } else {
                        // For any other type, this closes both verify screens through their static
                        // instance fields and this one, then returns before startActivity because
                        // no list Intent was built.
                        HandVerifyActivity.handVerifyActivity.finish();
                        HandleVerifyActivity.handleVerifyActivity.finish();
                        finish();
                        return;
                    }
                    startActivity(intentFilmList);
                } catch (Exception e) {
                    // Failures while navigating are printed and logged instead of leaving the
                    // click handler.
                    e.printStackTrace();
                    LogUtil.LogShitou("异常 ：" + e.getLocalizedMessage());
                }
            }
        });
        btn_verify_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pending HexiaoActivity is closed first in both branches, so continuing never
                // returns to it.
                finishHexiao();
                if (isBackCapture) {
                    Intent intent = new Intent(VerifyResultActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 20);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes whatever the result, including a cancelled scan. Only request 20
        // with RESULT_OK starts HexiaoActivity, which receives the scanned text as scanResult.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            // 扫描到的卡号交给下一个核销界面
            Intent intent = new Intent(this, HexiaoActivity.class);
            intent.putExtra("scanResult", data.getExtras().getString("result"));
            startActivity(intent);
        }
        finish();
    }

    // 手动核销进入本页时没有 HexiaoActivity
    private void finishHexiao() {
        // The static field is checked because this screen can be reached without a HexiaoActivity
        // behind it.
        if (HexiaoActivity.hexiaoActivity != null) {
            HexiaoActivity.hexiaoActivity.finish();
        }
    }

    private void initUI() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("系统提示");
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button clears the pending HexiaoActivity as well as this
                // screen.
                finishHexiao();
                finish();
            }
        });
        tv_verify_detail = (TextView) findViewById(R.id.tv_verify_detail);
        img_verify_state = (ImageView) findViewById(R.id.img_verify_state);
        linear_verify = (LinearLayout) findViewById(R.id.linear_verify);
        btn_go_film_list = (Button) findViewById(R.id.btn_go_film_list);
        btn_verify_continue = (Button) findViewById(R.id.btn_verify_continue);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back also closes any pending HexiaoActivity, matching the title-bar back button.
        finishHexiao();
        finish();
    }
}
