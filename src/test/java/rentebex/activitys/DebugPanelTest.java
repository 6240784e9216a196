/*
 * Robolectric tests for the debug panel over GameActivity. setUp starts a GameServer and the game
 * screen, installs pay and reward listeners that log to heard, and clicks the float icon, so every
 * test begins with the panel as the newest dialog. press() fails the test if no visible text
 * matches. enter() types into the newest dialog's input and confirms, and shown() joins that
 * dialog's texts one per line for substring checks.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adcore.listener.RewardListener;
import app.ad.AdLoadable;
import app.core.AdManager;
import app.core.GameSdk;
import app.core.SdkConfig;
import app.debug.DebugPanel;
import app.debug.FloatView;
import app.host.AppHost;
import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.resources.drawable.ResId;
import game.host.GameActivity;
import game.server.GameServer;
import lib.core.liboppo.NativeAd;
import sdk.callback.PayListener;
import sdk.util.DebugConfig;

/** The debug float button and panel on the game's screen, each kind of button, and the ads it shows. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    private GameServer server;
    private GameActivity game;
    /**
     * Entries arrive in callback order: each payment result as ok then pay id, and reward for each
     * reward.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Harness.server();
        game = Harness.start(GameActivity.class);
        AppHost.payListener = new PayListener() {
            public void onPostPay(boolean ok, int payId) {
                heard.add(ok + " " + payId);
            }

            public void onPostError(int code, String msg) {
            }
        };
        AdManager.instance.rewardListener = new RewardListener() {
            public void onDataResuest() {
            }

            public void onShow() {
            }

            public void onReward() {
                heard.add("reward");
            }

            public void onError(int code, String msg) {
            }
        };
        ((FloatView) GameSdk.topFloatView).iconButton.performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Dialog top() {
        List<Dialog> shown = Harness.dialogs();
        return shown.get(shown.size() - 1);
    }

    private static String shown() {
        return String.join("\n", Harness.texts(top().getWindow().getDecorView()));
    }

    private void press(String word) {
        assertTrue(word, Harness.tap(game, word));
    }

    private void enter(String text) {
        ((EditText) top().findViewById(ResId.panel_input)).setText(text);
        press("确定");
    }

    private boolean adShown() {
        return Harness.texts(game.getWindow().getDecorView()).contains("AD");
    }

    @Test
    public void floatIconOpensThePanelOnlyInADebuggableBuild() {
        assertTrue(top() instanceof DebugPanel);
        // The newline in the expected text means these two buttons sit next to each other in that
        // order.
        assertTrue(shown().contains("模拟支付\n测试支付开关"));
        assertEquals(View.GONE, GameSdk.sideFloatView.getVisibility());
        // With the statics cleared and debug off, a new GameActivity creates no float view at all.
        GameSdk.topFloatView = GameSdk.sideFloatView = null;
        DebugConfig.debug = false;
        Harness.start(GameActivity.class);
        assertNull(GameSdk.topFloatView);
    }

    @Test
    public void inputButtonsActOnTheTypedId() {
        press("模拟支付");
        enter("3");
        // The payment plugins are initialised and settled before the pay button is used, so its
        // request can reach billing.
        PaymentManager.initPlugins(GameSdk.pluginSettings.pluginNames.get());
        Harness.settle();
        press("支付");
        enter("2"); // billing answers unpaid
        // Simulated pay reports success for id 3; the pay button for id 2 reports failure.
        assertEquals(Arrays.asList("true 3", "false 2"), heard);
        press("兑换码");
        assertTrue(GameSdk.instance.sdkListener != null);
    }

    @Test
    public void listAndMessageButtonsShowTheirData() {
        press("广告位");
        assertTrue(shown().contains("oppo VIDEOAD_ID=100004"));
        press("广告参数");
        assertTrue(shown().contains("video=lib.core.liboppo.VideoSDK"));
        press("APPID");
        assertTrue(shown().contains("30012345"));
        press("日志");
        assertTrue(shown().contains("oppo视频广告开始初始化"));
        press("服务器时间");
        assertTrue(Harness.await(() -> shown().contains("\"time\":")));
        // Once the server answers this path with plain text, the panel shows the JSON parse error,
        // which begins with Value down.
        server.answer("cymezo/api/getServerTime", "down");
        press("服务器时间");
        assertTrue(Harness.await(() -> shown().contains("Value down")));
    }

    @Test
    public void testPayButtonSwitchesWhatSdkConfigReads() {
        press("测试支付开关");
        assertTrue(SdkConfig.instance.isTestPayEnabled());
        press("测试支付开关");
        assertFalse(SdkConfig.instance.isTestPayEnabled());
    }

    @Test
    public void floatViewsSwapAndTheVisibleOneHides() {
        // Swapping hides the top view and shows the side one; hiding acts on whichever is visible
        // and closes the panel.
        press("切换悬浮窗");
        assertEquals(View.GONE, GameSdk.topFloatView.getVisibility());
        assertEquals(View.VISIBLE, GameSdk.sideFloatView.getVisibility());
        press("隐藏悬浮窗");
        assertEquals(View.GONE, GameSdk.sideFloatView.getVisibility());
        assertTrue(Harness.dialogs().isEmpty());
    }

    @Test
    public void noticeHidesTheFloatViewUntilItsButton() {
        // The notice hides the float view while it shows, and its confirm button brings the view
        // back.
        press("充值限制2");
        assertEquals(View.GONE, GameSdk.topFloatView.getVisibility());
        assertTrue(shown().contains("每月充值金额累计不得超过200元"));
        press("确定");
        assertEquals(View.VISIBLE, GameSdk.topFloatView.getVisibility());
        assertTrue(Harness.dialogs().isEmpty());
    }

    @Test
    public void nativeAdShowsOncePerLoadAndClosesToLoadTheNext() {
        NativeAd ad = (NativeAd) AccountStore.nativeAd;
        assertTrue(Harness.await(ad::isLoaded));
        assertFalse(adShown());
        press("原生广告");
        // Pressing twice still leaves one child in the container, because a loaded ad is shown
        // only once until it is closed and reloads.
        press("原生广告");
        assertEquals(1, ad.mNativeContainer.getChildCount());
        assertTrue(adShown());
        press("关闭原生");
        assertFalse(adShown());
        assertTrue(Harness.await(ad::isLoaded));
    }

    @Test
    public void rewardVideoPlaysAndTheNextLoadsOrItStartsLoading() {
        assertTrue(Harness.await(((AdLoadable) AccountStore.getAd("video"))::isLoaded));
        press("视频广告");
        enter("video");
        assertEquals(Arrays.asList("reward"), heard);
        press("视频广告");
        enter("video"); // not loaded yet: it starts loading
        assertEquals(1, heard.size());
        // No reward is heard for the unloaded try, only the message; settling lets the load
        // finish, so the third try rewards again.
        assertTrue(shown().contains("没有成功加载"));
        Harness.settle();
        press("视频广告");
        enter("video");
        assertEquals(Arrays.asList("reward", "reward"), heard);
    }

    @Test
    public void aClosedBannerAdNoLongerCountsAsOnScreen() {
        assertTrue(Harness.await(AccountStore.nativeAd::isLoaded));
        press("横幅广告");
        enter("native");
        assertTrue(adShown());
        // A banner shown from the native ad becomes the current closeable until it is closed.
        assertEquals(AccountStore.nativeAd, AdManager.instance.currentCloseable);
        // Dismissing every dialog makes tap() reach the ad's close button in the activity, since
        // tap() searches dialogs first.
        for (Dialog d : Harness.dialogs()) d.dismiss();
        press("关闭"); // the ad's own close button
        assertNull(AdManager.instance.currentCloseable);
        assertFalse(adShown());
        assertTrue(Harness.await(AccountStore.nativeAd::isLoaded));
        ((FloatView) GameSdk.topFloatView).iconButton.performClick();
        // The panel was dismissed above, so the float icon reopens it before the second run, which
        // closes the banner from the panel instead.
        press("横幅广告");
        enter("native");
        assertTrue(adShown());
        press("关闭横幅");
        assertNull(AdManager.instance.currentCloseable);
        assertFalse(adShown());
    }
}
