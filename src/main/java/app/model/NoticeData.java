package app.model;

import org.json.JSONObject;

/** A notice of the game server (tag, title, content, url, html, imageH, imageV). */
public class NoticeData {
    private final JSONObject data;

    public NoticeData(JSONObject data) {
        this.data = data;
    }

    /** The value of a key, or null when absent. */
    public String get(String key) {
        return data.has(key) ? data.optString(key) : null;
    }
}
