package app.pay.loader;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import adcore.provider.NativeAdProvider;
import app.model.OrderData;
import app.plugin.PluginConfig;
import sdk.model.ProductInfo;

/**
 * The SDK's store in the app's preferences: flags, the account file, each account's record and
 * the orders not yet delivered.
 */
public class AccountStore {
    public static final String ORDERS_KEY = "pay_order_id_manager";

    public static SharedPreferences preferences;
    public static HashMap<String, Object> sessionMap, nameMap, idMap, timeMap, payMap;
    public static ArrayList<OrderData> orders = new ArrayList<>();
    /** The account file, {"data":[{"name":..,"salt":..,"password":..}]}, the password as hashPassword keeps it. */
    public static JSONObject accountData;
    /** Ads registered by the ad plugins, by ad id. */
    public static Map<String, Object> ads = new HashMap<>();
    /** The banner position ids of the comment list, from the ad settings (AdManager). */
    public static ArrayList<Object> bannerConfigs = new ArrayList<>();
    /** Registries of the login, guest, test and bind plugins, by name (listed by the debug panel). */
    public static Map<String, Object> userList = new HashMap<>(), guestList = new HashMap<>(),
            testList = new HashMap<>(), bindList = new HashMap<>();
    /** The native ad plugin. */
    public static NativeAdProvider nativeAd;

    /** A password as the account file keeps it: PBKDF2 (HMAC-SHA1) under the account's salt, in hex. */
    public static String hashPassword(String password, String salt) {
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256)).getEncoded();
            return String.format("%064x", new BigInteger(1, hash));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** Adds an order to the list and saves the list. */
    public static void addOrder(String orderId, int payid, int state, String time) {
        OrderData order = new OrderData();
        order.orderId = orderId;
        order.payExtra = payid;
        order.state = state;
        order.time = time;
        describeOrder(order);
        orders.add(order);
        saveOrders();
    }

    /** Fills the order's goods name, description and price from its product, when the table has it. */
    public static void describeOrder(OrderData order) {
        ProductInfo product = PluginConfig.instance == null ? null : PluginConfig.instance.productTable.get(order.payExtra);
        if (product != null) {
            order.goodsName = product.getText("name");
            order.message = product.getText("description");
            order.amount = (float) product.getPrice();
        }
    }

    public static OrderData findOrder(String orderId) {
        for (OrderData order : orders) {
            if (order.orderId.equals(orderId)) return order;
        }
        return null;
    }

    public static void completeOrder(String orderId) {
        setState(orderId, 1);
    }

    public static void markOrderFailed(String orderId) {
        setState(orderId, 2);
    }

    private static void setState(String orderId, int state) {
        OrderData order = findOrder(orderId);
        if (order == null) return;
        order.state = state;
        saveOrders();
    }

    public static void saveOrders() {
        JSONArray list = new JSONArray();
        try {
            for (OrderData order : orders) {
                list.put(new JSONObject().put("orderId", order.orderId).put("payid", order.payExtra)
                        .put("state", order.state).put("time", order.time));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(ORDERS_KEY, list.toString());
    }

    /** The stored record of an account (with its age once known); empty when there is none. */
    public static JSONObject getAccount(String account) {
        String stored = getString("account_" + account);
        try {
            return stored == null ? new JSONObject() : new JSONObject(stored);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void saveAccount(String account, String channel) {
        JSONObject record = getAccount(account);
        try {
            record.put("account", account).put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString("account_" + account, record.toString());
    }

    /** The names of a registry, in a new list. */
    public static ArrayList<String> getList(Map<String, ?> registry) {
        return new ArrayList<>(registry.keySet());
    }

    public static Object getAd(String adId) {
        return ads.get(adId);
    }
}
