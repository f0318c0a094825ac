/*
 * Static wrapper over the private SharedPreferences file, holding the seller key, the downloaded
 * package path and three levels of area ids and names. init must run before any other method,
 * because each call goes through sp, which is null until then. Writes use apply, so later reads
 * see the new value at once while the disk write finishes in the background.
 */
package com.nortezo.aipbbs.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的数据（SharedPreferences 文件 "preference"）
 */
public class Preference {

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    // 登录后保存的商家 key
    public static String getUserKey() {
        // This class only reads key and never writes it; an absent key gives an empty string.
        return sp.getString("key", "");
    }

    // 下载的安装包路径
    public static String getApkUrl() {
        // UpdataDialog stores a local file path under apk_url, not a download address.
        return sp.getString("apk_url", "");
    }

    public static void saveApkUrl(String apkUrl) {
        sp.edit().putString("apk_url", apkUrl).apply();
    }

    // 地区：省、市、区
    public static String getFirstAreaId() {
        // Area ids default to "0" while names default to empty, and there is no getter for the
        // third id.
        return sp.getString("first_area_id", "0");
    }

    public static void saveFirstAreaId(String areaId) {
        sp.edit().putString("first_area_id", areaId).apply();
    }

    public static String getSecondAreaId() {
        return sp.getString("second_area_id", "0");
    }

    public static void saveSecondAreaId(String areaId) {
        sp.edit().putString("second_area_id", areaId).apply();
    }

    public static void saveThirdAreaId(String areaId) {
        sp.edit().putString("third_area_id", areaId).apply();
    }

    public static void saveFirstCityName(String cityName) {
        sp.edit().putString("first_city_name", cityName).apply();
    }

    public static String getFirstCityName() {
        return sp.getString("first_city_name", "");
    }

    public static void saveSecondCityName(String cityName) {
        sp.edit().putString("second_city_name", cityName).apply();
    }

    public static String getSecondCityName() {
        return sp.getString("second_city_name", "");
    }

    public static void saveThirdCityName(String cityName) {
        sp.edit().putString("third_city_name", cityName).apply();
    }

    public static String getThirdCityName() {
        return sp.getString("third_city_name", "");
    }
}
