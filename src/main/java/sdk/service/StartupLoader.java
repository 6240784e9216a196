/*
 * Fetches the game server's notice list at start-up and replaces SdkCore's shared notice list with
 * it. load posts an empty parameter map through ApiClient. On success, each JSON object under
 * "data" becomes a NoticeData, and then the caller's callback, if one was given, gets the whole
 * response. On failure, the message is logged and passed on.
 */
package sdk.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.callback.HttpCallback;
import app.model.NoticeData;
import app.support.ApiClient;
import app.util.Logger;
import sdk.core.SdkCore;

/** The start-up fetch: the notices of the game server. */
public class StartupLoader {

    public static void load(final HttpCallback callback) {
        ApiClient.post("cymezo/api/getNoticeList", new HashMap<String, Object>(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray list = data.optJSONArray("data");
                // The list is cleared before it is refilled, so a repeated load keeps only the
                // latest notices, and a response without a "data" array leaves the list empty.
                SdkCore.instance.getHttpData().notices.clear();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject notice = list.optJSONObject(i);
                    if (notice != null) SdkCore.instance.getHttpData().notices.add(new NoticeData(notice));
                }
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String message) {
                Logger.error("notices: " + message);
                if (callback != null) callback.onError(message);
            }
        }, "YOUR_API_SIGN_KEY");
    }
}
