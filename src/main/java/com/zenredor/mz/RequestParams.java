/*
 * Pairs two parallel arrays into the form map that ApiService's POST calls take.
 */
package com.zenredor.mz;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, paired by index; a null value leaves its field out.
 */
public class RequestParams {
    private final String[] keys;
    private final String[] values;

    public RequestParams(String[] keys, String[] values) {
        this.keys = keys;
        this.values = values;
    }

    public Map<String, String> build() {
        Map<String, String> params = new LinkedHashMap<>();
        // Walks keys, so values must be at least as long; for keys {mobile, code} and values {m,
        // null} the map holds only mobile, in key order.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                params.put(keys[i], values[i]);
            }
        }
        return params;
    }
}
