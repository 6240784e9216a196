/*
 * Drives payment from the app's start through the loaded pay plugin, against the local game
 * server. setUp starts the server and installs a PayListener that appends every result and error
 * to heard, and the tests compare that list in order. toAuthentication runs the startup page with
 * consent and permissions given until the product table is filled, then starts the next screen,
 * where the plugins are loaded; launchOrders opens the orders screen from a given activity. Tests
 * then call GameSdk.instance.processOrder, settle the looper and check the plugin's flags,
 * AccountStore's orders and the pay info GameCenterSDK last received.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nearme.game.sdk.GameCenterSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import app.core.GameSdk;
import app.debug.DebugPanel;
import app.host.AppHost;
import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.plugin.PluginConfig;
import app.resources.drawable.ResId;
import app.util.AppUtil;
import app.util.Logger;
import game.host.GameActivity;
import game.server.GameServer;
import lib.core.libpayoppo.OppoPay;
import sdk.callback.PayListener;
import sdk.plugin.PluginHook;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A fresh server from Harness.server() for each test, stopped in tearDown; tests script its
     * answers by path and read the requests it received.
     */
    private GameServer server;
    /**
     * A result adds "pay <ok> <payId>" and an error adds only its message, so a failed pay of
     * product 2 leaves ["pay false 2", its message].
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Harness.server();
        // Set before the app starts so the plugin loaded later can be handed this listener, which
        // the first test checks by identity.
        AppHost.payListener = new PayListener() {
            @Override
            public void onPostPay(boolean ok, int payId) {
                heard.add("pay " + ok + " " + payId);
            }

            @Override
            public void onPostError(int code, String msg) {
                heard.add(msg);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the app's start, with consent given and permissions granted, to the screen that loads the pay plugins. */
    private Activity toAuthentication() throws Exception {
        Harness.reset();
        Harness.grantAll();
        // Stores consent as given, so the startup page goes on without the privacy agreement.
        AccountStore.putInt("agreeToPrivacyAgreement", 1);
        Activity start = Harness.start(StartupPageActivity.class);
        // Both conditions are awaited: the next activity's Intent alone does not show that the
        // product table has loaded. A timeout makes await return false and fails the test.
        assertTrue(Harness.await(() -> shadowOf(start).peekNextStartedActivity() != null
                && !PluginConfig.instance.productTable.isEmpty()));
        return Harness.start(shadowOf(start).getNextStartedActivity());
    }

    private Activity launchOrders(Activity from) throws Exception {
        // launch is static and takes no activity, so the started Intent is read from the queue of
        // the activity passed in.
        PayOrderIDExchangeActivity.launch();
        return Harness.start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void authenticationLoadsThePluginsOfTheSettings() throws Exception {
        toAuthentication();
        // With the default settings, OppoPay is the current plugin, it is the only hook, and it
        // holds the same listener.
        assertTrue(PaymentManager.currentPlugin instanceof OppoPay);
        assertEquals(Arrays.asList(PaymentManager.currentPlugin), PaymentManager.hooks);
        assertSame(AppHost.payListener, ((OppoPay) PaymentManager.currentPlugin)._listener);

        Harness.reset(); // a name without a class, and a class that is missing, are skipped
        PluginConfig.instance.configStore.pluginMap.put("gone", "no.such.Plugin");
        // "none" has no entry in pluginMap and "gone" names a class that cannot be loaded, so only
        // "oppo" yields a plugin.
        PaymentManager.initPlugins(new String[]{"none", "gone", "oppo"});
        // pluginMap is shared static state, so the extra entry is removed before the asserts.
        PluginConfig.instance.configStore.pluginMap.remove("gone");
        assertEquals(1, PaymentManager.plugins.size());
        assertTrue(PaymentManager.currentPlugin instanceof OppoPay);
    }

    @Test
    public void aPayBeforeSignInIsMadeOnceSignedInAndItsOrderIsListedAfterARestart() throws Exception {
        toAuthentication();
        GameSdk.instance.processOrder(2); // the plugin signs in to the game centre first
        // Nothing is stored until the plugin has finished signing in.
        assertTrue(AccountStore.orders.isEmpty());
        Harness.settle();
        assertTrue(((OppoPay) PaymentManager.currentPlugin).isLogin);
        // Once the looper settles, the plugin is signed in, the listener has heard a failure for
        // product 2, no pay is in progress, and the order sent to the game centre is stored with
        // state 0.
        assertEquals(Arrays.asList("pay false 2", "支付失败，当前计费点：2"), heard);
        assertFalse(((OppoPay) PaymentManager.currentPlugin).isPaying);
        String orderId = GameCenterSDK.getInstance().lastPayInfo.orderId;
        assertEquals(0, AccountStore.findOrder(orderId).state);

        PluginConfig.instance.productTable.clear(); // a new process
        ((ZAppliction) Harness.app()).onCreate();
        Activity orders = launchOrders(toAuthentication());
        List<String> texts = Harness.texts(orders.getWindow().getDecorView());
        // The row shows the product's name, its description, the price 0.99, the order id and the
        // order's stored time.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("月卡", "30天每日领取钻石", "0.99", orderId,
                AccountStore.findOrder(orderId).time)));
    }

    @Test
    public void signedInTheGameStartLoginGoesOnToTheGame() throws Exception {
        toAuthentication();
        Harness.settle();
        GameStartActivity start = Harness.start(GameStartActivity.class);
        ((CheckBox) start.findViewById(ResId.cheakbox)).setChecked(true);
        Harness.tap(start, "登录");
        Harness.settle();
        assertEquals(GameActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePriceGoesInFenAndUnscaledInTestPay() throws Exception {
        toAuthentication();
        Harness.settle(); // signed in
        GameCenterSDK sdk = GameCenterSDK.getInstance();
        GameSdk.instance.processOrder(3);
        // The price is sent in fen: product 3 goes as 650 and product 2, priced 0.99, as 99.
        assertEquals(650, sdk.lastPayInfo.amount);
        GameSdk.instance.processOrder(2);
        assertEquals(99, sdk.lastPayInfo.amount);
        DebugPanel.testMode = true;
        // With test mode on and the next pay set to pass, product 3 goes as 6 and the listener's
        // last entry is a success.
        sdk.payNextOrder();
        GameSdk.instance.processOrder(3);
        assertEquals(6, sdk.lastPayInfo.amount);
        assertEquals("pay true 3", heard.get(heard.size() - 1));

        heard.clear(); // a product the list does not have: a failure, no order
        GameSdk.instance.processOrder(99);
        assertEquals(Arrays.asList("pay false 99", "计费点不存在，当前计费点：99"), heard);
        // Only the pays of products 3, 2 and 3 were stored; the unknown product 99 added none.
        assertEquals(3, AccountStore.orders.size());
    }

    @Test
    @Config(qualifiers = "w480dp") // each row's order id (random letters) on one line, so four rows show
    public void theOrdersScreenDeliversEachUnfinishedOrder() throws Exception {
        Activity auth = toAuthentication();
        Activity empty = launchOrders(auth);
        // With no orders, the tips view shows and the list stays hidden.
        assertTrue(empty.findViewById(ResId.payorder_viewtips).isShown());
        assertFalse(empty.findViewById(ResId.payorder_listviewlayout).isShown());

        Harness.settle(); // signed in
        // Four orders are stored oldest first, so row 0 holds product 2's order and row 3 holds
        // the first product 1 order.
        for (int id : new int[]{1, 3, 1, 2}) GameSdk.instance.processOrder(id);
        heard.clear();
        ListView list = launchOrders(auth).findViewById(ResId.payorder_listview);
        assertEquals(4, list.getChildCount()); // newest first
        int[] answers = {200, 401, 402, 400};
        for (int row = 0; row < 4; row++) {
            // The answer is scripted before the click, and the request count is taken first,
            // because delivery runs in the background and only a new request shows that it was
            // sent.
            server.answer("api/order/deliver", "{\"code\":" + answers[row] + ",\"msg\":\"m\"}");
            int sent = server.requests.size();
            list.getChildAt(row).findViewById(ResId.payorder_listview_button).performClick();
            assertTrue(Harness.await(() -> server.requests.size() > sent));
            Harness.settle();
        }
        // Row 0 was the first of the four delivery requests, and it carried the newest stored
        // order, index 3.
        assertEquals(AccountStore.orders.get(3).orderId, server.requests.get(server.requests.size() - 4).form.get("orderId"));
        // Only row 0, answered 200, is reported to the listener, as a success for product 2.
        assertEquals(Arrays.asList("pay true 2"), heard);
        JSONArray saved = new JSONArray(AccountStore.getString("pay_order_id_manager"));
        String got = "";
        for (int i = 0; i < 4; i++) got += saved.getJSONObject(i).getInt("state");
        // The store holds the orders oldest first: row 3 (400) stays 0, row 2 (402) becomes 2, and
        // rows 1 (401) and 0 (200) become 1, giving "0211".
        assertEquals("0211", got);
        String enabled = "";
        for (int row = 0; row < 4; row++) enabled += list.getChildAt(row).findViewById(ResId.payorder_listview_button).isEnabled() ? 1 : 0;
        // Only row 3, the order still at state 0, keeps its button enabled.
        assertEquals("0001", enabled);
        ListView last = launchOrders(auth).findViewById(ResId.payorder_listview);
        // Reopened, the screen lists only that one order.
        assertEquals(1, last.getChildCount());
        DebugPanel.testMode = true; // test pay passes on an order the store no longer has: not delivered
        AccountStore.orders.clear();
        last.getChildAt(0).findViewById(ResId.payorder_listview_button).performClick();
        // The button stays enabled because the order was not delivered.
        assertTrue(last.getChildAt(0).findViewById(ResId.payorder_listview_button).isEnabled());
    }

    @Test
    public void exitGoesThroughAHookThatTakesIt() throws Exception {
        Activity auth = toAuthentication();
        Logger.logBuffer.setLength(0);
        AppUtil.exitGame(); // the OPPO plugin shows the game centre's exit, which ends the app
        // The exit passed through the plugin, which logs this text as written.
        assertTrue(Logger.logBuffer.toString().contains("Oppp onExit"));
        assertTrue(auth.isFinishing());
        // Besides finishing the activity, the exit killed the process, which ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the recorded kill so that the second check proves a new one.
        ShadowProcess.clearKilledProcesses();
        Activity game = Harness.start(GameActivity.class);
        // With no hooks left, exitGame finishes the game activity and kills the process itself.
        PaymentManager.hooks.clear();
        AppUtil.exitGame(); // no hook: the app exits
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void moreGamesReachesTheGameCentreThroughTheLoadedHook() throws Exception {
        toAuthentication();
        int jumps = GameCenterSDK.getInstance().leisureJumps;
        // OppoPay is the only hook, so the jump count rises by exactly one.
        for (PluginHook hook : PaymentManager.hooks) hook.onOpenMoreGame();
        assertEquals(jumps + 1, GameCenterSDK.getInstance().leisureJumps);
    }
}
