/*
 * Shows the signed-in seller's store profile and starts the verification and balance-check flows
 * from its image buttons. initData posts the stored user key and fills the header views. It also
 * keeps the store name and avatar in fields that later clicks pass on. Camera-gated buttons open
 * CaptureActivity with request codes 19, 20 or 21, and onActivityResult sends each scan to its
 * handler. Those handlers post the code and show a VerifyResultFragment, open HexiaoActivity, or
 * show a balance dialog. The host activity must implement FragmentInteraction, which onAttach
 * enforces, so the customer-service button can delegate to it.
 */
package com.nortezo.aipbbs.business.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.newland.aidl.printer.AidlPrinter;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.activity.FilmCardListActivity;
import com.nortezo.aipbbs.business.activity.HandleVerifyActivity;
import com.nortezo.aipbbs.business.activity.HexiaoActivity;
import com.nortezo.aipbbs.business.model.Store_info;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;
import zhengkai.com.lib_duoma.utils.UILUtils;

/**
 * Acts as the single click listener for all six buttons and as the receiver of every scanner
 * result it requests.
 */
public class ShopFragment extends Fragment implements View.OnClickListener {

    private TextView tv_shop_account, tv_shop_infoDetail, tv_shop_intro, tv_shop_level;
    private ImageView img_shop_icon, img_whk_balance;
    private LayoutInflater inflater;
    private FragmentInteraction listener;
    private AidlPrinter iprinter;
    /**
     * Both stay null until the store-info reply succeeds, so a button tapped earlier forwards null
     * name and avatar.
     */
    private String store_name, store_avatar;

    private View view;

    /**
     * The layout must be inflated into view before initUI looks up children in it, and the views
     * must be bound before initData's asynchronous reply writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_shop, container, false);
        initUI();
        initData();
        return view;
    }

    /**
     * Every clickable image gets this fragment as its listener, and onClick tells them apart by
     * view id.
     */
    private void initUI() {

        tv_shop_account = (TextView) view.findViewById(R.id.tv_shop_account);
        tv_shop_infoDetail = (TextView) view.findViewById(R.id.tv_shop_infoDetail);
        tv_shop_intro = (TextView) view.findViewById(R.id.tv_shop_intro);
        tv_shop_level = (TextView) view.findViewById(R.id.tv_shop_level);
        img_shop_icon = (ImageView) view.findViewById(R.id.img_shop_icon);
        img_whk_balance = (ImageView) view.findViewById(R.id.img_whk_balance);
        final ImageView img_shop_code_verify = (ImageView) view.findViewById(R.id.img_shop_code_verify);
        //手动核销
        ImageView img_shop_hand_verify = (ImageView) view.findViewById(R.id.img_shop_hand_verify);
        final ImageView img_move_code_verify = (ImageView) view.findViewById(R.id.img_move_code_verify);
        final ImageView img_whk2_verify = (ImageView) view.findViewById(R.id.img_whk2_verify);
        //在线客服
        ImageView img_move_code_kefu = (ImageView) view.findViewById(R.id.img_move_code_kefu);

        img_shop_code_verify.setOnClickListener(this);
        img_shop_hand_verify.setOnClickListener(this);
        img_move_code_verify.setOnClickListener(this);
        img_whk2_verify.setOnClickListener(this);
        img_move_code_kefu.setOnClickListener(this);
        img_whk_balance.setOnClickListener(this);


    }

