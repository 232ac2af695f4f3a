/*
 * Holds an age-limit status read from one JSON object: two flags, a count of seconds left and a
 * monthly pay total.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UAgeLimitInfo {
    private boolean limitState;
    private long limitLeftTimeSecs;
    private boolean holiday;//是否为假期
    private Long monthTotalPay;//月充值总额

    /**
     * limitState and holiday become true only for the value 1, so a missing key and the value 2
     * both give false. monthTotalPay is the only required key. If getLong throws, the three
     * setters before it have already run.
     */
    public void buildFromJSON(JSONObject json_age) throws JSONException {
        setLimitState(json_age.optInt("limitState") == 1);
        setLimitLeftTimeSecs(json_age.optLong("limitLeftTimeSecs", 0));
        setHoliday(json_age.optInt("holiday") == 1);
        setMonthTotalPay(json_age.getLong("monthTotalPay"));
    }

    public boolean isLimitState() {
        return limitState;
    }

    public void setLimitState(boolean limitState) {
        this.limitState = limitState;
    }

    public long getLimitLeftTimeSecs() {
        return limitLeftTimeSecs;
    }

    public void setLimitLeftTimeSecs(long limitLeftTimeSecs) {
        this.limitLeftTimeSecs = limitLeftTimeSecs;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public Long getMonthTotalPay() {
        return monthTotalPay;
    }

    public void setMonthTotalPay(Long monthTotalPay) {
        this.monthTotalPay = monthTotalPay;
    }
}
