/*
 * Runs a three-step area picker: a title bar with a back control, three tab buttons, and one
 * container that shows one of three list fragments at a time. The first fragment is placed on
 * creation. The fragments move the picker forward by calling onTabClicked(int) after saving a
 * choice. Tapping a tab goes through onTabClicked(View) instead. Both paths swap the container
 * with replace, so a fragment shown again rebuilds its view and reloads its list. Tabs 1 and 2
 * start disabled and are enabled only when a fragment advances to them.
 */
package com.nortezo.aipbbs.business.city;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.city.fragment.FirstAreaFragment;
import com.nortezo.aipbbs.business.city.fragment.SecondAreaFragment;
import com.nortezo.aipbbs.business.city.fragment.ThirdAreaFragment;

public class CityLocationActivity extends AppCompatActivity {

    /**
     * Indexed by tab position (0 first, 1 second, 2 third). It is filled in showMainFragment, so
     * neither onTabClicked method may run before that.
     */
    private Fragment[] fragments;
    private FirstAreaFragment firstAreaFragment;
    private SecondAreaFragment secondAreaFragment;
    private ThirdAreaFragment thirdAreaFragment;
    /**
     * Starts at 0, which matches the first tab being selected in initView.
     */
    private int currentTabIndex;
    /**
     * Public so the fragments can set a tab's label to the chosen area name, and so the third
     * fragment can read the second tab's text.
     */
    public Button[] mTabs;
    /**
     * Keeps its previous value when a view id that matches no tab reaches onTabClicked(View).
     */
    private int index;
    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);

        initActionBar();


        initView();
        showMainFragment();
    }

    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);

        tv_top_title.setText("选择地区");

        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {

        // The second and third fragments are built here, before showMainFragment places them in
        // the fragments array.
        secondAreaFragment = new SecondAreaFragment();
        thirdAreaFragment = new ThirdAreaFragment();

        mTabs = new Button[3];
        mTabs[0] = (Button) findViewById(R.id.btn_firstArea);
        mTabs[1] = (Button) findViewById(R.id.btn_secondArea);
        mTabs[2] = (Button) findViewById(R.id.btn_thirdArea);

        mTabs[0].setSelected(true);
        mTabs[1].setEnabled(false);
        mTabs[2].setEnabled(false);
    }

    private void showMainFragment() {

        if (firstAreaFragment == null) {
            firstAreaFragment = new FirstAreaFragment();
            fragments = new Fragment[]{
                    firstAreaFragment
                    , secondAreaFragment
                    , thirdAreaFragment};

            // Hide and then show in the same transaction leave the first fragment visible.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.relative_main_tab, firstAreaFragment)
                    .hide(firstAreaFragment)
                    .show(firstAreaFragment)
                    .commit();
        }
    }

    /**
     * Called by the fragments after a choice. For example, FirstAreaFragment calls
     * onTabClicked(1), which enables tab 1, swaps in the second fragment, and moves the selected
     * state from tab 0 to tab 1.
     */
    public void onTabClicked(int index) {

        if (index == 1) {
            mTabs[1].setEnabled(true);
        }
        if (index == 2) {
            mTabs[2].setEnabled(true);
        }

        // The replace is skipped when the index is unchanged, which keeps the current fragment and
        // its loaded list.
        if (currentTabIndex != index) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.relative_main_tab, fragments[index]).commit();
        }

        // The old tab is deselected before the new one is selected, so only one tab stays
        // selected.
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        currentTabIndex = index;

    }

    /**
     * Maps a tapped tab button's id to its index and switches the same way as onTabClicked(int),
     * but it never enables a tab.
     */
    public void onTabClicked(View view) {

        switch (view.getId()) {
            case R.id.btn_firstArea:
                index = 0;
                break;
            case R.id.btn_secondArea:
                index = 1;
                break;
            case R.id.btn_thirdArea:
                index = 2;
                break;
        }

        if (currentTabIndex != index) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.relative_main_tab, fragments[index]).commit();
        }

        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

}
