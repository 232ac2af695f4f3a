/*
 * Holds a session id, a uid and a current timestamp read from one JSON object. The boxed Long
 * fields stay null until buildFromJSON or a setter runs.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UOnlineInfo {
    private String sessionID;
    private Long uid;
    private Long currTimeStamp;

    /**
     * Each key is required. A failure partway through leaves the earlier fields already set.
     */
    public void buildFromJSON(JSONObject json_report) throws JSONException {
        setSessionID(json_report.getString("sessionID"));
        setUid(json_report.getLong("uid"));
        setCurrTimeStamp(json_report.getLong("currTimeStamp"));
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getCurrTimeStamp() {
        return currTimeStamp;
    }

    public void setCurrTimeStamp(Long currTimeStamp) {
        this.currTimeStamp = currTimeStamp;
    }
}
