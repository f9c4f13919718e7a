/*
 * sign() takes a parameter map and a secret key, sorts the map through sort(), joins the entries
 * into one string, appends the key and returns the hex digest.
 */
package com.elroza.andlib.x.api.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: lowercase hex MD5 (UTF-8) of the key-sorted non-empty params as k=v joined by
 * '&', followed by "&key=" and the secret key.
 */
public final class HttpSign {

    private HttpSign() {
    }

    /**
     * Copies the map into a TreeMap with natural String order (case-sensitive, so "B" sorts before
     * "a"), leaving the caller's map untouched; a null key throws.
     */
    public static Map<String, Object> sort(Map<String, Object> params) {
        return new TreeMap<>(params);
    }

    public static String sign(Map<String, Object> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sort(params).entrySet()) {
            Object value = entry.getValue();
            // Null values and values whose string form is empty are dropped together with their
            // key, so {a=1, b="", c=2} with key k signs "a=1&c=2&key=k".
            if (value == null || String.valueOf(value).isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        // Always appended, so with no usable params the string is "&key=" followed by the key.
        sb.append("&key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so that %02x prints two digits; as an
                // int, -1 would print "ffffffff" instead of "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
