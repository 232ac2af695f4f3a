/*
 * Holds three kefu contact strings. Each starts as "" and is replaced by buildFromJSON.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UKefuInfo {
    private String kefuQQ = "";
    private String kefuWX = "";
    private String kefuPhone = "";

    /**
     * All three keys are required. A missing key throws JSONException after any earlier setters in
     * this method have already replaced their fields.
     */
    public void buildFromJSON(JSONObject jsonObject) throws JSONException {
        setKefuQQ(jsonObject.getString("kefuQQ"));
        setKefuWX(jsonObject.getString("kefuWX"));
        setKefuPhone(jsonObject.getString("kefuPhone"));
    }

    public String getKefuQQ() {
        return kefuQQ;
    }

    public void setKefuQQ(String kefuQQ) {
        this.kefuQQ = kefuQQ;
    }

    public String getKefuWX() {
        return kefuWX;
    }

    public void setKefuWX(String kefuWX) {
        this.kefuWX = kefuWX;
    }

    public String getKefuPhone() {
        return kefuPhone;
    }

    public void setKefuPhone(String kefuPhone) {
        this.kefuPhone = kefuPhone;
    }
}
