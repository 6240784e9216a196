package sdk.product;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.HttpCallback;
import app.model.OrderData;
import app.pay.loader.AccountStore;
import app.plugin.PluginConfig;
import app.util.Logger;
import sdk.model.ProductInfo;

/** Fills the product table from the game server's product list {code, data:[{id, name, description, price}]}. */
public class ProductListCallback implements HttpCallback {
    @Override
    public void onSuccess(JSONObject data) {
        JSONArray list = data.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject product = list.optJSONObject(i);
            if (product != null && product.has("id")) {
                PluginConfig.instance.productTable.put(product.optInt("id"), new ProductInfo(product));
            }
        }
        // orders reloaded at start-up, before the table was filled, get their goods now
        for (OrderData order : AccountStore.orders) AccountStore.describeOrder(order);
        Logger.info("products: " + PluginConfig.instance.productTable.size());
    }

    @Override
    public void onError(String message) {
        Logger.error("product list: " + message);
    }
}
