package com.mivarex.utils.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to object helpers over Gson. Both return null when the text cannot be parsed.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T getObj(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** Parses a JSON array text into a list of cls. */
    public static <T> List<T> fromJsonArray(String json, Class<T> cls) {
        try {
            JsonArray array = gson.fromJson(json, JsonArray.class);
            if (array == null) {
                return null;
            }
            List<T> list = new ArrayList<T>();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, cls));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
