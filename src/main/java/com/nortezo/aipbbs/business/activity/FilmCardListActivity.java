/*
 * Shows one of three card lists for a seller, chosen by the "type" intent extra: film cards
 * awaiting redemption, whk cards awaiting redemption, or today's whk redemption records. onCreate
 * reads type before initActionBar and initUI, and both of them branch on it: one sets the title,
 * the other picks a single adapter and wires the row clicks. onResume then calls initData, which
 * sends the matching HTTP request for the stored user key. Each response callback refills a list,
 * notifies the adapter made for that mode and switches between the list and the blank layout. The
 * list is filmCardDatas for film and whkCarListDatas for both whk modes. Tapping a row opens
 * FilmDetailActivity with that row's object and the mode.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.FilmCardData;
import com.nortezo.aipbbs.business.model.WhkCarListData;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.DateUtils;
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

public class FilmCardListActivity extends AppCompatActivity {

    private ListView lv_film_card;
    private FilmListAdapter filmListAdapter;
    private WhkListAdapter whkListAdapter;
    private WhkCancelListAdapter whkCancelListAdapter;
    /**
     * Rows for the film mode. Each successful getFilmCarList response clears and refills it, and
     * both FilmListAdapter and the film row click handler read it, so a row position indexes
     * straight into this list.
     */
    private List<FilmCardData> filmCardDatas = new ArrayList<>();//电影卡数据源
    /**
     * Shared by the whk and isToday modes. type is assigned only in onCreate, so one activity
     * instance only ever runs one of getWhkCarList or getWhkCarCancelList against this list.
     */
    private List<WhkCarListData> whkCarListDatas = new ArrayList<>();//文惠卡数据源
    /**
     * Empty-state layout shown in place of lv_film_card when a request returns zero rows.
     */
    private LinearLayout linear_films_blank;
    /**
     * With a value that matches none of the three, no title is set, no adapter is attached and
     * initData sends no request.
     */
    private String type = "";//whk：文惠卡核销/film：电影卡/isToday：今日核销记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initUI look up views by id.
        setContentView(R.layout.activity_film_card_list);
        // Read before the init calls because each of them branches on type.
        type = getIntent().getStringExtra("type");
        initActionBar();
        initUI();
        // Paired with removeActivity in onDestroy, so ActivityCollector holds this instance only
        // while it is alive.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Dispatches to the loader for the current mode with the stored user key. Because onResume
     * calls it, the list reloads every time the screen comes back to the foreground, for example
     * after returning from FilmDetailActivity.
     */
    private void initData() {
        String key = Preference.getUserKey();

        if (type.equals("whk")) {//文惠卡待核销列表
            getWhkCarList(key);
        } else if (type.equals("film")) {
            getFilmCarList(key);
        } else if (type.equals("isToday")) {//两个待核销列表为一个接口，但是需要传参
            getWhkCarCancelList(key);//今日核销记录文惠卡接口
        }


    }

    /**
     * 电影卡待核销列表数据
     *
     * @param key
     */
    private void getFilmCarList(String key) {
        // The user key is the only parameter sent to the film endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        OkHttpUtils
                .post().url("https://api.cardshop.example/mobile/index.php?act=seller_filmcard&op=index")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(FilmCardListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // Response shape: code "250" means failure, with the message in datas.error. Any
                // other code counts as success, with the rows as a JSON array string in
                // datas.lists. A malformed body or a missing field raises JSONException, which is
                // only printed and shows no toast.
                String code = "";
                String msg = "";
                String datas = "";
                Log.e("电影卡列表请求成功", "返回数据=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.getString("code");
                    datas = jsonObject.getString("datas");
                    JSONObject jsondatas = new JSONObject(datas);
                    if (code.equals("250")) {
                        msg = jsondatas.getString("error");
                        Toast.makeText(FilmCardListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Cleared before parsing, so a reload replaces the rows instead of
                        // appending to them.
                        filmCardDatas.clear();

                        List<FilmCardData> filmCardDataLists = GsonUtils.parseJSONArray(jsondatas.getString("lists"), new TypeToken<ArrayList<FilmCardData>>() {
                        }.getType());
                        if (filmCardDataLists != null) {
                            // The list is shown first and swapped back to the blank layout below
                            // if the parsed array was empty. For example, lists "[]" parses to
                            // size 0 and leaves linear_films_blank visible.
                            lv_film_card.setVisibility(View.VISIBLE);
                            linear_films_blank.setVisibility(View.GONE);
                            filmCardDatas.addAll(filmCardDataLists);
                            // filmListAdapter is non-null here because initUI creates it for the
                            // film mode, and only the film mode reaches this loader.
                            filmListAdapter.notifyDataSetChanged();
                            if (filmCardDatas.size() == 0) {
                                lv_film_card.setVisibility(View.GONE);
                                linear_films_blank.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 文惠卡待核销
     *
     * @param key
     */
    private void getWhkCarList(String key) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        LogUtil.LogShitou("参数 == == " + params.keySet());
        OkHttpUtils
                .post().url("https://api.cardshop.example/mobile/index.php?act=seller_whkcard&op=index")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(FilmCardListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                String code = "";
                String msg = "";
                String datas = "";
                Log.e("文惠卡列表请求成功", "返回数据=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.getString("code");
                    datas = jsonObject.getString("datas");
                    JSONObject jsondatas = new JSONObject(datas);
                    // Same "250" failure convention as the film list, here read from the whk
                    // endpoint.
                    if (code.equals("250")) {
                        msg = jsondatas.getString("error");
                        Toast.makeText(FilmCardListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        whkCarListDatas.clear();

                        List<WhkCarListData> whkCarListDatasLists = GsonUtils.parseJSONArray(jsondatas.getString("lists"), new TypeToken<ArrayList<WhkCarListData>>() {
                        }.getType());
                        if (whkCarListDatasLists != null) {
                            lv_film_card.setVisibility(View.VISIBLE);
                            linear_films_blank.setVisibility(View.GONE);
                            whkCarListDatas.addAll(whkCarListDatasLists);
                            // whkListAdapter is the adapter initUI attached for the whk mode.
                            whkListAdapter.notifyDataSetChanged();
                            if (whkCarListDatas.size() == 0) {
                                lv_film_card.setVisibility(View.GONE);
                                linear_films_blank.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.LogShitou("文惠卡核心列表异常 ：" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 今日核销记录文惠卡接口
     *
     * @param key
     */
    private void getWhkCarCancelList(String key) {
        Map<String, String> params = new HashMap<String, String>();
        // Same endpoint as getWhkCarList, but sent as GET with isToday=1. That flag is what
        // separates this request from the pending-list request.
        params.put("isToday", "1");
        params.put("key", key);
        LogUtil.LogShitou("参数 == == " + params.keySet());
        OkHttpUtils
                .get().url("https://api.cardshop.example/mobile/index.php?act=seller_whkcard&op=index")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(FilmCardListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                String code = "";
                String msg = "";
                String datas = "";
                Log.e("文惠卡列表请求成功", "返回数据=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.getString("code");
                    datas = jsonObject.getString("datas");
                    JSONObject jsondatas = new JSONObject(datas);
                    if (code.equals("250")) {
                        msg = jsondatas.getString("error");
                        Toast.makeText(FilmCardListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        whkCarListDatas.clear();

                        List<WhkCarListData> whkCarListDatasLists = GsonUtils.parseJSONArray(jsondatas.getString("lists"), new TypeToken<ArrayList<WhkCarListData>>() {
                        }.getType());
                        if (whkCarListDatasLists != null) {
                            lv_film_card.setVisibility(View.VISIBLE);
                            linear_films_blank.setVisibility(View.GONE);
                            whkCarListDatas.addAll(whkCarListDatasLists);
                            // Notifies whkCancelListAdapter, the adapter initUI attached for
                            // isToday, even though the rows live in the same whkCarListDatas list
                            // that the whk mode uses.
                            whkCancelListAdapter.notifyDataSetChanged();
                            if (whkCarListDatas.size() == 0) {
                                lv_film_card.setVisibility(View.GONE);
                                linear_films_blank.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.LogShitou("文惠卡核心列表异常 ：" + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list on every resume, including the
        // first one right after onCreate.
        initData();
    }

    /**
     * Attaches exactly one adapter and one row-click handler, matching type, and leaves the other
     * two adapter fields null for this instance. initData calls only the loader whose adapter was
     * created here.
     */
    private void initUI() {
        lv_film_card = (ListView) findViewById(R.id.lv_film_card);
        linear_films_blank = (LinearLayout) findViewById(R.id.linear_films_blank);
        if (type.equals("film")) {
            filmListAdapter = new FilmListAdapter();
            lv_film_card.setAdapter(filmListAdapter);
            lv_film_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter renders, so the clicked row
                    // and the object passed on always correspond.
                    FilmCardData filmCardData = filmCardDatas.get(position);
                    Intent intent = new Intent(FilmCardListActivity.this, FilmDetailActivity.class);
                    // The whole FilmCardData goes as the "detail" extra, and "type" tells
                    // FilmDetailActivity which kind of card it received.
                    intent.putExtra("detail", filmCardData);
                    intent.putExtra("type", "film");//电影卡
                    startActivity(intent);
                }
            });
        } else if (type.equals("whk")) {
            whkListAdapter = new WhkListAdapter();
            lv_film_card.setAdapter(whkListAdapter);
            lv_film_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WhkCarListData whkCarListData = whkCarListDatas.get(position);
                    Intent intent = new Intent(FilmCardListActivity.this, FilmDetailActivity.class);
                    // The whk row object is passed under the same "detail" key the film branch
                    // uses, so FilmDetailActivity relies on "type" to know its class.
                    intent.putExtra("detail", whkCarListData);
                    intent.putExtra("type", "whk");//文惠卡
                    startActivity(intent);
                }
            });
        } else if (type.equals("isToday")) {
            whkCancelListAdapter = new WhkCancelListAdapter();
            lv_film_card.setAdapter(whkCancelListAdapter);
            lv_film_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WhkCarListData whkCarListData = whkCarListDatas.get(position);
                    Intent intent = new Intent(FilmCardListActivity.this, FilmDetailActivity.class);
                    intent.putExtra("detail", whkCarListData);
                    LogUtil.LogShitou("detail = " + whkCarListData);
                    // isToday rows carry the same WhkCarListData as whk rows; only this type extra
                    // tells them apart on the detail screen.
                    intent.putExtra("type", "isToday");
                    startActivity(intent);
                }
            });
        }

    }

    //初始化标题栏
    private void initActionBar() {
        // A failure here, such as a view id missing from the layout, is caught and logged together
        // with type rather than ending onCreate.
        try {
            TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
            if (type.equals("whk")) {
                tvTitle.setText("文惠卡核销列表");
            } else if (type.equals("film")) {
                tvTitle.setText("电影卡列表");
            } else if (type.equals("isToday")) {
                tvTitle.setText("今日核销记录");
            }
            RelativeLayout relayout_top_back = (RelativeLayout) findViewById(R.id.relayout_top_back);
            relayout_top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back area closes this screen and returns to whichever activity started
                    // it.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogShitou("exption : " + e.getLocalizedMessage() + ", - " + type);
        }


    }

    /**
     * Renders film rows from filmCardDatas using a view holder. A recycled row keeps its holder in
     * the view tag, so findViewById runs only when a row is first inflated. getItem and getItemId
     * return placeholders, and the click handler reads filmCardDatas directly.
     */
    class FilmListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filmCardDatas.size();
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
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                // Inflated with a null parent, so the row is not attached here; ListView adds the
                // returned view itself.
                view = getLayoutInflater().inflate(R.layout.item_film_card, null);
                viewHolder = new ViewHolder();
                viewHolder.film_cardnumber = (TextView) view.findViewById(R.id.film_cardnumber);
                viewHolder.film_cardnumber_time2 = (TextView) view.findViewById(R.id.film_cardnumber_time2);
                viewHolder.film_money = (TextView) view.findViewById(R.id.film_money);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            //数据源
            FilmCardData filmCardData = filmCardDatas.get(position);
            String filmsn = filmCardData.getFilmsn();//卡号
            String creattime = filmCardData.getCreattime();//时间
            String number = filmsn;//卡号
            // Masks numbers of 16 or more characters as the first 6, six asterisks, then
            // characters 12 to 15. For example, 1234567890123456 becomes 123456******3456.
            // Characters past the 16th are dropped, and shorter numbers are shown unmasked.
            if (filmsn.length() >= 16)
                number = filmsn.substring(0, 6) + "******" + filmsn.substring(12, 16);//卡号
            viewHolder.film_cardnumber.setText(number);
            viewHolder.film_cardnumber_time2.setText(DateUtils.timedate(creattime));
            // Only the color of film_money is set; its text is not assigned in this adapter.
            viewHolder.film_money.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            return view;
        }

        class ViewHolder {
            TextView film_cardnumber;//卡号
            TextView film_cardnumber_time2;//时间
            TextView film_money;//金额
        }
    }

    /**
     * Renders the pending whk list from whkCarListDatas. It uses the same item layout as film rows
     * and also fills the balance and the refund label.
     */
    class WhkListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return whkCarListDatas.size();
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
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_film_card, null);
                viewHolder = new ViewHolder();
                viewHolder.film_cardnumber = (TextView) view.findViewById(R.id.film_cardnumber);
                viewHolder.film_cardnumber_time2 = (TextView) view.findViewById(R.id.film_cardnumber_time2);
                viewHolder.whkcancel_return = (TextView) view.findViewById(R.id.whkcancel_return);
                viewHolder.film_money = (TextView) view.findViewById(R.id.film_money);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            //数据源
            WhkCarListData whkCarListData = whkCarListDatas.get(position);
            String whksn = whkCarListData.getWhksn();//卡号
            String celsurplus = whkCarListData.getCelsurplus();//余额
            String creattime = whkCarListData.getCreattime();//时间
            int isRefund = whkCarListData.getIsrefund();//是否退款 0/1

            // Masks only numbers exactly 16 long, keeping the first 6 and last 4. For example,
            // 1234567890123456 becomes 123456******3456. Any other length is shown as is.
            if (whksn.length() == 16)
                whksn = whksn.substring(0, 6) + "******" + whksn.substring(12, whksn.length());//卡号

            viewHolder.film_cardnumber.setText(whksn);
            viewHolder.film_cardnumber_time2.setText(DateUtils.timedate(creattime));
            viewHolder.film_money.setText(celsurplus);
            // Both states write the label because row views are recycled; a reused view would
            // otherwise keep the 已退款 text from an earlier refunded row.
            if (isRefund == 1) {//已退款
                viewHolder.whkcancel_return.setText("已退款");
                viewHolder.whkcancel_return.setTextColor(getResources().getColor(R.color.colorTextBlack));
            } else if (isRefund == 0) {
                viewHolder.whkcancel_return.setText("");//文惠卡只有已退款和空两种状态
            }

            return view;
        }

        class ViewHolder {
            TextView film_cardnumber;//卡号
            TextView film_cardnumber_time2;//时间
            TextView whkcancel_return;//退款
            TextView film_money;//金额
        }
    }

    /**
     * Renders today's redemption records from whkCarListDatas with its own item layout. Unlike
     * WhkListAdapter, it shows the card number unmasked and colors the balance.
     */
    class WhkCancelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return whkCarListDatas.size();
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
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_whkcancel_card, null);
                viewHolder = new ViewHolder();
                viewHolder.whkcancel_cardnumber = (TextView) view.findViewById(R.id.whkcancel_cardnumber);
                viewHolder.whkcancel_cardnumber_time2 = (TextView) view.findViewById(R.id.whkcancel_cardnumber_time2);
                viewHolder.whkcancel_money = (TextView) view.findViewById(R.id.whkcancel_money);
                viewHolder.whkcancel_return = (TextView) view.findViewById(R.id.whkcancel_return);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            //数据源
            WhkCarListData whkCarListData = whkCarListDatas.get(position);
            String whksn = whkCarListData.getWhksn();//卡号
            String celsurplus = whkCarListData.getCelsurplus();//余额
            String creattime = whkCarListData.getCreattime();//时间
            int isRefund = whkCarListData.getIsrefund();//是否退款 0/1


            // The card number is shown in full, with no masking step.
            viewHolder.whkcancel_cardnumber.setText(whksn);
            viewHolder.whkcancel_cardnumber_time2.setText(DateUtils.timedate(creattime));
            viewHolder.whkcancel_money.setText(celsurplus);
            if (isRefund == 1) {//已退款
                viewHolder.whkcancel_return.setText("已退款");
                viewHolder.whkcancel_return.setTextColor(getResources().getColor(R.color.colorTextBlack));
            } else if (isRefund == 0) {
                viewHolder.whkcancel_return.setText("");//文惠卡只有已退款和空两种状态
            }
            viewHolder.whkcancel_money.setTextColor(getResources().getColor(R.color.colorTextTabPre));

            return view;
        }

        class ViewHolder {
            TextView whkcancel_cardnumber;//卡号
            TextView whkcancel_cardnumber_time2;//时间
            TextView whkcancel_return;//退款
            TextView whkcancel_money;//金额
        }
    }
}
