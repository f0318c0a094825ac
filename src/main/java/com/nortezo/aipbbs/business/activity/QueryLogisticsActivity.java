/*
 * Shows the shipment tracking for one order. onCreate wires the title bar, reads the order object
 * passed under the "data" extra, binds the views and the adapter, and then posts the seller key
 * and order id to the server. The response callback fills in the carrier name and the tracking
 * number, and appends the tracking lines to mLogisticList, which MyAdapter renders one row each.
 * The calls in onCreate must keep their order, because each step reads fields that the step before
 * it set.
 */
package com.nortezo.aipbbs.business.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.RealOrder_info2;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.UILUtils;

/**
 * 查询物流信息
 */
public class QueryLogisticsActivity extends AppCompatActivity {

    private TextView tv_top_title;
    private RelativeLayout relayout_top_back;
    private RealOrder_info2 mData;
    private String order_sn;
    private String order_id;
    private String image_60_url;
    private TextView tv_order_sn;
    private String userKey;
    private ImageView img_order_icon;
    private TextView order_company;
    /**
     * Backs MyAdapter; the response callback appends to it without clearing it first.
     */
    private List<String> mLogisticList = new ArrayList<>();
    private ListView mListView;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_logistics);
        initActionBar();
        // Must run before initUI, which loads the icon from the image_60_url set here.
        parseIntent();
        initUI();
        // Runs last because the request uses userKey from initUI, and its callback writes to the
        // views and the adapter created there.
        initData();
        //加入activy管理
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //从activity管理器中移除
        ActivityCollector.removeActivity(this);
    }

    /**
     * Expects a RealOrder_info2 under "data" whose goods list is not empty. The icon comes from
     * the first goods item, so an empty list throws IndexOutOfBoundsException and a missing extra
     * throws NullPointerException.
     */
    private void parseIntent() {
        mData = (RealOrder_info2) getIntent().getSerializableExtra("data");
        order_sn = mData.getOrder_sn(); //订单编号
        //取图像
        image_60_url = mData.getGoods_list().get(0).getImage_60_url();
        order_id = mData.getOrder_id();
    }

    /**
     * 数据
     */
    private void initData() {
        // The form carries only the stored seller key and the order id taken from the passed
        // order.
        Map<String, String> map = new HashMap<>();
        map.put("key", userKey);
        map.put("order_id", order_id);
        //查询物流
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.shop.example/mobile/index.php?act=seller_order&op=search_deliver");
        postFormBuilder.params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.LogShitou("物流信息请求失败");
                Toast.makeText(QueryLogisticsActivity.this,"查询不到物流信息",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.LogShitou("物流信息请求成功",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        String express_name = datas.getString("express_name");
                        // org.json's getString returns a JSON null as the text "null", so this
                        // check catches a missing carrier and shows the placeholder text instead;
                        // shipping_code below is handled the same way.
                        if(express_name.equals("null")){
                            express_name="暂无物流信息";
                        }
                        String shipping_code = datas.getString("shipping_code");
                        if(shipping_code.equals("null")){
                            shipping_code="暂无物流信息";
                        }
                        order_company.setText(express_name);
                        tv_order_sn.setText(shipping_code);

                        //物流信息
                        String s = datas.getString("deliver_info");
                        if(s.equals("false")){
                            // With no tracking data, one blank entry is added, so the list shows a
                            // single empty row rather than nothing.
                            mLogisticList.add("");
                        }else{
                            JSONArray deliver_info = new JSONArray(s);
                            for (int i = 0; i < deliver_info.length(); i++) {
                                // Each element must be a JSON string; for example ["a","b"] adds
                                // two rows in that order.
                                String item= (String) deliver_info.get(i);
                                mLogisticList.add(item);
                            }
                        }

                        myAdapter.notifyDataSetChanged();

                    } else if (code.equals("250")) {
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        String error = datas.getString("error");
                        Toast.makeText(QueryLogisticsActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(QueryLogisticsActivity.this,"查询不到物流信息",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initUI() {
        // Reads the stored user key here, before initData sends any request that needs it.
        userKey = Preference.getUserKey();
        order_company = (TextView) findViewById(R.id.tv_order_company);
        tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);

        img_order_icon = (ImageView) findViewById(R.id.img_order_icon); //图标
        UILUtils.displayImageNoAnim(image_60_url, img_order_icon);
        mListView = (ListView) findViewById(R.id.lv_logistics_company);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
    }

    /**
     * action bar
     */
    private void initActionBar() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        tv_top_title.setText("物流信息");
        relayout_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

   /**
    * Renders one text row per entry of mLogisticList.
    */
   class MyAdapter extends BaseAdapter {

       @Override
       public int getCount() {

           return mLogisticList.size();
       }

       @Override
       public Object getItem(int position) {
           return null;
       }

       @Override
       public long getItemId(int position) {
           return 0;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder;
           // Inflates a row only when no recycled view is offered, and caches its TextView in a
           // ViewHolder tag so that reused rows skip findViewById.
           if (convertView == null) {
               holder = new ViewHolder();
               convertView = getLayoutInflater().inflate(R.layout.item_wuliu, null);

               holder.tv_wuliu = (TextView) convertView.findViewById(R.id.tv_wuliu);

               convertView.setTag(holder);
           } else {
               holder = (ViewHolder) convertView.getTag();
           }
           String s=mLogisticList.get(position);
           holder.tv_wuliu.setText(s);
           return convertView;


       }
   }

    class ViewHolder{

        TextView tv_wuliu;
    }
}
