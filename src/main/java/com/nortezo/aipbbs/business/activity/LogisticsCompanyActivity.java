/*
 * Shows the seller's logistics companies in a list and hands the one tapped back to the caller.
 * onCreate wires the title bar and list, then posts the user key to the express-company endpoint.
 * The response callback replaces mData with the parsed express_list array and refreshes the
 * adapter, which draws each entry's e_name. Tapping a row puts that entry's id and e_name into a
 * RESULT_OK intent and finishes, so the screen works as a picker opened for a result. The activity
 * registers with ActivityCollector in onCreate and removes itself in onDestroy.
 */
package com.nortezo.aipbbs.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.Express_list;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;

public class LogisticsCompanyActivity extends AppCompatActivity {

    private ListView mListView;
    private MyAdapter myAdapter;
    private String key;

    private TextView tv_top_title;

    private RelativeLayout relayout_top_back;

    /**
     * Backs both the adapter and the click handler, so a tapped position indexes the same entry
     * that row shows; it starts empty, so the list stays blank until a request succeeds.
     */
    private List<Express_list.MyExpressListBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_company);
        initActionBar();
        // initUI must run before the request below because it loads key from Preference; in the
        // other order the request would post a null key.
        initUI();
        ActivityCollector.addActivity(this);


        //获取物流信息请求
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        String url = "https://www.shop.example/mobile/index.php?act=seller_order&op=get_express_mycompany";
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("获取店铺物流信息请求失败", "error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.LogShitou("获取店铺物流信息请求成功", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Only a code of exactly "200" updates the list; any other code, or a
                            // JSONException from a missing field or malformed body, leaves mData
                            // and the screen unchanged.
                            if (code.equals("200")){
                                String datas = jsonObject.getString("datas");
                                JSONObject jsonObject1 = new JSONObject(datas);
                                String express_company = jsonObject1.getString("express_company");

                                Express_list express_list = GsonUtils.parseJSON(express_company, Express_list.class);
                                List<Express_list.MyExpressListBean> my_express_list = express_list.getMy_express_list();

                                // The rows come from the express_list array inside
                                // express_company, parsed again from the same string into a typed
                                // list through the TypeToken.
                                JSONObject jsonObject2 = new JSONObject(express_company);
                                String express_list1 = jsonObject2.getString("express_list");
                                List<Express_list.MyExpressListBean> express_list2 = GsonUtils.parseJSONArray(express_list1, new TypeToken<ArrayList<Express_list.MyExpressListBean>>(){}.getType());

                                // Clearing before adding makes each response a full replacement
                                // rather than an append; notifyDataSetChanged then makes the
                                // ListView ask getCount and getView again.
                                mData.clear();
                                mData.addAll(express_list2);
                                myAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initUI() {
        key = Preference.getUserKey();
        mListView = (ListView) findViewById(R.id.lv_logistics_company);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent only serves as result data for setResult; the caller gets the choice
                // under the "id" and "name" extras.
                Intent intent = new Intent(LogisticsCompanyActivity.this , FillOrderActivity.class);
                Express_list.MyExpressListBean myExpressListBean = mData.get(position);
                String id1 = myExpressListBean.getId();
                String e_name = myExpressListBean.getE_name();
                intent.putExtra("id", id1);
                intent.putExtra("name", e_name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        tv_top_title.setText("物流公司");


        //后退
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Holds the row's TextView so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tv_express_company;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_logistics_company, null);
                viewHolder.tv_express_company = (TextView) view.findViewById(R.id.tv_express_company);

                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            Express_list.MyExpressListBean myExpressListBean = mData.get(i);
            String e_name = myExpressListBean.getE_name();
            viewHolder.tv_express_company.setText(e_name);
            return view;
        }
    }
}
