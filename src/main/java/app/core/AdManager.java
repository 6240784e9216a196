package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import adcore.config.AdConfig;
import adcore.listener.AdListener;
import adcore.listener.RewardListener;
import adcore.plugin.PluginInterface;
import adcore.provider.InterstitialProvider;
import adcore.provider.NativeAdProvider;
import adcore.provider.RewardProvider;
import app.ad.AdCloseable;
import app.banner.BannerItem;
import app.callback.LoadCallback;
import app.pay.loader.AccountStore;
import app.plugin.ActivityDelegate;
import app.util.AppUtil;
import app.util.Logger;

/**
 * The ad manager: each network's ad positions, the ad plugins (name → class) and the comment list's
 * banner positions (AccountStore.bannerConfigs), from the app's ad settings (asset kengad.config,
 * {"positions":{network:{key:id}},"plugins":{name:class},"banners":[id,..]}).
 */
public class AdManager {
    public static AdManager instance;
    public static final String SETTINGS = "kengad.config";

    /** Network → its ad positions ("oppo" → S_POS_ID, Start_POS_ID, ...). */
    public Map<String, AdConfig> store = new HashMap<>();
    /** Ad plugin name → class name. */
    public Map<String, String> plugins = new LinkedHashMap<>();
    public final AdParams adParams = new AdParams();
    public final AdTexts adTexts = new AdTexts();
    /** The closeable ad the debug panel has on screen; cleared when it closes. */
    public AdCloseable currentCloseable;
    /** The game's reward callback; until the game sets one, a listener that only logs. */
    public RewardListener rewardListener = new RewardListener() {
        @Override
        public void onDataResuest() {
            Logger.info("reward video: requested");
        }

        @Override
        public void onShow() {
            Logger.info("reward video: playing");
        }

        @Override
        public void onReward() {
            Logger.info("reward video: reward");
        }

        @Override
        public void onError(int code, String msg) {
            Logger.info("reward video: error " + code + " " + msg);
        }
    };
    private boolean started;

    public AdManager() {
        try (InputStream in = AppUtil.context.getAssets().open(SETTINGS)) {
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject positions = settings.getJSONObject("positions");
            for (Iterator<String> networks = positions.keys(); networks.hasNext(); ) {
                String network = networks.next();
                AdConfig config = new AdConfig();
                config.putAll(strings(positions.getJSONObject(network)));
                store.put(network, config);
            }
            plugins.putAll(strings(settings.getJSONObject("plugins")));
            JSONArray banners = settings.getJSONArray("banners");
            for (int i = 0; i < banners.length(); i++) AccountStore.bannerConfigs.add(banners.getString(i));
        } catch (IOException | JSONException e) {
            Logger.error("ad settings: " + e);
        }
    }

    private static Map<String, String> strings(JSONObject json) throws JSONException {
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /**
     * Builds the ad plugins of the settings whose class is of this kind, by class name as the pay
     * plugins are built; those that follow the activity's lifecycle join ActivityDelegate.
     */
    public Map<String, Object> load(Class<?> kind) {
        Map<String, Object> loaded = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : plugins.entrySet()) {
            try {
                Class<?> clazz = Class.forName(entry.getValue());
                if (!kind.isAssignableFrom(clazz)) continue;
                Object plugin = clazz.getConstructors()[0].newInstance();
                Logger.info("开始初始化广告：" + entry.getValue());
                loaded.put(entry.getKey(), plugin);
                if (plugin instanceof PluginInterface) {
                    ActivityDelegate.getInstance().listeners.add((PluginInterface) plugin);
                }
            } catch (ReflectiveOperationException e) {
                Logger.error("广告类无法加载：" + entry.getValue() + " " + e);
            }
        }
        return loaded;
    }

