package app.api;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.callback.HttpCallback;
import app.callback.ResultCallback;
import app.support.ApiClient;
import app.util.AppUtil;

/** The game server: its address (manifest KENG_SERVER_URL, ending with "/") and its order requests. */
public class OrderApi {
    public static String baseUrl = AppUtil.getMetaValue("KENG_SERVER_URL", "http://127.0.0.1:18080/");

    /**
     * Asks the server to deliver a paid order. It answers {code, msg}: 200 delivered, 401 delivered
     * before, 402 failed, 400 refused with a message. A failed request reaches onError.
     */
    public static void deliverOrder(String orderId, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        ApiClient.post("api/order/deliver", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onResult(data.optInt("code"), data.optString("msg"));
            }

            @Override
            public void onError(String message) {
                callback.onError(-1, message);
            }
        }, "YOUR_API_SIGN_KEY");
    }
}
