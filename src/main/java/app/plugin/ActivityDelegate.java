package app.plugin;

import java.util.ArrayList;
import java.util.List;

import adcore.plugin.PluginInterface;

/** Forwards the game activity's lifecycle to the plugins that listen to it. */
public class ActivityDelegate {
    private static final ActivityDelegate INSTANCE = new ActivityDelegate();

    public List<PluginInterface> listeners = new ArrayList<>();

    public static ActivityDelegate getInstance() {
        return INSTANCE;
    }
}
