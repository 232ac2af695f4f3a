/*
 * Converts text to and from Base64 through android.util.Base64, always using UTF-8 for the bytes.
 * Null input gives "" both ways.
 */
package com.game.sdk.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 for text: encode takes UTF-8 text and gives Base64 text (one line, no wrapping); decode
 * is its inverse. Input that is not Base64 decodes to "".
 */
public class Base64 {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // DEFAULT accepts input that contains line breaks, so text encoded with wrapping by
            // another encoder still decodes.
            return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
