/*
 * Robolectric tests for the splash ad on StartupPageActivity, the interstitial reached through the
 * debug panel, and the release of ads when GameActivity is destroyed. Each test runs its own
 * GameServer, whose URL Harness hands to OrderApi, and stops it afterwards. An ad counts as
 * showing while a visible text view reads AD, and Harness.await advances the main looper while
 * polling.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.AdManager;
import app.core.GameSdk;
import app.debug.FloatView;
import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import game.host.GameActivity;
import game.server.GameServer;
import lib.core.liboppo.NativeAd;
import lib.core.liboppo.VideoSDK;

/**
 * The ad plugins over the ad-SDK stand-in: splash at start-up, interstitial from the debug panel,
 * lifecycle (the native ad and the reward video are shown from the panel: DebugPanelTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static StartupPageActivity startPage() {
        // Consent and permissions are recorded before the activity is created, because setup()
        // runs its start-up at once.
        AccountStore.putInt("agreeToPrivacyAgreement", 1);
        Harness.grantAll();
        return Harness.start(StartupPageActivity.class);
    }

    private static boolean showsAd(Activity a) {
        return Harness.texts(a.getWindow().getDecorView()).contains("AD");
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so a second call gives null unless another
        // start happened; the splash tests rely on this to count starts.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void splashShowsThenOpensTheNextPage() {
        StartupPageActivity page = startPage();
        assertTrue(Harness.await(() -> showsAd(page)));
        assertFalse(page.isFinishing());
        // The page stays open while the ad shows and finishes on its own once the ad is gone.
        assertTrue(Harness.await(page::isFinishing));
        assertFalse(showsAd(page));
        assertEquals(AuthenticationActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void splashClickCloseAndDismissalOpenTheNextPageOnce() {
        StartupPageActivity page = startPage();
        assertTrue(Harness.await(() -> showsAd(page)));
        assertTrue(Harness.tap(page, "AD"));
        assertNotNull(next(page));
        // Settling lets the click, close and dismissal callbacks all run; null afterwards shows
        // that only one of them opened the next page.
        Harness.settle();
        assertNull(next(page));
    }

    @Test
    public void withoutAdSettingsOrOnFailureTheNextPageOpensAtOnce() {
        StartupPageActivity page = startPage();
        // Each step removes more: first the splash position key, then every stored setting, then
        // every plugin. The next page opens in each case with no ad.
        AdManager.instance.store.get("oppo").remove("Start_POS_ID");
        page.showSplashAd();
        Harness.settle();
        assertFalse(showsAd(page));
        assertNotNull(next(page));
        AdManager.instance.store.clear();
        page.showSplashAd();
        assertNotNull(next(page));
        AdManager.instance.plugins.clear();
        page.showSplashAd();
        assertNotNull(next(page));
    }

    @Test
    public void fullScreenInterstitialShowsFromThePanelOnTheGameScreen() {
        GameActivity game = Harness.start(GameActivity.class);
        ((FloatView) GameSdk.topFloatView).iconButton.performClick();
        assertTrue(Harness.tap(game, "插屏广告"));
        List<Dialog> input = Harness.dialogs();
        ((EditText) input.get(input.size() - 1).findViewById(ResId.panel_input)).setText("extend");
        assertTrue(Harness.tap(game, "确定"));
        // Two dialogs show once the ad appears, the ad's being the second; closing it leaves one.
        assertTrue(Harness.await(() -> Harness.dialogs().size() == 2));
        assertTrue(Harness.texts(Harness.dialogs().get(1).getWindow().getDecorView()).contains("AD"));
        assertTrue(Harness.tap(game, "关闭"));
        assertEquals(1, Harness.dialogs().size());
    }

    @Test
    public void gameActivityDestroyReleasesTheAds() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        NativeAd ad = (NativeAd) AccountStore.nativeAd;
        VideoSDK video = (VideoSDK) AccountStore.getAd("video");
        assertTrue(Harness.await(() -> ad.isLoaded() && video.isLoaded()));
        // onShow puts the native ad's view into its container, so an empty container after destroy
        // shows the release.
        ad.onShow();
        game.pause().stop().destroy();
        assertEquals(0, ad.mNativeContainer.getChildCount());
        assertFalse(video.isLoaded());
    }
}
