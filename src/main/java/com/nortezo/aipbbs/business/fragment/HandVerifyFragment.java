/*
 * Shows a manual verification screen: it fills the store name and avatar from the fragment's
 * arguments, then posts a typed code with the saved user key to the store exchange endpoint.
 * onCreateView must call initActionBar before initUI, because initUI sets a listener on the back
 * layout that initActionBar looks up; initData then reads the arguments. A reply with code "200"
 * swaps VerifyResultFragment into the main tab container, and any other code shows the server's
 * error text as a toast. The back button swaps ShopFragment into the same container.
 */
package com.nortezo.aipbbs.business.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.UILUtils;

public class HandVerifyFragment extends Fragment {


    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so lookups
     * work only after onCreateView has inflated it.
     */
    private View view;
    private LayoutInflater inflater;

    private ImageView img_verify_icon;
    private ImageView img_verify_level;
    private TextView tv_verify_shopName;
    private TextView tv_verify_nick;
    private EditText et_code_number;
    private EditText et_code_money;
    private Button btn_verify_sure;


    private TextView tv_top_title;

    private RelativeLayout relayout_top_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_hand_verify,container,false);
        // The order matters: relayout_top_back is assigned here and gets its listener in initUI,
        // so swapping these two calls would hit a null field.
        initActionBar();
        initUI();
        initData();
        return view;
    }

    private void initData() {

        // The caller must supply arguments; a fragment created without them gets null here, and
        // the next line throws.
        Bundle bundle = this.getArguments();
        String store_avatar = bundle.getString("store_avatar");
        String store_name = bundle.getString("store_name");
        Log.e("手动核销","store_avatar="+store_avatar+"store_name="+store_name);
        tv_verify_nick.setText(store_name);
        // A null avatar falls back to the shared default image; otherwise the name is appended to
        // the store upload path, so "a.png" loads the store folder's a.png as a circle image.
        if (store_avatar==null){
            UILUtils.displayCircleImage("https://www.shop-api.example/data/upload/shop/common/default_store_avatar.gif",img_verify_icon);
        }else {
            UILUtils.displayCircleImage("https://www.shop-api.example/data/upload/shop/store/"+store_avatar,img_verify_icon);
        }

    }

    private void initUI() {

        img_verify_icon = (ImageView)view.findViewById(R.id.img_verify_icon);
        img_verify_level = (ImageView)view.findViewById(R.id.img_verify_level);
        tv_verify_shopName = (TextView)view.findViewById(R.id.tv_verify_shopName);
        tv_verify_nick = (TextView)view.findViewById(R.id.tv_verify_nick);
        et_code_number = (EditText)view.findViewById(R.id.et_code_number);
        et_code_money = (EditText)view.findViewById(R.id.et_code_money);
        btn_verify_sure = (Button)view.findViewById(R.id.btn_verify_sure);


        // The hint is drawn at 14 dip (the true flag means dip, not pixels), and the span covers
        // the whole string, from 0 to its length.
        SpannableString ss = new SpannableString("请输入核销码");
        //新建一个属性对象,设置文字的大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
        //附加属性到文本
        ss.setSpan(ass,0,ss.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置hint
        et_code_number.setHint(new SpannableString(ss));


        SpannableString ss2 = new SpannableString("请输入核销金额");
        //新建一个属性对象,设置文字的大小
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(14,true);
        //附加属性到文本
        ss2.setSpan(ass1,0,ss2.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置hint
        et_code_money.setHint(new SpannableString(ss2));


        //左上角的返回键
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ShopFragment replaces whatever occupies relative_main_tab, and with no
                // addToBackStack call the system back button will not return here.
                ShopFragment shopFragment = new ShopFragment();
                FragmentManager fragmentManager = HandVerifyFragment.this.getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.relative_main_tab,shopFragment).commit();
            }
        });


        //确认核销
        btn_verify_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input that is only spaces count as empty, so it shows the toast
                // and sends no request.
                String code_number = et_code_number.getText().toString().trim();
                if (code_number.isEmpty()){
                    Toast.makeText(getContext(),"请输入核销验证码",Toast.LENGTH_SHORT).show();
                }else {
                    Log.e("手动核销","核销验证码=="+code_number);

                    // The form carries two fields: the saved user key and the trimmed code as
                    // vr_code.
                    String key = Preference.getUserKey();

                    Map<String,String> map = new HashMap<>();
                    map.put("key",key);
                    map.put("vr_code",code_number);

                    PostFormBuilder builder = OkHttpUtils.post().url("https://www.shop-api.example/mobile/index.php?act=seller_store&op=store_exchange");
                    builder.params(map).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {

                            Log.e("手动核销请求成功","返回信息="+response);
                            // The reply can arrive after the fragment is detached; without this
                            // check getContext and getFragmentManager below would return null.
                            if (!isAdded()){
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString turns a numeric code into text, so a JSON 200 and a
                                // string "200" both match the check below.
                                String code = jsonObject.getString("code");
                                String datas = jsonObject.getString("datas");
                                // datas must itself be a JSON object; if it is not, the
                                // JSONException is caught and only printed, with no toast.
                                JSONObject errorObject = new JSONObject(datas);

                                if (!code.equals("200")){

                                    // On failure the message comes from the error field inside
                                    // datas; if that field is missing, the catch below takes over.
                                    Toast.makeText(getContext(),errorObject.getString("error"),Toast.LENGTH_SHORT).show();

                                }else {

                                    VerifyResultFragment verifyResultFragment = new VerifyResultFragment();
                                    Bundle bundle = new Bundle();
                                    // The result screen receives the fixed code "200", since this
                                    // branch only runs on success.
                                    bundle.putString("code","200");
                                    verifyResultFragment.setArguments(bundle);
                                    FragmentManager fragmentManager = HandVerifyFragment.this.getFragmentManager();
                                    // commitAllowingStateLoss is used because the callback may run
                                    // after onSaveInstanceState, when a plain commit would throw
                                    // IllegalStateException.
                                    fragmentManager.beginTransaction().replace(R.id.relative_main_tab,verifyResultFragment).commitAllowingStateLoss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * Only looks up the title and back views; the back listener is attached later, in initUI.
     */
    private void initActionBar() {

        tv_top_title = (TextView)view.findViewById(R.id.tv_top_title);

        relayout_top_back = (RelativeLayout)view.findViewById(R.id.relayout_top_back);


    }
}
