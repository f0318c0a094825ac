/*
 * Asks the update endpoint at url for the latest version, sending the stored seller key. It opens
 * UpdataDialog only when the reply's version_code is higher than the installed one. A request
 * error or a malformed reply is only logged, so the user sees nothing.
 */
package com.nortezo.aipbbs.business.utils.updata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nortezo.aipbbs.business.interfaces.InstallApkCallBack;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 检测新版本
 */
public class UpdateChecker {

    public static void checkForDialog(final Context context, String url, final InstallApkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("key", Preference.getUserKey());
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("检测更新", "请求失败：" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("检测更新", "返回信息=" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 200 goes on. A missing code, datas or field throws JSONException
                    // and ends in the log below.
                    if (object.getInt("code") == 200) {
                        JSONObject datas = object.getJSONObject("datas");
                        // For example, installed 5 and server 6 shows the dialog, while equal
                        // numbers show nothing.
                        if (datas.getInt("version_code") > getVersionCode(context)) {
                            UpdataDialog.show(context, datas.getString("version_name"),
                                    datas.getString("update_log"), datas.getString("apk_url"), callBack);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("检测更新", "异常：" + e.getLocalizedMessage());
                }
            }
        });
    }

    // 当前版本号
    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives 0, so any positive server version_code then counts as newer.
            return 0;
        }
    }
}
