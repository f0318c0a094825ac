/*
 * Shows the areas under the second-level choice and closes the picker. Each time its view is
 * created, it empties the list and posts a form request with the stored user key and, as area_id,
 * the second-level id from Preference. If the reply's code is "200", its "datas" array is parsed
 * into LocationCity objects that fill the list. Tapping an entry stores its id and a name in
 * Preference, then sets RESULT_OK on the host activity and finishes it. The chosen values travel
 * through Preference, not through a result Intent.
 */
package com.nortezo.aipbbs.business.city.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.city.CityLocationActivity;
import com.nortezo.aipbbs.business.model.LocationCity;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import zhengkai.com.lib_duoma.utils.GsonUtils;

public class ThirdAreaFragment extends Fragment {

    private List<LocationCity> mData = new ArrayList<>();
    private ThirdAreaAdapter thirdAreaAdapter;
    private LayoutInflater inflater;
    private ListView mListView;
    private static final String TAG = "qqddapp";
    /**
     * Overwritten from Preference in initData before each request, so the starting "0" is never
     * sent.
     */
    private String secondAreaId = "0";
    private String key;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Rebuilt each time the host swaps this fragment in, so the request reruns with the latest
        // stored second-level id.
        view = inflater.inflate(R.layout.fragment_third_area, container, false);
        initListView();
        initData();
        return view;
    }


    private void initData() {
        String url = "https://www.backend.example/mobile/index.php?act=seller_store&op=get_area_by_id";
        Map<String, String> params = new HashMap<>();

        // SecondAreaFragment writes this id just before it advances to this tab.
        secondAreaId = Preference.getSecondAreaId();
        key = Preference.getUserKey();
        params.put("key", key);
        params.put("area_id", secondAreaId);
        Log.e(TAG, "area_id=" + secondAreaId);

        PostFormBuilder builder = OkHttpUtils.post().url(url);
        // onResponse updates the list only for a parsed reply with code "200". onError does
        // nothing, so a failed request leaves the list empty.
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                Log.e("ThirdFragment获取三级列表", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Read before the code check. A reply without "datas" throws JSONException,
                    // which is printed, and the list stays as it was.
                    String datas = jsonObject.getString("datas");

                    if (code.equals("200")) {
                        Log.e(TAG, "成功:");
                        List<LocationCity> categoryList = GsonUtils.parseJSONArray(datas, new TypeToken<ArrayList<LocationCity>>() {
                        }.getType());
                        // A null parse leaves the list empty, since initListView already cleared
                        // it.
                        if (categoryList != null) {

                            Log.e("data", "data不为空");
                            // Clearing first keeps a repeated load from appending duplicates.
                            mData.clear();
                            mData.addAll(categoryList);
                            thirdAreaAdapter.notifyDataSetChanged();
                        } else {
                            Log.e("data", "data为空");
                        }
                    } else {
                        Log.e(TAG, "失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {


            }
        });

    }

    private void initListView() {

        // Emptied before the adapter is attached, so entries from an earlier second-level choice
        // do not appear while the new request is pending.
        mData.clear();
        mListView = (ListView) view.findViewById(R.id.listview_third_area);
        thirdAreaAdapter = new ThirdAreaAdapter();
        mListView.setAdapter(thirdAreaAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from mData by position, because the adapter's getItem returns null.
                LocationCity locationCity = mData.get(position);

                String areaId = locationCity.getAreaId();
                Preference.saveThirdAreaId(areaId);

                String areaName = locationCity.getAreaName();

                CityLocationActivity activity = (CityLocationActivity) getActivity();

                // When the entry's name is 全市, the saved name is taken from the second tab's
                // label, which SecondAreaFragment set to the chosen second-level name. For
                // example, picking a second-level entry X and then 全市 saves X. Any other entry
                // keeps its own name.
                areaName = areaName.equals("全市") ? activity.mTabs[1].getText().toString() : areaName;
                Preference.saveThirdCityName(areaName);

                // The result is set before finish so the caller receives RESULT_OK; no data Intent
                // is attached.
                activity.setResult(Activity.RESULT_OK);

                activity.finish();


            }
        });
    }


    /**
     * Rows come from mData. getItem and getItemId return placeholders that the click handler does
     * not use.
     */
    class ThirdAreaAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder kept in their tag, so the TextView is looked up
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_firstarea_layout, null);
                holder.city = (TextView) convertView.findViewById(R.id.tv_locationCity);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            LocationCity data = mData.get(position);
            holder.city.setText(data.getAreaName());

            return convertView;

        }

        private class ViewHolder {
            TextView city;
        }
    }

}
