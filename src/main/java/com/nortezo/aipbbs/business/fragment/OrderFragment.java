/*
 * Shows an order hub that loads the store's name and avatar from the store_info endpoint and opens
 * a list screen for each tapped row. onCreateView calls initUI before shopData, because initUI
 * reads the user key the request sends and binds the views the response fills. The fragment is the
 * click listener for all ten rows, and onClick picks a target activity, plus a type number or
 * extra, from the view id. initData has no body.
 */
package com.nortezo.aipbbs.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.activity.FilmCardListActivity;
import com.nortezo.aipbbs.business.activity.OrderListActivity;
import com.nortezo.aipbbs.business.activity.RefundOrderListActivity;
import com.nortezo.aipbbs.business.model.Store_info;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;
import zhengkai.com.lib_duoma.utils.UILUtils;

public class OrderFragment extends Fragment implements View.OnClickListener{
    private View view;
    private String TAG="OrderFragment";

    private ImageView img_order_icon;
    private ImageView img_order_level;
    private TextView tv_order_name;
    /**
     * Set in initUI from Preference and sent by shopData, so initUI has to run first.
     */
    private String key;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order,container,false);
        // initUI must run before shopData, or the request would send a null key and the callback
        // would write to null views.
        initUI();
        shopData();
        initData();
        return view;
    }

    private void shopData() {
        PostFormBuilder builder = OkHttpUtils.post()
                .url("https://www.shop-api.example/mobile/index.php?act=seller_store&op=store_info");
        Map<String ,String> map = new HashMap<>();
        map.put("key",key);
        builder.params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("店铺信息请求失败","error");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("店铺信息请求成功","返回信息="+response);
                // The reply may arrive after the fragment is detached; leaving early keeps
                // getContext from being null in the toast and the view updates.
                if (!isAdded()){
                    return;
                }
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // datas is parsed before code is read, so a reply without a datas object
                    // throws here and skips both branches.
                    String datas= jsonObject.getString("datas");
                    JSONObject object=new JSONObject(datas);
                    String code=jsonObject.getString("code");
                    // Only "250" is treated as an error; any other code goes on to read
                    // store_info, and if that is missing the JSONException is caught and printed.
                    if (code.equals("250")){
                        String error=object.getString("error");
                        Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
                    }else{


                        // Gson maps the store_info object onto Store_info; the name, grade and
                        // avatar below are read from that model.
                        Store_info store_info= GsonUtils.parseJSON(object.getString("store_info"),Store_info.class);

                        String store_name=store_info.getStore_name();
                        tv_order_name.setText(store_name);
                        Log.e("whk","store_name="+store_name);
                        String grade_id=store_info.getGrade_id();

                        Log.e(TAG,"grade_id: "+grade_id);
                        if (grade_id.equals("0")||grade_id.equals("1"));else if (grade_id.equals("2")){
                    }

                        String store_avatar=store_info.getStore_avatar();
                        // Same avatar rule as the verify screen: null uses the shared default
                        // image, and any other value is a file name under the store upload folder.
                        if (store_avatar==null){
                        UILUtils.displayCircleImage("https://www.shop-api.example/data/upload/shop/common/default_store_avatar.gif",img_order_icon);
                    }else{
                        UILUtils.displayCircleImage("https://www.shop-api.example/data/upload/shop/store/"+store_avatar,img_order_icon);
                    }
                 }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initUI() {
        // Reads the key before any request is made; shopData sends this value as the key form
        // field.
        key= Preference.getUserKey();
        img_order_icon = (ImageView)view.findViewById(R.id.img_order_icon);
        img_order_level = (ImageView)view.findViewById(R.id.img_order_level);
        tv_order_name = (TextView)view.findViewById(R.id.tv_order_name);
        // All ten rows share this fragment as their listener, so every row id must have a case in
        // onClick or a tap does nothing.
        view.findViewById(R.id.relative_order_third).setOnClickListener(this);
        view.findViewById(R.id.relative_order_today).setOnClickListener(this);
        view.findViewById(R.id.relative_order_yesterday).setOnClickListener(this);
        view.findViewById(R.id.relative_order_daiFaHuo).setOnClickListener(this);
        view.findViewById(R.id.relative_order_yiFaHuo).setOnClickListener(this);
        view.findViewById(R.id.relative_order_tuiKuanZhong).setOnClickListener(this);
        view.findViewById(R.id.relative_order_success).setOnClickListener(this);
        view.findViewById(R.id.relative_order_fail).setOnClickListener(this);
        view.findViewById(R.id.relative_film_list).setOnClickListener(this);
        view.findViewById(R.id.relative_whk_list).setOnClickListener(this);

    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        // Each order row passes a different number from 6 to 13 and a null third argument; for
        // example, the yesterday row sends 7 and the today row sends 8.
        switch (view.getId()){
            case R.id.relative_order_third:
                OrderListActivity.startActivity(getContext(), 6, null);
                break;
            case R.id.relative_order_daiFaHuo:
                OrderListActivity.startActivity(getContext(), 9, null);
                break;
            case R.id.relative_order_fail:
                OrderListActivity.startActivity(getContext(), 13, null);
                break;
            case R.id.relative_order_today:
                OrderListActivity.startActivity(getContext(), 8, null);
                break;
            case R.id.relative_order_yesterday:
                OrderListActivity.startActivity(getContext(), 7, null);
                break;
            case R.id.relative_order_success:
                OrderListActivity.startActivity(getContext(),12, null);
                break;
            case R.id.relative_order_yiFaHuo:
                OrderListActivity.startActivity(getContext(), 10, null);
                break;
            case R.id.relative_order_tuiKuanZhong:
                // The refund row, with number 11, is the only one routed to
                // RefundOrderListActivity instead of OrderListActivity.
                RefundOrderListActivity.startActivity(getContext(), 11, null);
                break;
            case R.id.relative_film_list:
                // Both of the last two rows open FilmCardListActivity and differ only in the type
                // extra, film here and whk in the next case.
                Intent filmIntent=new Intent(getContext(), FilmCardListActivity.class);
                filmIntent.putExtra("type","film");
                startActivity(filmIntent);
                break;
            case R.id.relative_whk_list:
                Intent whkIntent=new Intent(getContext(), FilmCardListActivity.class);
                whkIntent.putExtra("type","whk");
                startActivity(whkIntent);
                break;
        }
    }
}
