/*
 * Keeps string-keyed settings in one HashMap that stores every value as a String. The put
 * overloads turn primitives into their decimal text, and the typed getters parse that text back.
 * Instead of throwing, the getters return 0 or null when a key is missing or its text does not
 * parse. toString and toJSONObject export the whole map.
 */
package com.game.sdk.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UParams {

    private Map<String, String> configs;

    public UParams() {
        configs = new HashMap<>();
    }

    /**
     * Copies each entry into this object's own map, so later changes to the given map are not seen
     * here. A null map gives an empty object.
     */
    public UParams(Map<String, String> map) {
        this();
        if (map != null) {
            for (String key : map.keySet()) {
                this.put(key, map.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    public void put(String key, boolean value) {
        this.configs.put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        // For example, put(key, 42) stores "42" and put(key, 1.5f) stores "1.5".
        this.configs.put(key, "" + value);
    }

    public void put(String key, long value) {
        this.configs.put(key, "" + value);
    }

    public void put(String key, short value) {
        this.configs.put(key, "" + value);
    }

    public void put(String key, float value) {
        this.configs.put(key, "" + value);
    }

    public void put(String key, double value) {
        this.configs.put(key, "" + value);
    }

    public void put(String key, byte value) {
        this.configs.put(key, "" + value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value; use contains to
     * tell the two apart.
     */
    public String getString(String key) {
        if (this.configs.containsKey(key)) {
            return this.configs.get(key);
        }
        return null;
    }

    /**
     * Unlike the other getters, this returns a primitive, so a missing key, a stored "0" and
     * unparsable text such as "1.5" all give 0. Parse failures print a stack trace and are not
     * rethrown.
     */
    public int getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for a missing key or for text that does not parse, printing the stack trace in
     * the second case. The Double, Long, Short and Byte getters follow the same pattern.
     */
    public Float getFloat(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Double getDouble(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Long getLong(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. Any other stored text,
     * such as "1", gives false rather than null.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Values outside the short range, such as "40000", fail to parse and give null.
     */
    public Short getShort(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return Short.parseShort(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Byte getByte(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return Byte.parseByte(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : this.configs.keySet()) {
            builder.append(key).append("=").append(this.configs.get(key)).append("\n");
        }
        return builder.toString();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // Every value goes in as a string, so put(key, 5) appears in the JSON as "5" rather than
        // as a number.
        for (String key : this.configs.keySet()) {
            json.put(key, this.configs.get(key));
        }
        return json;
    }

}
