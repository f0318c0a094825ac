/*
 * Parses JSON through one shared Gson instance. On any parse failure it logs and returns null, so
 * callers must check for null.
 */
package zhengkai.com.lib_duoma.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static Gson gson = new Gson();

    /**
     * json 转对象，解析不了时返回 null
     */
    public static <T> T parseJSON(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e("GsonUtils", "parseJSON: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * json 转集合，type 用 TypeToken 取得；解析不了时返回 null
     */
    public static <T> T parseJSONArray(String json, Type type) {
        try {
            // The result is cast to T only at the caller, so a type that does not match T throws
            // ClassCastException there, outside this catch.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("GsonUtils", "parseJSONArray: " + e.getLocalizedMessage());
            return null;
        }
    }
}
