/*
 * Drives the app's launch sequence under Robolectric, from the application start through the
 * startup page and the authentication screen to the game-start screen. Tests check values kept in
 * AccountStore, the next activity each screen starts, the dialogs it shows and whether the process
 * was killed. Each test gets its own GameServer from Harness, created in setUp and stopped in
 * tearDown. Several tests depend on keys set earlier in the same flow, such as
 * agreeToPrivacyAgreement and GameStartActivty, and on Harness.meta() for the AUTHENTICATION_EXIT
 * setting.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.plugin.PluginConfig;
import app.resources.drawable.ResId;
import game.host.GameActivity;
import game.server.GameServer;
import sdk.util.CrashHandler;

/** The app's start: ZAppliction, the startup page, the authentication screen and the game-start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * One server per test, created in setUp and stopped in tearDown.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.server();
        // Clears the kill record so that killed() starts false in each test.
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Robolectric records a Process.killProcess call instead of killing, so this is true once the
     * code under test has killed its own pid.
     */
    private static boolean killed() {
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    /**
     * Takes the next intent from the activity's queue of started activities, or null when none was
     * started; each call consumes one intent.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void applicationStartInstallsHandlerAndLoadsAccountFile() throws Exception {
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(CrashHandler.instance.defaultHandler != CrashHandler.instance);
        assertEquals("player01", AccountStore.accountData.getJSONArray("data").getJSONObject(0).getString("name"));
        assertTrue(AccountStore.getString("keng_account").contains("player01"));
        assertTrue(app.util.Logger.logBuffer.toString().contains("APPID[30012345]"));
    }

    @Test
    public void storedOrdersReloadSkippingABadEntry() {
        // Three entries, of which the middle one lacks payid, state and time, so the reload is
        // expected to keep two: a1, then a2 with state 1.
        AccountStore.putString("pay_order_id_manager",
                "[{\"orderId\":\"a1\",\"payid\":1,\"state\":0,\"time\":\"t1\"},{\"orderId\":\"bad\"},"
                        + "{\"orderId\":\"a2\",\"payid\":2,\"state\":1,\"time\":\"t2\"}]");
        AccountStore.putString("keng_account", "{\"data\":[{\"name\":\"stored01\",\"password\":\"x\"}]}");
        // Puts back the earlier handler before onCreate runs again, so the second run does not
        // record CrashHandler as its own previous handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance.defaultHandler);
        // A second onCreate, so the application reads the orders and account just stored.
        Harness.app().onCreate();
        assertEquals(2, AccountStore.orders.size());
        assertEquals("a2", AccountStore.orders.get(1).orderId);
        assertEquals(1, AccountStore.orders.get(1).state);
        assertTrue(AccountStore.accountData.toString().contains("stored01"));
    }

    @Test
    public void firstRunConsentThenProductsThenAuthentication() {
        StartupPageActivity page = Harness.start(StartupPageActivity.class);
        assertTrue(Harness.tap(page, "同意"));
        // The consent is kept as 1 under agreeToPrivacyAgreement; secondLaunchDoesNotAskAgain
        // presets this key.
        assertEquals(1, AccountStore.getInt("agreeToPrivacyAgreement"));
        assertTrue(Harness.allowPermissions(page));
        // Loading the products and finishing the page happen later, so both are awaited rather
        // than asserted at once.
        assertTrue(Harness.await(() -> PluginConfig.instance.productTable.size() == 3));
        assertTrue(Harness.await(page::isFinishing));
        assertEquals(AuthenticationActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void secondLaunchDoesNotAskAgain() {
        AccountStore.putInt("agreeToPrivacyAgreement", 1);
        // A stored consent and granted permissions stand for an earlier run, so no consent dialog
        // or permission request is expected.
        Harness.grantAll();
        StartupPageActivity page = Harness.start(StartupPageActivity.class);
        assertTrue(Harness.dialogs().isEmpty());
        assertNull(shadowOf(page).getLastRequestedPermission());
        assertTrue(Harness.await(page::isFinishing));
        assertEquals(AuthenticationActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void refusingConsentEndsTheApp() {
        StartupPageActivity page = Harness.start(StartupPageActivity.class);
        assertTrue(Harness.tap(page, "不同意"));
        assertTrue(killed());
        assertTrue(page.isFinishing());
        // Refusing leaves the consent value at 0.
        assertEquals(0, AccountStore.getInt("agreeToPrivacyAgreement"));
    }

    @Test
    public void authenticationLoadsPluginsThenOpensGameStart() {
        Harness.grantAll();
        AuthenticationActivity auth = Harness.start(AuthenticationActivity.class);
        assertTrue(PaymentManager.initialized);
        // The checkbox in the latest dialog must be ticked, and the confirm tap must then finish
        // the screen and start GameStartActivity.
        Harness.settle();
        CheckBox box = ShadowDialog.getLatestDialog().findViewById(ResId.cheakbox);
        assertTrue(box.isChecked());
        assertTrue(Harness.tap(auth, "确定"));
        assertTrue(auth.isFinishing());
        assertEquals(GameStartActivity.class.getName(), next(auth).getComponent().getClassName());
    }

    @Test
    public void refusalExitsOnlyWhenAuthenticationExitIsUse() throws Exception {
        AuthenticationActivity auth = Harness.start(AuthenticationActivity.class);
        // Without AUTHENTICATION_EXIT in the meta-data, a refusal only shows a reminder dialog;
        // once it is set to "use", the same call kills the process.
        AuthenticationActivity.setAgreement(auth, false);
        assertFalse(killed());
        assertTrue(Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("请详细阅读并同意用户隐私协议，才能开始游戏哟。"));
        Harness.meta().putString("AUTHENTICATION_EXIT", "use");
        AuthenticationActivity.setAgreement(auth, false);
        assertTrue(killed());
    }

    @Test
    public void gameStartNeedsTheTickedBox() {
        GameStartActivity start = Harness.start(GameStartActivity.class);
        // Starting the game without the ticked box starts nothing, keeps the screen open and shows
        // exactly one dialog.
        assertTrue(Harness.tap(start, "开始游戏"));
        assertNull(next(start));
        assertFalse(start.isFinishing());
        assertEquals(1, Harness.dialogs().size());
        ShadowDialog.getLatestDialog().dismiss();

        start.findViewById(ResId.cheakbox).performClick();
        start.findViewById(ResId.startgame).performClick();
        assertEquals(GameActivity.class.getName(), next(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Ticking the box and starting stores 1 under GameStartActivty, and a new instance of the
        // screen reads it and shows the box already ticked.
        assertEquals(1, AccountStore.getInt("GameStartActivty"));
        assertTrue(((CheckBox) Harness.start(GameStartActivity.class).findViewById(ResId.cheakbox)).isChecked());
    }

    @Test
    public void gameStartLinksAndExit() {
        GameStartActivity start = Harness.start(GameStartActivity.class);
        Harness.tap(start, "《用户协议》");
        // Each agreement link opens a dialog whose WebView loads a file from the app's assets.
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResId.webview);
        assertEquals("file:///android_asset/sxk_public.html", shadowOf(web).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        Harness.tap(start, "《隐私协议》");
        web = ShadowDialog.getLatestDialog().findViewById(ResId.webview);
        assertEquals("file:///android_asset/sxk_private.html", shadowOf(web).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        // The exit button kills the process.
        Harness.tap(start, "退出");
        assertTrue(killed());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheHorizontalLayout() {
        GameStartActivity start = Harness.start(GameStartActivity.class);
        android.widget.LinearLayout row = (android.widget.LinearLayout) start.findViewById(ResId.startgame).getParent();
        assertEquals(android.widget.LinearLayout.HORIZONTAL, row.getOrientation());
    }
}
