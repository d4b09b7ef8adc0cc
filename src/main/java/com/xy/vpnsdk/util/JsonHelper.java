package com.xy.vpnsdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson. Parsing never throws: text that does not fit gives null.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            List<T> list = new ArrayList<>();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, clazz));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * One member of a JSON object: text as a String, a number as a Double, true/false as a Boolean,
     * anything else as its JSON text; null when absent.
     */
    public static Object get(String json, String key) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            if (value.isJsonPrimitive()) {
                if (value.getAsJsonPrimitive().isNumber()) {
                    return value.getAsDouble();
                }
                if (value.getAsJsonPrimitive().isBoolean()) {
                    return value.getAsBoolean();
                }
                return value.getAsString();
            }
            return value.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
