package app.callback;

import org.json.JSONObject;

/** Told of an exchange-code result: its data, or that it was cancelled. */
public interface SdkListener {
    void onSuccess(JSONObject info);

    void onChannel();
}
