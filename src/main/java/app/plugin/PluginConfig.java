package app.plugin;

import java.util.HashMap;
import java.util.Map;

import app.config.ConfigStore;
import sdk.model.ProductInfo;

/** The plugin registry (name → class) and the product table of the game's product list. */
public class PluginConfig {
    public static PluginConfig instance;

    public ConfigStore configStore = new ConfigStore();
    public Map<Integer, ProductInfo> productTable = new HashMap<>();
}
