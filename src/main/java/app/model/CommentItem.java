package app.model;

import org.json.JSONObject;

/** One comment of a level: who wrote it, the text and its likes. */
public class CommentItem {
    public final String username;
    public final String content;
    public final int zanNum;

    public CommentItem(JSONObject data) {
        username = data.optString("username");
        content = data.optString("content");
        zanNum = data.optInt("zannum");
    }
}