    /**
     * Starts the ad plugins on the game's activity, once: the native ad (AccountStore.nativeAd, and
     * by name), the reward videos and the extension plugin (by name).
     */
    public void initAds() {
        if (started) return;
        started = true;
        for (Map.Entry<String, Object> entry : load(NativeAdProvider.class).entrySet()) {
            AccountStore.nativeAd = (NativeAdProvider) entry.getValue();
            AccountStore.ads.put(entry.getKey(), entry.getValue());
            AccountStore.nativeAd.onInit(nativeListener);
        }
        for (Map.Entry<String, Object> entry : load(RewardProvider.class).entrySet()) {
            AccountStore.ads.put(entry.getKey(), entry.getValue());
            ((RewardProvider) entry.getValue()).onInit(videoListener);
        }
        for (Map.Entry<String, Object> entry : load(InterstitialProvider.class).entrySet()) {
            AccountStore.ads.put(entry.getKey(), entry.getValue());
            ((InterstitialProvider) entry.getValue()).onInit(new LoadCallback() {
                @Override
                public void onSuccess() {
                    Logger.info("extension plugin ready");
                }

                @Override
                public void onError(int code, String message) {
                    Logger.info("extension plugin: error " + code + " " + message);
                }
            });
        }
    }

    /** A banner for the comment list, of the first configured banner position; null when none is. */
    public BannerItem getBanner() {
        if (AccountStore.bannerConfigs.isEmpty()) return null;
        return new BannerItem((String) AccountStore.bannerConfigs.get(0));
    }

    /** The native ad's reports; when the ad closes it no longer counts as on screen, and the next one loads. */
    final AdListener nativeListener = new AdListener() {
        @Override
        public void onDataResuest() {
            Logger.info("native ad: requested");
        }

        @Override
        public void onShow() {
            Logger.info("native ad: shown");
        }

        @Override
        public void onClick() {
            Logger.info("native ad: clicked");
        }

        @Override
        public void onClose() {
            if (currentCloseable == AccountStore.nativeAd) currentCloseable = null;
            AccountStore.nativeAd.onClose();
        }

        @Override
        public void onError(int code, String msg) {
            Logger.info("native ad: error " + code + " " + msg);
        }
    };

    /** Hands the reward videos' reports to the game's reward callback. */
    final RewardListener videoListener = new RewardListener() {
        @Override
        public void onDataResuest() {
            rewardListener.onDataResuest();
        }

        @Override
        public void onShow() {
            rewardListener.onShow();
        }

        @Override
        public void onReward() {
            rewardListener.onReward();
        }

        @Override
        public void onError(int code, String msg) {
            rewardListener.onError(code, msg);
        }
    };

    /** The debug panel's view of the ad settings. */
    public class AdParams {
        /** "network key=id" for each ad position. */
        public ArrayList<String> getPositions() {
            ArrayList<String> list = new ArrayList<>();
            for (Map.Entry<String, AdConfig> network : store.entrySet()) {
                for (Map.Entry<String, String> position : network.getValue().entrySet()) {
                    list.add(network.getKey() + " " + position.getKey() + "=" + position.getValue());
                }
            }
            return list;
        }

        /** "name=class" for each ad plugin. */
        public ArrayList<String> getParams() {
            ArrayList<String> list = new ArrayList<>();
            for (Map.Entry<String, String> plugin : plugins.entrySet()) {
                list.add(plugin.getKey() + "=" + plugin.getValue());
            }
            return list;
        }
    }

    /** Maps the name typed in the debug panel to a registered ad of the kind asked for (null if none). */
    public class AdTexts {
        public String getInterstitialId(String name) {
            return idOf(name, InterstitialProvider.class);
        }

        public String getVideoId(String name) {
            return idOf(name, RewardProvider.class);
        }

        public String getBannerId(String name) {
            return idOf(name, NativeAdProvider.class);
        }

        private String idOf(String name, Class<?> kind) {
            return kind.isInstance(AccountStore.getAd(name)) ? name : null;
        }
    }
}
