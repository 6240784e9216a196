/*
 * Robolectric tests for the login and register dialogs, driven only through Harness taps on
 * visible text. setUp resets SDK and player statics, collects every name sent to AppHost's login
 * listener in logins, starts the game-start screen and opens the login dialog. submit() then fills
 * the newest page, sets its agreement box, taps, runs the main looper and returns that dialog's
 * texts. Outcomes are read from those texts, toasts, AccountStore and the next started activity.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.host.AppHost;
import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import sdk.model.UserRecord;

/** Issue 3: the login and register pages, opened from the game-start screen's login button. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final List<String> logins = new ArrayList<>();
    private GameStartActivity start;

    @Before
    public void setUp() {
        // setUp is called again mid-test to act as a restart, so every step here must be safe to
        // repeat; clearing logins lets that test check only the second login.
        Harness.reset();
        UserRecord.current = null;
        logins.clear();
        AppHost.userAge = 0;
        AppHost.loginListener = logins::add;
        start = Harness.start(GameStartActivity.class);
        Harness.tap(start, "登录");
    }

    private View page() {
        return Harness.dialogs().get(Harness.dialogs().size() - 1).getWindow().getDecorView();
    }

    /** Fills the newest page's name and password fields and sets its agreement box, then taps. */
    private List<String> submit(boolean tick, String button, String... fields) {
        // Fields map to these ids in order, so a login passes two values and a register passes
        // three.
        int[] ids = {ResId.username, ResId.password, ResId.password2};
        for (int i = 0; i < fields.length; i++) ((EditText) page().findViewById(ids[i])).setText(fields[i]);
        ((CheckBox) page().findViewById(ResId.cheakbox)).setChecked(tick);
        Harness.tap(start, button);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list means the tap closed every dialog, as a successful login does; page()
        // would fail with none showing.
        return Harness.dialogs().isEmpty() ? List.of() : Harness.texts(page());
    }

    @Test
    public void loginButtonOpensLoginPageAndLogsInToTheGame() {
        ((CheckBox) start.findViewById(ResId.cheakbox)).setChecked(true);
        assertTrue(submit(true, "登录", "player01", "123456").contains("我已阅读并同意用户协议和隐私协议"));
        Harness.tap(start, "确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("player01"), logins);
        assertEquals("player01", UserRecord.current.openId);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Harness.dialogs().isEmpty());
        // The start screen finishes here because its own box was ticked at the top of the test.
        assertTrue(start.isFinishing());
        assertEquals("game.host.GameActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerPageRegistersAndTheAccountLogsInAfterRestart() throws Exception {
        Harness.tap(start, "注册账号");
        submit(true, "注册", "newuser1", "abcdef", "abcdef");
        Harness.tap(start, "取消");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("newuser1"), logins);
        assertFalse(start.isFinishing()); // the start screen's box is not ticked
        Harness.tap(start, "确定");
        assertTrue(AccountStore.getString("keng_account").contains("newuser1"));
        assertFalse(AccountStore.getString("keng_account").contains("abcdef")); // kept hashed

        // Dropping the loaded account data and rerunning onCreate means the later login can only
        // succeed from what registration stored.
        AccountStore.accountData = null;
        Harness.app().onCreate();
        setUp();
        submit(true, "登录", "newuser1", "abcdef");
        Harness.tap(start, "取消");
        assertEquals(List.of("newuser1"), logins);
    }

    @Test
    public void loginRules() {
        // Each case holds the expected message, the name and the password; only the first is sent
        // with the box cleared, and the last runs with the account data null.
        String[][] cases = {{"协议确认", "player01", "123456"}, {"账号不存在", "nobody", "123456"},
                {"密码不正确", "player01", "654321"}, {"账号系统未初始化成功，无法登录", "player01", "123456"}};
        JSONObject file = AccountStore.accountData;
        for (String[] c : cases) {
            if (c == cases[3]) AccountStore.accountData = null;
            assertTrue(c[0], submit(c != cases[0], "登录", c[1], c[2]).contains(c[0]));
            Harness.tap(start, "确定");
        }
        assertTrue(logins.isEmpty());

        AccountStore.accountData = file;
        AccountStore.putString("account_player01", "{\"age\":20}");
        submit(true, "登录", "player01", "123456");
        assertEquals(List.of("player01"), logins);
        // The age saved under account_player01 is what AppHost reports after login, since setUp
        // set it to 0.
        assertEquals(20, AppHost.getAge());
        assertEquals(List.of("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。", "确定"), Harness.texts(page()));
    }

    @Test
    public void registerRules() {
        Harness.tap(start, "注册账号");
        // Worked bounds: abcde has 5 characters, and the 19-character password exceeds 18; user1
        // has 5 characters, and user567890123456 has 16, past the limit of 15.
        String[][] cases = {{"协议确认", "newuser1", "abcdef", "abcdef"},
                {"两次输入的密码不相同", "newuser1", "abcdef", "abcdeg"},
                {"输入的密码少于6位或者大于18位", "newuser1", "abcde", "abcde"},
                {"输入的密码少于6位或者大于18位", "newuser1", "a234567890123456789", "a234567890123456789"},
                {"输入的账号少于6位或者大于15位", "user1", "abcdef", "abcdef"},
                {"输入的账号少于6位或者大于15位", "user567890123456", "abcdef", "abcdef"},
                {"账号已存在", "player01", "abcdef", "abcdef"}};
        for (String[] c : cases) {
            assertTrue(c[0], submit(c != cases[0], "注册", c[1], c[2], c[3]).contains(c[0]));
            Harness.tap(start, "确定");
        }
        assertTrue(logins.isEmpty());
        // Closing the register page leaves only the login dialog.
        Harness.tap(start, "关闭");
        assertEquals(1, Harness.dialogs().size());
        Harness.tap(start, "《用户协议》");
        assertTrue(Harness.texts(page()).contains("游戏用户协议"));
    }
}
