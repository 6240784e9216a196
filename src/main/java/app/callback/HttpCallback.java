/*
 * Receives a request's parsed JSON answer, or a failure message.
 */
package app.callback;

import org.json.JSONObject;

public interface HttpCallback {
    void onSuccess(JSONObject data);

    void onError(String message);
}
