/*
 * Checks the comments, text entry, notices, web page and web image screens against two local
 * servers. setUp resets the Harness and starts the game server, which answers scripted JSON by
 * path, and a second HTTP server on a free port. That server sends a 3×2 PNG for /pic.png, the
 * bytes "APK" for any other path, and 404 for any path containing "missing". It counts each
 * request in hits, so a test can tell whether a fetch or download went out. tearDown stops both
 * servers and clears the notices SdkCore keeps, because that list outlives a test.
 */
package rentebex.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rentebex.activitys.Harness.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.callback.LoadCallback;
import app.core.GameSdk;
import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import app.util.AppUtil;
import game.server.GameServer;
import rentebex.activitys.web.WebImageView;
import sdk.core.SdkCore;
import sdk.service.StartupLoader;
import sdk.ui.web.JsBridge;

/** The screens a game opens, by Intent and GameSdk's fields, against local HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private GameServer server;
    private HttpServer files;
    /**
     * Compared before and after a step to prove that a cached image or an already downloaded file
     * caused no request.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        server = Harness.server();
        // Encoded once; the image test expects width 3 and height 2.
        Bitmap pic = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; file reads it back to build each address.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            hits.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            // /pic.png gets the PNG; "game.apk", "page.html" and the rest get "APK".
            byte[] body = path.equals("/pic.png") ? png.toByteArray() : "APK".getBytes();
            ex.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
    }

    @After
    public void tearDown() {
        server.stop();
        files.stop(0);
        // The notices are held by SdkCore rather than by this test instance, so they are cleared
        // here.
        SdkCore.instance.getHttpData().notices.clear();
    }

    private String file(String name) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
    }

    private CommentViewActivity comments(String token) throws Exception {
        Intent intent = new Intent(app(), CommentViewActivity.class).putExtra("levelKey", "lv1").putExtra("group", "g");
        // When token is null the extra is left out altogether, which is one of the read-only
        // cases.
        if (token != null) intent.putExtra("token", token);
        return (CommentViewActivity) Harness.start(intent);
    }

    private List<GameServer.Request> posts(String path) {
        List<GameServer.Request> out = new ArrayList<>();
        // Keeps the requests in the order received, so get(0) is the first post to that path.
        for (GameServer.Request r : server.requests) if (r.path.equals(path)) out.add(r);
        return out;
    }

    /** The rows of the comment list that show a banner. */
    private static List<Integer> bannerRows(CommentViewActivity a) {
        List<Integer> rows = new ArrayList<>();
        // Each row is built fresh with no view to reuse, and a row counts when its banner box is
        // VISIBLE.
        for (int i = 0; i < a.listView.getAdapter().getCount(); i++) {
            View box = a.listView.getAdapter().getView(i, null, a.listView).findViewById(ResId.comment_item_banner);
            if (box.getVisibility() == View.VISIBLE) rows.add(i);
        }
        return rows;
    }

    @Test
    public void commentsListPostAndClose() throws Exception {
        server.answer("level/api/commentList", "{\"code\":0,\"data\":[{\"username\":\"ann\",\"content\":\"hi\",\"zannum\":3},{\"username\":\"bo\",\"content\":\"yo\",\"zannum\":0}]}");
        server.answer("level/api/commentSubmit", "{\"code\":0}");
        int[] closed = {0};
        GameSdk.commentCallback = () -> closed[0]++;
        CommentViewActivity a = comments("tok");
        assertTrue(Harness.await(() -> a.listView.getAdapter() != null));
        assertEquals(2, a.listView.getAdapter().getCount());
        // The count view shows the number of comments received, here 2.
        assertEquals("2", a.pageNumView.getText().toString());
        View row = a.listView.getAdapter().getView(0, null, a.listView);
        assertEquals("ann", ((TextView) row.findViewById(ResId.comment_item_username)).getText().toString());
        assertEquals("hi", ((TextView) row.findViewById(ResId.comment_item_usercomment)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(ResId.comment_item_zannum)).getText().toString());
        assertEquals("lv1", posts("level/api/commentList").get(0).form.get("levelKey"));
        // With two comments, only row 1 carries a banner.
        assertEquals(Arrays.asList(1), bannerRows(a));

        // Three characters, below the 15 that the toast asks for, so nothing is posted.
        a.editView.setText("太短了");
        a.sendButton.performClick();
        // Runs the main looper so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("评论失败，请发表满15字的评论！", ShadowToast.getTextOfLatestToast());
        // 18 characters with punctuation, which passes the 15-character check.
        String text = "这一关真的非常有意思，我玩了好几遍！";
        a.editView.setText(text);
        a.sendButton.performClick();
        // The submit answer comes back in the background; the tips view showing is the sign that
        // it arrived.
        assertTrue(Harness.await(() -> a.editedTipsView.getVisibility() == View.VISIBLE));
        List<GameServer.Request> sent = posts("level/api/commentSubmit");
        assertEquals(1, sent.size());
        assertEquals(text, sent.get(0).form.get("content"));
        assertEquals("tok", sent.get(0).form.get("token"));
        assertEquals(View.GONE, a.editView.getVisibility());
        assertEquals("评论成功，管理员审核后才能展示!", ShadowToast.getTextOfLatestToast());

        a.closeButton.performClick();
        // The second click does not call the callback again; it runs exactly once.
        a.closeButton.performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, closed[0]);

        server.answer("level/api/commentList", "{\"code\":0,\"data\":["
                + String.join(",", Collections.nCopies(16, "{\"username\":\"u\",\"content\":\"c\",\"zannum\":0}")) + "]}");
        CommentViewActivity many = comments(null);
        assertTrue(Harness.await(() -> many.listView.getAdapter() != null));
        // With 16 comments, banners appear at rows 1, 7 and 14.
        assertEquals(Arrays.asList(1, 7, 14), bannerRows(many));
    }

    @Test
    public void commentsEmptyReadOnlyFailedAndOutsideTap() throws Exception {
        // A null banner config leaves no banner rows, while the server's unscripted answer still
        // gives two comments.
        AccountStore.bannerConfigs.set(0, null); // a banner the ad SDK cannot load
        CommentViewActivity noBanner = comments("tok");
        assertTrue(Harness.await(() -> noBanner.listView.getAdapter() != null));
        assertEquals(2, noBanner.listView.getAdapter().getCount());
        assertTrue(bannerRows(noBanner).isEmpty());
        server.answer("level/api/commentList", "{\"code\":0,\"data\":[]}");
        CommentViewActivity a = comments("tok");
        // An empty data array shows the empty tips and hides the list.
        assertTrue(Harness.await(() -> a.emptyTipsView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.listView.getVisibility());
        // A missing token, the string "null" and an empty string all give the read-only screen:
        // sending and editing are hidden and the tips show a fixed text.
        for (String token : new String[] {null, "null", ""}) {
            CommentViewActivity r = comments(token);
            assertEquals(View.GONE, r.sendButton.getVisibility());
            assertEquals(View.GONE, r.editView.getVisibility());
            assertEquals("快来看看小伙伴都说了啥！", r.editedTipsView.getText().toString());
        }
        server.answer("level/api/commentList", "{\"code\":1}");
        CommentViewActivity failed = comments("tok");
        // Six list posts so far: the no-banner screen, the empty screen, three read-only screens
        // and this failed one.
        assertTrue(Harness.await(() -> posts("level/api/commentList").size() == 6));
        Harness.settle();
        assertEquals(View.VISIBLE, failed.loadTipsView.getVisibility());
        assertNull(failed.listView.getAdapter());
        // After the failed load, a tap on the root outside the panel closes the screen.
        failed.commentRoot.performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void textEntryFilterLimitAndSubmit() {
        List<String> got = new ArrayList<>();
        GameSdk.editLevelKey = "key";
        GameSdk.editValue = 6;
        GameSdk.editListener = t -> got.add("text " + t);
        GameSdk.editCallback = () -> got.add("close");
        EditActivity a = Harness.start(EditActivity.class);
        // The text starts as editLevelKey.
        assertEquals("key", a.editText.getText().toString());
        // In portrait the panel is aligned to the bottom of the parent.
        assertNotEquals(0, ((RelativeLayout.LayoutParams) a.bgView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        a.editText.getText().append("a b");
        // Appending "a b" leaves the text unchanged.
        assertEquals("key", a.editText.getText().toString());
        a.editText.getText().append("x_-9z");
        // editValue 6 caps the length: "key" plus "x_-" makes six, so "9z" is cut off.
        assertEquals("keyx_-", a.editText.getText().toString());
        a.activityRoot.performClick();
        // A tap on the root sends the text first, then calls the close callback, then finishes.
        assertEquals(Arrays.asList("text keyx_-", "close"), got);
        assertTrue(a.isFinishing());

        GameSdk.editValue = 0;
        RuntimeEnvironment.setQualifiers("+land");
        EditActivity land = Harness.start(EditActivity.class);
        land.editText.getText().append("a".repeat(130));
        // With editValue 0, 130 appended characters are cut to 120.
        assertEquals(120, land.editText.length());
        // In landscape the field turns off the extract UI and the panel aligns to the top.
        assertNotEquals(0, land.editText.getImeOptions() & EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        assertNotEquals(0, ((RelativeLayout.LayoutParams) land.bgView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void noticesOfThreeKinds() throws Exception {
        // One notice of each kind: a URL, HTML with images, HTML whose images are null, and plain
        // content.
        server.answer("cymezo/api/getNoticeList", "{\"code\":0,\"data\":["
                + "{\"tag\":\"活动\",\"title\":\"T1\",\"url\":\"file:///android_asset/sxk_public.html\"},"
                + "{\"tag\":\"图\",\"title\":\"T2\",\"html\":\"<p>b</p>\",\"imageV\":\"v.png\",\"imageH\":\"h.png\"},"
                + "{\"tag\":\"页\",\"title\":\"T3\",\"html\":\"<p>c</p>\",\"imageH\":null,\"imageV\":null},{\"tag\":\"文\",\"title\":\"T4\",\"content\":\"plain\"}]}");
        // The notices are fetched in the background, so the test waits for all four.
        StartupLoader.load(null);
        assertTrue(Harness.await(() -> SdkCore.instance.getHttpData().notices.size() == 4));
        // Marked unclicked so that the change after a tap shows.
        AccountStore.putString("k_click_Notice", "unclick");
        NoticeAcyivity a = Harness.start(NoticeAcyivity.class);
        ShadowWebView web = shadowOf(a.webView);
        TextView title = a.findViewById(ResId.notice_textview);
        TextView body = a.findViewById(ResId.notice_textcontent);
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) rows[i] = a.adapter.getView(i, null, a.listView);
        assertEquals("活动", ((TextView) rows[0].findViewById(ResId.notice_listview_title)).getText().toString());
        assertEquals("T1", title.getText().toString());
        // The first notice opens on start, with its URL loaded into the web view.
        assertEquals("file:///android_asset/sxk_public.html", web.getLastLoadedUrl());

        rows[1].findViewById(ResId.notice_listview_title).performClick();
        assertEquals("T2", title.getText().toString());
        // The imageV address is placed before the HTML in an img tag that fits the image to the
        // width.
        assertEquals("<img style='max-width:100%;height:auto' src='v.png'><p>b</p>", web.getLastLoadDataWithBaseURL().data);
        assertEquals("click", AccountStore.getString("k_click_Notice"));
        rows[2].findViewById(ResId.notice_listview_title).performClick();
        // With both images null, only the HTML is loaded.
        assertEquals("<p>c</p>", web.getLastLoadDataWithBaseURL().data);
        rows[3].findViewById(ResId.notice_listview_title).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(View.GONE, a.webView.getVisibility());
        // Plain content goes to the text view and the web view is hidden.
        assertEquals("plain", body.getText().toString());
        a.closeButton.performClick();
        assertTrue(a.isFinishing());

        SdkCore.instance.getHttpData().notices.clear();
        NoticeAcyivity none = Harness.start(NoticeAcyivity.class);
        assertEquals(View.VISIBLE, none.tipsImage.getVisibility());
        // With no notices, the tips image shows and the list is hidden.
        assertEquals(View.GONE, none.listLayout.getVisibility());
    }

    @Test
    public void webPageLoadsDownloadsInstallsAndGoesBack() throws Exception {
        Intent open = new Intent(app(), WebViewActivity.class).putExtra("url", file("page.html")).putExtra("color", Color.BLUE);
        WebViewActivity a = (WebViewActivity) Harness.start(open);
        ShadowWebView web = shadowOf(a.webView);
        assertEquals(file("page.html"), web.getLastLoadedUrl());
        // The page gets a JsBridge under the name "cymezo", and the color extra becomes its
        // background.
        assertTrue(web.getJavascriptInterface("cymezo") instanceof JsBridge);
        assertEquals(Color.BLUE, web.getBackgroundColor());

        String apk = file("game.apk");
        // Deletes any file left by an earlier run, so the download really takes place.
        new File(AppUtil.getApkPath(apk)).delete();
        web.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 3);
        assertTrue(a.isFinishing());
        Intent[] install = new Intent[1];
        // The install Intent is started from the app's context in the background; the array lets
        // the lambda hand it out.
        assertTrue(Harness.await(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The file is offered through a content URI rather than a file path.
        assertEquals("content://rentebex.activitys.apk/game.apk", install[0].getData().toString());
        assertTrue(AppUtil.isApkExist(apk));
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

        int before = hits.get();
        WebViewActivity again = (WebViewActivity) Harness.start(open);
        shadowOf(again.webView).getDownloadListener().onDownloadStart(apk, "", "", "", 3);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
        // The APK is already on disk, so the install starts again with no new request, even with
        // an empty MIME type.
        assertEquals(before, hits.get());

        int[] back = {0};
        AppUtil.callback = new LoadCallback() {
            public void onSuccess() {
                back[0]++;
            }

            public void onError(int code, String message) {
            }
        };
        WebViewActivity third = (WebViewActivity) Harness.start(open);
        // The back button calls AppUtil.callback's onSuccess once and finishes the screen.
        third.findViewById(ResId.v_a_e_backImgBtn).performClick();
        // The callback is static, so it is cleared before any assert can fail and leave it set.
        AppUtil.callback = null;
        assertEquals(1, back[0]);
        assertTrue(third.isFinishing());
    }

    @Test
    public void webImageFetchesCachesAndKeepsOnFailure() {
        // With the cache cleared, setUrl creates a new one, which the later lines read.
        WebImageView.cache = null;
        WebImageView v = new WebImageView(app());
        v.setUrl(file("pic.png"));
        assertTrue(Harness.await(() -> v.getDrawable() != null));
        Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());

        int before = hits.get();
        WebImageView w = new WebImageView(app());
        w.setUrl(file("pic.png"));
        // A second view with the same address gets the very same bitmap at once from the cache.
        assertSame(shown, ((BitmapDrawable) w.getDrawable()).getBitmap());
        Harness.settle();
        // Settling sends no request, so the cache served it.
        assertEquals(before, hits.get());

        w.setUrl(file("missing.png"));
        assertTrue(Harness.await(() -> hits.get() == before + 1));
        Harness.settle();
        // The failed fetch leaves the earlier image in place, and nothing is cached under the
        // missing address.
        assertSame(shown, ((BitmapDrawable) w.getDrawable()).getBitmap());
        assertFalse(WebImageView.cache.containsKey(file("missing.png")));

        WebImageView.cache.clear(); // an image that comes after another address was set is not shown
        WebImageView x = new WebImageView(app());
        x.setUrl(file("pic.png"));
        // The second address replaces the first before it loads: the picture still goes into the
        // cache, but a 404 shows nothing, so the drawable stays null.
        x.setUrl(file("missing.png"));
        assertTrue(Harness.await(() -> WebImageView.cache.containsKey(file("pic.png"))));
        assertNull(x.getDrawable());
    }
}
