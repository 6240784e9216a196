package app.sdk;

import app.account.ui.WebPage;

/** The agreement pages the account pages link to. */
public class SdkApi {
    public static void showUserAgreement() {
        WebPage.open("file:///android_asset/sxk_public.html", "游戏用户协议");
    }

    public static void showPrivacyPolicy() {
        WebPage.open("file:///android_asset/sxk_private.html", "游戏隐私协议");
    }
}
