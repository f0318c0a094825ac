/*
 * Shows the top-level list of areas and records the user's pick for the later steps. When its view
 * is created it sets up the list and adapter, then posts a form request with the stored user key
 * and a province id of "0". If the reply's code is "200", its "datas" array is parsed into
 * LocationCity objects that replace the list contents. Tapping an entry saves its id into
 * Preference, where SecondAreaFragment reads it. Unless the entry's name is 全国, the tap also saves
 * the name, advances the host activity to the second tab and labels the first tab with that name.
 */
package com.nortezo.aipbbs.business.city.fragment;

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

public class FirstAreaFragment extends Fragment {

    /**
     * Backing list for both the adapter and the click handler; both index it by list position.
     */
    private List<LocationCity> mData = new ArrayList<>();
    private FirstAreaAdapter firstAreaAdapter;
    /**
     * Kept from onCreateView so the adapter can inflate rows.
     */
    private LayoutInflater inflater;
    private ListView mListView;
    private static final String TAG = "qqddapp";
    /**
     * Sent as member_provinceid. It is never changed in this class, so every request asks for the
     * same level.
     */
    private String province = "0";
    private View view;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without attaching; the host's replace adds it to the container.
        view = inflater.inflate(R.layout.fragment_first, container, false);
        // The list and adapter must exist before initData runs, because the response callback
        // calls notifyDataSetChanged on the adapter.
        initListView();
        initData();
        return view;
    }

    private void initData() {
        key = Preference.getUserKey();
        String url = "https://www.backend.example/mobile/index.php?act=seller_store&op=get_area_by_id";
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("member_provinceid", province);
        PostFormBuilder builder = OkHttpUtils.post().url(url);

        // The callback runs after the request completes. onResponse replaces the list only when
        // the reply parses and reports success; onError only logs.
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                Log.e("FirstAreaFragment获取一级列表", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // This is read before the code check. A reply without "datas" throws
                    // JSONException, which is only printed, and the list stays unchanged.
                    String datas = jsonObject.getString("datas");

                    if (code.equals("200")) {
                        Log.e(TAG, "成功code=" + code);
                        List<LocationCity> categoryList = GsonUtils.parseJSONArray(datas, new TypeToken<ArrayList<LocationCity>>() {
                        }.getType());
                        // A null parse result leaves the previous entries in place.
                        if (categoryList != null) {

                            Log.e("data", "data不为空");
                            // Clearing before adding keeps repeated loads from duplicating
                            // entries.
                            mData.clear();
                            mData.addAll(categoryList);
                            firstAreaAdapter.notifyDataSetChanged();
                        } else {
                            Log.e("data", "data为空");
                        }
                    } else {
                        Log.e(TAG, "失败" + code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("FirstAreaFragment获取一级列表", "获取失败");

            }
        });

    }


    private void initListView() {


        mListView = (ListView) view.findViewById(R.id.listview_first_area);

        firstAreaAdapter = new FirstAreaAdapter();

        mListView.setAdapter(firstAreaAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mData directly by position, because the adapter's getItem returns null.
                LocationCity locationCity = mData.get(position);
                String areaId = locationCity.getAreaId();

                Log.e("first", "areaId==" + areaId);

                String areaName = locationCity.getAreaName();

                // Saved before the name check, so the id is stored whichever branch runs.
                Preference.saveFirstAreaId(areaId);

                CityLocationActivity activity = (CityLocationActivity) getActivity();

                //跳转第二级

                if (areaName.equals("全国")) {
                    // When the name is 全国, the second and third ids are stored as "0" and the
                    // picker stays on this tab. No name is saved and no tab switch happens.
                    Preference.saveSecondAreaId("0");
                    Preference.saveThirdAreaId("0");
                } else {
                    Preference.saveFirstCityName(areaName);

                    // The id must already be saved at this point. Switching tabs creates the
                    // second fragment's view, and its initData reads Preference.getFirstAreaId.
                    activity.onTabClicked(1);
                    activity.mTabs[0].setText(areaName);
                }


            }
        });

    }


    /**
     * Rows are built from mData. getItem and getItemId return placeholders, and the click handler
     * does not use them.
     */
    class FirstAreaAdapter extends BaseAdapter {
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
            // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a
            // row is first inflated.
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
    }


    private class ViewHolder {
        TextView city;
    }


}
