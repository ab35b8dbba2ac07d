/*
 * Stores, reads and removes string values in the private preferences file named "link". Every
 * method reopens that file from the Context it is given, so they all share one store and need no
 * set-up.
 */
package com.garbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * SharedPreferences数据库帮助类
 */
public class SharedPreferencesLink {

    /**
     * 保存键值对
     *
     * @param context 上下文对象
     * @param key     键的名字
     * @param value   键碱的值
     */
    public static void keepShared(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("link",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        // commit writes to storage before returning; its success flag is ignored here.
        ed.commit();
    }

    /**
     * 删除某个键
     *
     * @param context 上下文对象
     * @param key     键的名字
     */
    public static void deleteValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("link",
                Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public static String queryValue(Context context, String key, String defvalue) {
        SharedPreferences sp = context.getSharedPreferences("link",
                Context.MODE_PRIVATE);

        // defvalue is returned when the key is absent.
        return sp.getString(key, defvalue);

    }

    public static ArrayList<String> queryallValue(Context context) {
        ArrayList<String> alue = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("link",
                Context.MODE_PRIVATE);
        Map<String, ?> allcontent = sp.getAll();
        // Returns only the values, without their keys, in the iteration order of the map from
        // getAll, which is not defined.
        for (String key : allcontent.keySet()) {
            String vlaue = allcontent.get(key).toString();
            alue.add(vlaue);
        }

        return alue;

    }
}
