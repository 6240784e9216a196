package app.config;

import java.util.HashMap;
import java.util.Map;

/** Plugin name → plugin class name. */
public class ConfigStore {
    public Map<String, String> pluginMap = new HashMap<>();
}
