package sdk.model;

import org.json.JSONObject;

/** A product of the game's product list: getPrice() is its price in yuan, getText(key) its texts. */
public class ProductInfo {
    private final JSONObject data;

    public ProductInfo(JSONObject data) {
        this.data = data;
    }

    public double getPrice() {
        return data.optDouble("price", 0);
    }

    public String getText(String key) {
        return data.optString(key, "");
    }
}
