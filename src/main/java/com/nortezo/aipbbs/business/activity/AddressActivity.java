/*
 * Shows the store's province, city and district and lets the user change them. The three names
 * come from Preference, not from the intent or the result data, so the picker screen is expected
 * to store its choice there. Tapping the region row opens CityLocationActivity for a result, and a
 * successful return just reads Preference again.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.city.CityLocationActivity;
import com.nortezo.aipbbs.business.preference.Preference;

/**
 * 所在地区：进入选择地区页面，显示选中的省 市 区
 */
public class AddressActivity extends AppCompatActivity {

    /**
     * Request code that matches the picker result in onActivityResult.
     */
    private static final int REQUEST_CITY = 1;
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;
    private TextView tv_address_region;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initActionBar();
        initUI();
        // Registered after the views are set up and removed again in onDestroy.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        tv_top_title.setText("所在地区");
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUI() {
        tv_address_region = (TextView) findViewById(R.id.tv_address_region);
        findViewById(R.id.relative_address_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddressActivity.this, CityLocationActivity.class), REQUEST_CITY);
            }
        });
        // Fills the text once on creation from whatever Preference already holds.
        showRegion();
    }

    private void showRegion() {
        // Joins the three levels with single spaces, for example first "A", second "B", third "C"
        // gives "A B C".
        String region = Preference.getFirstCityName() + " " + Preference.getSecondCityName() + " " + Preference.getThirdCityName();
        Log.e("所在地区", "region=" + region);
        tv_address_region.setText(region);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the shown region unchanged.
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            showRegion();
        }
    }
}
