/*
 * Both public entry points return the same string from sign. That string merges the caller's args
 * with game_id and ucode from the app's params map.
 */
package com.tormetra.android.ledu.gamesdk.util;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds signed request strings: the args plus game_id and ucode, sorted by name, with
 * sign = md5(name1=value1&name2=value2... + key) over the raw values; the values sent are
 * URL-encoded.
 */
public class MDHttpUtil {

    public static String makeRequest(HashMap<String, String> args, String key) {
        return sign(args, key);
    }

    public static String makePostData(HashMap<String, String> args, String key) {
        return sign(args, key);
    }

    private static String sign(HashMap<String, String> args, String key) {
        // TreeMap orders keys by String compareTo, so "Z" sorts before "a". A null key in args
        // throws here.
        TreeMap<String, String> sorted = new TreeMap<String, String>(args);
        // These are put after the args are copied, so they always replace any game_id or ucode the
        // caller passed.
        sorted.put("game_id", (String) LeduGameSdkApplication.getParamsMap().get("game_id"));
        sorted.put("ucode", (String) LeduGameSdkApplication.getParamsMap().get("ucode"));
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                // A null value, such as a missing ucode, is both signed and sent as an empty
                // string.
                String value = entry.getValue() == null ? "" : entry.getValue();
                if (plain.length() > 0) {
                    plain.append("&");
                    encoded.append("&");
                }
                plain.append(entry.getKey()).append("=").append(value);
                // The signed text uses the raw value and the sent text uses the encoded one, so "a
                // b" is signed as "a b" but sent as "a+b".
                encoded.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
            // The key is appended to the signed text without a separator and never appears in the
            // output.
            encoded.append("&sign=").append(md5(plain + key));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return encoded.toString();
    }

    private static String md5(String text) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 makes BigInteger read the digest as positive, and %032x pads with leading
            // zeros, so the result is always 32 lower-case hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

}
