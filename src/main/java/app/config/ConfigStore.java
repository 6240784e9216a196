package app.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import app.core.GameSdk;
import app.util.AppUtil;
import app.util.Logger;

/**
 * Plugin name → plugin class name, from the app's plugin settings (asset kengplugin.config,
 * {"name":"class",…}); the names, in their order, are the plugins the SDK loads.
 */
public class ConfigStore {
    public static final String SETTINGS = "kengplugin.config";

    public Map<String, String> pluginMap = new LinkedHashMap<>();

    public ConfigStore() {
        try (InputStream in = AppUtil.context.getAssets().open(SETTINGS)) {
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> names = settings.keys(); names.hasNext(); ) {
                String name = names.next();
                pluginMap.put(name, settings.getString(name));
            }
        } catch (IOException | JSONException e) {
            Logger.error("plugin settings: " + e);
        }
        GameSdk.pluginSettings.pluginNames.names = pluginMap.keySet().toArray(new String[0]);
    }
}
