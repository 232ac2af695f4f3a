/*
 * Holds a notice's title and content, both starting as empty strings, so a message that is never
 * filled prints and shows blanks rather than null.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice from /user/message, shown by NoticeWebDialog.
 */
public class UMessage {

    private String title = "";
    private String content = "";

    /**
     * Both keys are required; a missing one throws JSONException.
     */
    public void buildFromJSON(JSONObject jsonObject) throws JSONException {
        // The title is set before the content is read, so when only content is missing the object
        // keeps the new title and its old content as the exception propagates.
        setTitle(jsonObject.getString("title"));
        setContent(jsonObject.getString("content"));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", content=" + content + "}";
    }
}
