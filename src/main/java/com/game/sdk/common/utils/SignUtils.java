/*
 * Signs a parameter map with MD5 for the SDK server. The map is sorted by key, "sign" is skipped,
 * the pairs are joined and the appKey is appended before hashing. Only hashing is done here. The
 * caller puts the result into the map under "sign" itself.
 */
package com.game.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request signing, mirrored by the SDK server:
 * keys sorted ascending, "sign" left out, a null value taken as "", "k=v" pairs joined with "&",
 * the appKey appended right after the last pair, then MD5 as lower-case hex.
 * For example {b=2, a=1} with appKey "K" signs "a=1&b=2K".
 */
public class SignUtils {

    public static String sign(Map<String, String> params, String appKey) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting uses natural String order, which compares UTF-16 code units and is
        // case-sensitive. So "B" sorts before "a", and the server has to sort the same way.
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Skipping "sign" makes the result the same whether or not an earlier signature is
            // already in the map.
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value == null ? "" : value);
        }
        sb.append(appKey == null ? "" : appKey);

        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it to two digits. For
                // example, -1 gives "ff" and 10 gives "0a", so the hash is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
