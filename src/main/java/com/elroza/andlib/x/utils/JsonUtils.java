/*
 * Bundles Gson and org.json helpers. prettyPrint re-indents JSON text, and two factories build
 * Gson instances with custom Integer, int and String adapters, one of them also dropping members
 * marked IgnoreJsonProperty. fromJson and toJson use a default Gson with none of these.
 */
package com.elroza.andlib.x.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elroza.andlib.x.adapters.IntegerDefault0Adapter;
import com.elroza.andlib.x.adapters.StringConvert;
import com.elroza.andlib.x.annotations.IgnoreJsonProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 数据处理工具类
 *
 */

public final class JsonUtils {

    public static String prettyPrint(String json) {
        try {
            // Only text starting with { or [ is reformatted, with a 4-space indent. Any other
            // start, including leading whitespace, returns the input unchanged, as does a parse
            // error once its stack trace is printed; null input throws from startsWith.
            if (json.startsWith("{")) {
                json = new JSONObject(json).toString(4);
            } else if (json.startsWith("[")) {
                json = new JSONArray(json).toString(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static class SpecificClassExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // A field is skipped when it carries IgnoreJsonProperty; shouldSkipClass applies the
            // same test to a whole type.
            if(f.getAnnotation(IgnoreJsonProperty.class) != null)  {
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            if(clazz.getAnnotation(IgnoreJsonProperty.class) != null) {
                return true;
            }
            return false;
        }
    }

    public static Gson createGsonWithAdapters() {
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(String.class, new StringConvert())
                .create();
    }

    /**
     * Uses the same adapters as createGsonWithAdapters, plus the IgnoreJsonProperty exclusion.
     */
    public static Gson createGson() {
        return new GsonBuilder().
                registerTypeAdapter(Integer.class, new IntegerDefault0Adapter()).
                registerTypeAdapter(int.class, new IntegerDefault0Adapter()).
                registerTypeAdapter(String.class, new StringConvert())
                .setExclusionStrategies(new ExclusionStrategy[]{new SpecificClassExclusionStrategy()})
                .create();

    }

    public static <T> T fromJson(String json,Class<T> clazz) {
        // A plain Gson is built on each call, so neither the custom adapters nor the exclusion
        // strategy apply here or in toJson.
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object bean) {
        Gson gson = new Gson();
        return gson.toJson(bean);
    }

}
