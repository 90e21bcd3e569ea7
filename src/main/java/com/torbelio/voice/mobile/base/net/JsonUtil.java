package com.torbelio.voice.mobile.base.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.solvifen.alaya.core.LogUtils;

import java.util.List;

/**
 * JSON 解析（Gson）
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * A JSON array as a list of tClazz; null when the text is empty or not such an array.
     */
    public static <T> List<T> parseList(String json, Class<T> tClazz) {
        try {
            // The parameterised type makes Gson build tClazz elements. With List.class alone they
            // would come back as maps.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, tClazz).getType());
        } catch (JsonParseException e) {
            LogUtils.e(NetUtil.TAG, "parseList: " + e.getMessage());
            return null;
        }
    }

    /**
     * A JSON object as a tClazz; null when the text is empty or not such an object.
     */
    public static <T> T parseObject(String json, Class<T> tClazz) {
        try {
            return gson.fromJson(json, tClazz);
        } catch (JsonParseException e) {
            LogUtils.e(NetUtil.TAG, "parseObject: " + e.getMessage());
            return null;
        }
    }
}
