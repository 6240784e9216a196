package sdk.model;

import org.json.JSONObject;

/** A product of the game's product list: a() is its price in yuan, a(key) its texts. */
public class ProductInfo {
    private final JSONObject data;

    public ProductInfo(JSONObject data) {
        this.data = data;
    }

    public double a() {
        return data.optDouble("price", 0);
    }

    public String a(String key) {
        return data.optString(key, "");
    }
}
