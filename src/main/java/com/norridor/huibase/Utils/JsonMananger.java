package com.norridor.huibase.Utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norridor.huibase.BaseAsyncManager.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers over Gson.
 */
public class JsonMananger {

    private static final Gson GSON = new Gson();

    /**
     * @return the bean, or null for empty text
     * @throws HttpException when the text is not JSON of that shape
     */
    public static <T> T jsonToBean(String json, Class<T> cls) throws HttpException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            throw new HttpException("cannot read " + cls.getSimpleName() + " from the reply", e);
        }
    }

    /**
     * A JSON object as a map. Scalar values become Strings (true → "true", 200 → "200"), JSON
     * null stays null, nested objects become maps and arrays lists. Text that is not a JSON
     * object gives an empty map.
     */
    public static Map<String, Object> jsonToMap(String json) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonObject()) {
                return toMap(root.getAsJsonObject());
            }
        } catch (RuntimeException ignored) {
            // not JSON: empty map below
        }
        return new HashMap<>();
    }

    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) {
                list.add(toValue(item));
            }
            return list;
        }
        // a number keeps its text as written ("200", not "200.0")
        return element.getAsString();
    }
}
