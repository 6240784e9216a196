package app.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.config.ConfigStore;
import sdk.model.ProductInfo;

/** The plugin registry (name → class) and the product table of the game's product list. */
public class PluginConfig {
    public static PluginConfig instance;

    public ConfigStore configStore = new ConfigStore();
    public Map<Integer, ProductInfo> productTable = new HashMap<>();

    /** The pay codes (pay ids of the product table), listed by the debug panel. */
    public static final PayCodes payCodes = new PayCodes();

    public static class PayCodes {
        /** "id name" for each product. */
        public ArrayList<String> getCodes() {
            ArrayList<String> codes = new ArrayList<>();
            for (Map.Entry<Integer, ProductInfo> product : instance.productTable.entrySet()) {
                codes.add(product.getKey() + " " + product.getValue().getText("name"));
            }
            return codes;
        }
    }
}
