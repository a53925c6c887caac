package com.norridor.huibase.BaseAction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Builds the JSON text that requests carry in their "data" field.
 */
public class RequestParamsModel {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The map as a JSON object string; null values become JSON null. */
    public static String commonRequestParamsToJson(Map<String, String> params) {
        return GSON.toJson(params);
    }
}