    /**
     * The reply carries a top-level "code" and a "datas" value whose text is parsed again as an
     * object; code "250" means an error message in datas.error, and any other code is treated as a
     * store_info payload.
     */
    private void initData() {

        String key = Preference.getUserKey();
        Map<String, String> params = new HashMap<>();
        params.put("key", key);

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
                        // The reply can arrive after the fragment has been removed, when
                        // getContext() is null and the views are no longer on screen, so it is
                        // dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            String data = json.getString("datas");
                            JSONObject data_object = new JSONObject(data);
                            // "datas" is parsed before "code" is read, so a reply whose datas is
                            // missing or not an object throws here even when it reports an error.
                            String code = json.getString("code");

                            // Only "250" counts as failure; any other value, including one not
                            // expected, falls through to the success branch and needs store_info
                            // present.
                            if (code.equals("250")) {
                                String error = data_object.getString("error");
                                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();

                            } else {

                                String store_infoStr = data_object.getString("store_info");
                                Store_info store_info = GsonUtils.parseJSON(store_infoStr, Store_info.class);
                                store_name = store_info.getStore_name();
                                tv_shop_account.setText(store_name);
                                Log.e("whk","store_name="+store_name);
                                String store_description = store_info.getStore_description();
                                tv_shop_intro.setText(store_description);
                                String grade_id = store_info.getGrade_id();
                                // The grade number is prefixed with V, so a grade_id of "3"
                                // displays as "V3".
                                tv_shop_level.setText("V" + grade_id);
                                String store_zy = store_info.getStore_zy();
                                tv_shop_infoDetail.setText(store_zy);
                                store_avatar = store_info.getStore_avatar();
                                Log.e("store_avatar", "store_avatar=" + store_avatar);
                                // A null avatar falls back to the default store image; otherwise
                                // the value is appended as a file name, so "a.png" loads from the
                                // store upload folder as ".../shop/store/a.png".
                                if (store_avatar == null) {
                                    UILUtils.displayCircleImage("https://www.shop.example/data/upload/shop/common/default_store_avatar.gif", img_shop_icon);
                                } else {
                                    UILUtils.displayCircleImage("https://www.shop.example/data/upload/shop/store/" + store_avatar, img_shop_icon);
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, leaving the header views as the
                            // layout defines them.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Results are handled only when the scanner returns RESULT_OK, so a cancelled scan does
     * nothing. The request code chooses the handler; for example, img_whk2_verify starts the
     * scanner with 20, so its result goes to whkcodeScan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.e("Main", "onActivityResult");
            Log.e("Main", "requestCode=" + requestCode);
            switch (requestCode) {
                //二维码扫描核销
                case 4:
                    codeScan(data);
                    Log.e("Main1", "requestCode=" + requestCode);
                    break;
                case 19:
                    filmcodeScan(data);
                    Log.e("Main2", "requestCode=" + requestCode);
                    break;
                case 20:

                    whkcodeScan(data);
                    Log.e("Main3", "requestCode=" + requestCode);
                    break;

                //查询文惠卡余额
                case 21:
                    whkBalanceScan(data);
                    Log.e("Main4", "requestCode=" + requestCode);
                    break;

                default:

                    break;

            }

        }
    }

    /**
     * Reads the scanned text from the "result" extra and posts it with the user key as vr_code.
     * The data intent and its extras must be non-null, which holds for a successful scanner
     * return.
     */
    public void codeScan(Intent data) {

        String key = Preference.getUserKey();
        Bundle extras = data.getExtras();
        String scanResult = extras.getString("result");
        Log.e("扫描", "扫描结果==" + scanResult);
        final Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("vr_code", scanResult);
        OkHttpUtils
                .post()
                .url("https://www.shop.example/mobile/index.php?act=seller_store&op=store_exchange")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("扫码核销请求成功", "返回信息=" + response);
                        if (!isAdded()) {
                            return;
                        }
                        // The reply is read as in initData, a "code" plus a "datas" object, but
                        // here "200" is the only success value.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("code");
                            String data = jsonObject.getString("datas");
                            JSONObject jsonObject2 = new JSONObject(data);

                            // Any code but "200" sends the server's error text to VerifyResultFragment
                            // under the "code" key. A "200" code sends the literal "200" under
                            // the same key, so the result screen tells success from failure by
                            // that value.
                            if (!status.equals("200")) {
                                String error = jsonObject2.getString("error");
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code", error);
                                verifyResultFragment.setArguments(bundle);
                                // The result screen replaces whatever occupies relative_main_tab
                                // in the host layout. The state-loss commit lets a late reply
                                // still switch screens after the activity has saved its state, at
                                // the price of the switch not surviving a restore.
                                getFragmentManager().beginTransaction().replace(R.id.relative_main_tab, verifyResultFragment).commitAllowingStateLoss();

                            } else {
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code", "200");
                                verifyResultFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.relative_main_tab, verifyResultFragment).commitAllowingStateLoss();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Follows the same flow as codeScan, but posts the scan as rc_sn to the film exchange
     * endpoint.
     */
    private void filmcodeScan(Intent data) {

        String key = Preference.getUserKey();
        Bundle extras = data.getExtras();
        String scanResult = extras.getString("result");
        Log.e("扫描", "扫描结果==" + scanResult);
        final Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("rc_sn", scanResult);
        OkHttpUtils
                .post()
                .url("https://www.shop.example/mobile/index.php?act=seller_store&op=store_filmexchange")
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }


                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("扫码核销请求成功", "返回信息=" + response);
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("code");
                            String data = jsonObject.getString("datas");
                            // Unlike codeScan, "datas" is parsed as an object only when the code
                            // is not "200". A success reply whose "datas" is not a JSON object still
                            // reaches the result screen.
                            if (!status.equals("200")) {
                                // The error text comes from the "error" field of the datas object,
                                // and a missing field throws into the catch below without changing
                                // screens.
                                String error = new JSONObject(data).getString("error");
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code", error);
                                verifyResultFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.relative_main_tab, verifyResultFragment).commitAllowingStateLoss();

                            } else {
                                Log.e("核销成功1", "核销成功1");
                                VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("code", "200");
                                verifyResultFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.relative_main_tab, verifyResultFragment).commitAllowingStateLoss();
                                Log.e("核销成功3", "核销成功3");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    //文惠卡扫码核销
    private void whkcodeScan(Intent data) {
        // No request is made here; the scanned text is handed to HexiaoActivity under
        // "scanResult", which performs the verification itself.
        Bundle extras = data.getExtras();
        String scanResult = extras.getString("result");
        Log.e("扫描", "扫描结果==" + scanResult + "，接口：");
        // 把Capture界面结束
        CaptureActivity.captureActivity.finish();
        // 将扫描到的优惠封码号，传到下一个界面去
        Intent intent = new Intent(getContext(), HexiaoActivity.class);
        // The scanner is closed through its static instance just before this, so going back from
        // HexiaoActivity returns here rather than to the camera.
        intent.putExtra("scanResult", scanResult);
        startActivity(intent);


    }


    //查询文惠卡余额
    private void whkBalanceScan(Intent data) {
        // Closes the scanner first, then posts the scanned card number as card_sn with the user
        // key and shows the returned balance in a dialog.
        String key = Preference.getUserKey();
        Bundle extras = data.getExtras();
        String scanResult = extras.getString("result");
        Log.e("扫描", "扫描结果==" + scanResult + "，接口：");
        // 把Capture界面结束
        CaptureActivity.captureActivity.finish();

        // Both values come straight from the scan and the stored key; a null scan result is still
        // sent as the card_sn entry.
        Map<String, String> params = new HashMap<>();
        params.put("card_sn", scanResult); //卡号
        params.put("key", key); //用户身份验证

        OkHttpUtils.post().
                url("https://www.shop.example/mobile/index.php?act=seller_whkcard&op=celQuery")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("查询余额接口异常：", String.valueOf(e.getLocalizedMessage()));
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The whole "datas" value is taken as the balance text and shown as
                            // is, so datas "12.50" yields the message "该卡余额: 12.50元"; no "code"
                            // field is read.
                            String balance = jsonObject.getString("datas");
                            // The dialog is built on the hosting activity; a reply that arrives
                            // after the fragment has left it is dropped above.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("余额查询").setMessage("该卡余额: " + balance + "元")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.dismiss();
                                                }
                                            });
                            // The dialog has only a dismiss button and carries no state back to
                            // the fragment.
                            builder.create().show();
                            Log.e("查询余额接口信息：", balance);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Dispatches on the id of the tapped view; ids not listed fall through with no effect.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_shop_code_verify:
                Intent intent_code_verify = new Intent(getContext(), FilmCardListActivity.class);
                // FilmCardListActivity opens with the type extra set to "isToday".
                intent_code_verify.putExtra("type", "isToday");
                startActivity(intent_code_verify);
                break;
            //手动核销
            case R.id.img_shop_hand_verify:
                Intent intent_hand_verify = new Intent(getContext(), HandleVerifyActivity.class);
                // Name and avatar come from the fields filled by initData, so this screen shows
                // the store's identity without fetching it again.
                intent_hand_verify.putExtra("store_name", store_name);
                // No avatar (or none loaded yet) passes null, and the screen shows the default one.
                intent_hand_verify.putExtra("store_avatar", store_avatar);
                startActivity(intent_hand_verify);
                break;

            case R.id.img_move_code_verify:
                // The scanner opens only when camera permission is already granted. Otherwise a
                // request with code 1 goes to the host activity, and the user has to tap again
                // after granting.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    HandVerifyFragment handVerifyFragment = new HandVerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("store_name", store_name);
                    bundle.putString("store_avatar", store_avatar);
                    handVerifyFragment.setArguments(bundle);
                    // Request code 19 routes the scan result to filmcodeScan in onActivityResult.
                    startActivityForResult(new Intent(getContext(), CaptureActivity.class), 19);

                } else {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);

                }
                break;
            case R.id.img_whk2_verify:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    HandVerifyFragment handVerifyFragment = new HandVerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("store_name", store_name);
                    bundle.putString("store_avatar", store_avatar);
                    //添加Bundle对象
                    handVerifyFragment.setArguments(bundle);
                    LogUtil.LogShitou("文惠卡 打开扫码传递参数 ："+store_name+", "+store_avatar);

                    // Request code 20 routes the scan to whkcodeScan, which hands it to
                    // HexiaoActivity.
                    startActivityForResult(new Intent(getContext(), CaptureActivity.class), 20);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);

                }
                break;

            //在线客服
            case R.id.img_move_code_kefu:
                // The host activity handles this action; listener is set in onAttach and is
                // non-null for as long as the fragment can receive clicks.
                listener.process("toServicer");

                break;


            //查询文惠卡余额
            case R.id.img_whk_balance:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    HandVerifyFragment handVerifyFragment = new HandVerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("store_name", store_name);
                    bundle.putString("store_avatar", store_avatar);
                    //添加Bundle对象
                    handVerifyFragment.setArguments(bundle);
                    LogUtil.LogShitou("文惠卡 打开扫码传递参数 ："+store_name+", "+store_avatar);

                    // Request code 21 routes the scan to whkBalanceScan for the balance dialog.
                    startActivityForResult(new Intent(getContext(), CaptureActivity.class), 21);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);

                }
                break;


        }
    }

    //-----------接口--------------
    public interface FragmentInteraction {
        /**
         * Receives string commands from the fragment; "toServicer" is the only value sent in this
         * file.
         */
        public void process(String data);
    }

    /**
     * Attaching to an activity that does not implement FragmentInteraction fails at once with
     * IllegalArgumentException, so every host must implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FragmentInteraction)) {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
        listener = (FragmentInteraction) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the detached fragment from keeping its former host activity
        // alive.
        listener = null;
    }
}
