/*
 * Builds a debug panel whose buttons each run one SDK test action: payment calls, ad display,
 * account and plugin lists, review and server-time queries, and switching the two floating views
 * held statically by GameSdk. setupButtons wires every button in the layout to the single
 * clickListener, which branches on the clicked view's id. Many branches open a DebugDialogs input
 * or message dialog and act only in its callback. The ad branches go through showAdOf into showAd,
 * which reads and sets AdManager.currentCloseable and refuses a closeable ad while another is
 * recorded there. testMode and panelState keep toggle state between clicks.
 */
package app.debug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import app.account.ui.DialogHelper;
import app.account.ui.LoginPage;
import app.ad.AdCloseable;
import app.ad.AdLoadable;
import app.ad.AdResult;
import app.callback.AgreementCallback;
import app.callback.ConfirmCallback;
import app.callback.HttpCallback;
import app.callback.SdkListener;
import app.core.AdManager;
import app.core.DebugDialogs;
import app.plugin.PluginConfig;
import app.host.AppHost;
import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.resources.drawable.ResId;
import app.core.GameSdk;
import app.util.AppUtil;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class DebugPanel extends BasePanel {

    /**
     * Static, so the flag is shared by every panel instance and outlives any one of them; only the
     * pay_btntest branch flips it.
     */
    public static Boolean testMode = false;
    /**
     * Starts at 1 for each new panel, and FloatView builds a new DebugPanel on every icon tap, so
     * it is 1 each time the panel opens, whichever float is actually visible.
     */
    public int panelState = 1;

    public DebugPanel(Context context) {
        super(context);
    }


    @Override
    public BasePanel setupButtons(int resourceId) {

        // The base setup runs before root is searched. A listed id absent from the layout makes
        // findViewById return null and the chained setOnClickListener throw.
        super.setupButtons(resourceId);
        ((Button)root.findViewById(ResId.comment_log)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.get_appid)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_auth)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_healthytime1)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_healthytime2)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_pay_xz1)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_pay_xz2)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_pay_xz3)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.show_healthytime3)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.pay_btn)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.pay_btntest)).setOnClickListener(clickListener);

        ((Button)root.findViewById(ResId.change_float)).setOnClickListener(clickListener);

        ((Button)root.findViewById(ResId.initad)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.showinter)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.shoevideo)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.shoebanner)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.closebanner)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.shownative)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.closenative)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.shenhe)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.servertime)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.showexchangecode)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.login)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.cheakAdPos)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.paycodes)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.sdklist)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.adParam)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.sdkVersion)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.pay_moni)).setOnClickListener(clickListener);

        ((Button)root.findViewById(ResId.dialogclose)).setOnClickListener(clickListener);
        ((Button)root.findViewById(ResId.dialogclosebtu)).setOnClickListener(clickListener);

        // Returns this so the call can be chained with the other setters.
        return this;
    }
    /**
     * One listener serves every button: it compares the view id with each ResId constant in turn,
     * and an id matching none of them does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int buttonId = v.getId();
            if (buttonId == ResId.login){
                // Constructing LoginPage is the whole action; the instance is not kept here.
                new LoginPage();
            }
            else if (buttonId == ResId.pay_moni) {
                // Asks for a value, then reports a finished payment straight to the host pay
                // listener as successful, without GameSdk. For example, selection "6" gives
                // onPostPay(true, 6); non-numeric text makes Integer.valueOf throw
                // NumberFormatException.
                DebugDialogs.instance.showWithHandler("", "", "", "", new ConfirmCallback() {
                    @Override
                    public void onSure(BasePanel dialog) {
                        AppHost.payListener.onPostPay(true,Integer.valueOf(dialog.getSelection()));
                    }

                    // Cancelling takes no action.
                    @Override
                    public void onCancel() {

                    }
                });
            }
            else if (buttonId == ResId.pay_btn) {
                // Same input dialog as pay_moni, but the parsed number goes to
                // GameSdk.processOrder.
                DebugDialogs.instance.showWithHandler("", "", "", "", new ConfirmCallback() {
                    @Override
                    public void onSure(BasePanel dialog) {
                        // The log line also parses the selection, so non-numeric text throws here,
                        // before anything is logged or processed.
                        Logger.debug(""+dialog.getSelection()+" int="+Integer.valueOf(dialog.getSelection()));
                        GameSdk.instance.processOrder(Integer.valueOf(dialog.getSelection()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            else if (buttonId == ResId.pay_btntest) {
                // Flips the static testMode and confirms with a toast.
                if(!testMode){
                    testMode=true;
                    AppUtil.showToast("");
                }
                else{
                    testMode = false;
                    AppUtil.showToast("");
                }
            }
            else if (buttonId == ResId.change_float) {
                // Switch between the two floating panels
                if(panelState<=1){
                    // Traced: panelState 1 becomes 2, the top view is hidden and the side view
                    // shown; the next click sets 1, shows top and hides side. Both GameSdk float
                    // fields must be non-null or setVisibility throws.
                    panelState=2;
                    GameSdk.topFloatView.setVisibility(View.GONE);
                    GameSdk.sideFloatView.setVisibility(View.VISIBLE);
                }
                else{
                    panelState=1;
                    GameSdk.topFloatView.setVisibility(View.VISIBLE);
                    GameSdk.sideFloatView.setVisibility(View.GONE);
                }
            }
            else if (buttonId == ResId.sdkVersion) {
               // Shows the SDK version string in a plain dialog.
               String version = GameSdk.getSdkVersion();
               DialogHelper.show("",version);
            }
            else if (buttonId == ResId.comment_log) {
                // Dumps Logger.logBuffer into a log dialog.
                DebugDialogs.instance.logMessage("AiLog", Logger.logBuffer);
            }
            else if (buttonId == ResId.cheakAdPos) {
                // Lists the ad positions read from AdManager's ad parameters.
                ArrayList<String> adList = AdManager.instance.adParams.getPositions();
                DebugDialogs.instance.showList("", adList);
            }
            else if (buttonId == ResId.get_appid) {

                // Reads the KENG_APPID meta-data twice, once for the null check and once to show
                // it; when it is absent nothing is shown.
                if(AppUtil.getMetaString("KENG_APPID")!=null)
                    DebugDialogs.instance.showMessage("", AppUtil.getMetaString("KENG_APPID"));
            }
            else if (buttonId == ResId.show_auth){
            }
            else if (buttonId == ResId.show_pay_xz1 || buttonId == ResId.show_pay_xz2|| buttonId == ResId.show_pay_xz3) {
                // Closes the debug panel and hides the top float before the message dialog opens;
                // both dialog callbacks make the top float visible again, whether the user
                // confirms or cancels.
                dismiss();
                GameSdk.topFloatView.setVisibility(View.GONE);
                String paymsg="";
                // Only one of these three ifs matches, since buttonId equals a single id. xz1 and
                // xz2 each get a fixed text; xz3 gets an empty one.
                if(buttonId == ResId.show_pay_xz1){
                    paymsg="根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满8周岁，暂无法提供充值服务。";
                }
                if(buttonId == ResId.show_pay_xz2){
                    paymsg="8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。";
                }
                if(buttonId == ResId.show_pay_xz3){
                    paymsg="";
                }
                DialogHelper.show("",paymsg, "", null, new AgreementCallback() {
                    @Override
                    public Boolean onOk(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public Boolean onCancel(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }
                });

            }
            else if (buttonId == ResId.show_healthytime1) {
                // Same dismiss, hide and restore pattern as the pay-message buttons, with an empty
                // message.
                dismiss();
                GameSdk.topFloatView.setVisibility(View.GONE);

                DialogHelper.show("","", "", null, new AgreementCallback() {
                    @Override
                    public Boolean onOk(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public Boolean onCancel(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }
                });

            }
            else if (buttonId == ResId.show_healthytime2) {
                // Same as show_healthytime1.
                dismiss();
                GameSdk.topFloatView.setVisibility(View.GONE);

                DialogHelper.show("","", "", null, new AgreementCallback() {
                    @Override
                    public Boolean onOk(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public Boolean onCancel(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }
                });

            }
            else if (buttonId == ResId.show_healthytime3) {
                // Same as show_healthytime1.
                dismiss();
                GameSdk.topFloatView.setVisibility(View.GONE);

                DialogHelper.show("","", "", null, new AgreementCallback() {
                    @Override
                    public Boolean onOk(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public Boolean onCancel(DialogHelper dialog) {
                        GameSdk.topFloatView.setVisibility(View.VISIBLE);
                        return true;
                    }
                });

            }

            else if (buttonId == ResId.adParam) {
                // Lists the ad parameters held by AdManager.
                ArrayList<String> adParams = AdManager.instance.adParams.getParams();
                DebugDialogs.instance.showList("", adParams);

            }
            else if (buttonId == ResId.sdklist) {
                // Appends, in order, the user, guest, test, payment plugin, host and bind entries
                // onto the first list returned, then shows them as one list; duplicates are kept.
                ArrayList<String> sdklist = AccountStore.getList(AccountStore.userList);
                ArrayList<String> guestlist = AccountStore.getList(AccountStore.guestList);
                ArrayList<String> testlist = AccountStore.getList(AccountStore.testList);
                sdklist.addAll(guestlist);
                sdklist.addAll(testlist);
                ArrayList<String> paylist = AccountStore.getList(PaymentManager.plugins);
                ArrayList<String> otherlist = AccountStore.getList(AppHost.hostList);
                ArrayList<String> bindlist = AccountStore.getList(AccountStore.bindList);
                sdklist.addAll(paylist);
                sdklist.addAll(otherlist);
                sdklist.addAll(bindlist);
                DebugDialogs.instance.showList("", sdklist);
            }
            else if (buttonId == ResId.paycodes) {
                // Lists the pay codes held by PluginConfig.
                ArrayList<String> codeList = PluginConfig.payCodes.getCodes();
                DebugDialogs.instance.showList("", codeList);
            }
            else if (buttonId == ResId.initad) {

                // Shows the channel string from AppUtil; nothing is initialised here.
                DebugDialogs.instance.showMessage("", AppUtil.getChannel());
            }
            else if (buttonId == ResId.showinter) {
                // Asks for an ad type, looks up the interstitial id for it, and passes both to
                // showAdOf. The same selection text is the lookup key and the adType named in
                // showAd's messages.
                DebugDialogs.instance.showWithHandler("", "", "", "", new ConfirmCallback() {
                    @Override
                    public void onSure(BasePanel dialog) {
                        String ad = AdManager.instance.adTexts.getInterstitialId(dialog.getSelection());
                        showAdOf(DebugPanel.this, ad, dialog.getSelection(),"");
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
            else if (buttonId == ResId.shoevideo) {
                // Same flow as showinter, using the video id lookup.
                DebugDialogs.instance.showWithHandler("", "", "", "", new ConfirmCallback() {
                    @Override
                    public void onSure(BasePanel dialog) {
                        String ad = AdManager.instance.adTexts.getVideoId(dialog.getSelection());
                        showAdOf(DebugPanel.this, ad, dialog.getSelection(),"");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            else if (buttonId == ResId.shoebanner) {
                // Same flow as showinter, using the banner id lookup.
                DebugDialogs.instance.showWithHandler("", "", "", "", new ConfirmCallback() {

                    @Override
                    public void onSure(BasePanel dialog) {
                        String ad = AdManager.instance.adTexts.getBannerId(dialog.getSelection());
                        showAdOf(DebugPanel.this, ad, dialog.getSelection(),"");
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
            else if (buttonId == ResId.closebanner) {
                // Delegates closing the banner to GameSdk.
                GameSdk.instance.closeBanner();
            }
            else if (buttonId == ResId.shownative) {
                // The null check skips the call when AccountStore holds no native ad.
                if(AccountStore.nativeAd!=null)
                    AccountStore.nativeAd.onShow();
            }
            else if (buttonId == ResId.closenative) {
                if(AccountStore.nativeAd!=null)
                    AccountStore.nativeAd.onClose();
            } else if (buttonId == ResId.shenhe) {
                // Shows one of two texts depending on GameSdk.isInReview().
                DebugDialogs.instance.showMessage("", GameSdk.instance.isInReview()?"":"");
            }
            else if (buttonId == ResId.servertime) {
                // Asynchronous: the dialog appears only when fetchServerTime calls back, with
                // either the response JSON or the error text.
                AppUtil.fetchServerTime(new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        DebugDialogs.instance.showMessage("", result.toString());
                    }
                    @Override
                    public void onError(String error) {
                        DebugDialogs.instance.showMessage("", ""+error);
                    }

                });
            }
            else if (buttonId == ResId.showexchangecode) {
                // Registers a new SdkListener with GameSdk on every click. Nothing is shown until
                // the SDK calls onSuccess or onChannel, and both only show a toast.
                GameSdk.instance.registerSdkListener(new SdkListener() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        AppUtil.showToast(""+info.toString());
                    }

                    @Override
                    public void onChannel() {
                        AppUtil.showToast("");
                    }
                });
            }
            else if (buttonId == ResId.dialogclose) {
                // Closes the panel without touching the floating views.
                dismiss();
            }
            else if (buttonId == ResId.dialogclosebtu) {
                // Traced: top visible and side hidden means top is hidden, the panel dismissed,
                // then return. Top hidden and side visible means side is hidden and the panel
                // dismissed. With both visible, both are hidden and dismiss runs twice. With
                // neither visible, nothing happens.
                if(GameSdk.topFloatView.getVisibility()==View.VISIBLE){
                    GameSdk.topFloatView.setVisibility(View.GONE);
                    dismiss();
                }
                if(GameSdk.sideFloatView.getVisibility()!=View.VISIBLE){
                    return;
                }
                GameSdk.sideFloatView.setVisibility(View.GONE);
                dismiss();

            }
        }
    };

    /**
     * Needs root to contain ResId.scrollView; otherwise scrollView is null and this throws.
     * Returns this for chaining.
     */
    public BasePanel setScrollHeight(int height) {
        ScrollView scrollView = root.findViewById(ResId.scrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = height;
        // Re-applying the params makes the view request a new layout; changing the height field
        // alone would not resize it.
        scrollView.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * Returns the height declared in the scroll view's layout params; FloatView scales this value
     * before passing it to setScrollHeight.
     */
    public int getScrollHeight() {
        ScrollView scrollView = root.findViewById(ResId.scrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        return layoutParams.height;
    }

    // Shows a loaded ad, or reports a missing id/ad and reloads an ad that is not ready yet
    public final AdResult showAd(String adid, String adType, String keyTitle) {
        String error = "";
        // A null id means the caller's lookup found nothing for this type, so only a message is
        // shown.
        if (adid == null) {
            DebugDialogs.instance.showMessage("" + keyTitle + "", "" + adType + "" + keyTitle + "");
            return null;
        }
        // The stored object must implement AdLoadable or the cast throws ClassCastException; an
        // unknown id gives null and takes the branch that reports it.
        AdLoadable ad = (AdLoadable) AccountStore.getAd(adid);
        if (ad != null && ad.isLoaded()) {
            // Closeable ads are gated on AdManager.currentCloseable. If one is already recorded, a
            // message is shown and this ad is not shown; otherwise this ad is recorded as current
            // before onShow.
            if (ad instanceof AdCloseable) {
                AdManager adManager = AdManager.instance;
                if (adManager.currentCloseable != null) {
                    DebugDialogs.instance.showMessage("", "");
                    return null;
                }
                adManager.currentCloseable = (AdCloseable) ad;
            }
            // Ads that are not closeable skip the gate and show directly.
            ad.onShow();
        } else if (ad == null) {
            DebugDialogs.instance.showMessage("" + keyTitle + "", "" + adType + "" + keyTitle + ""+adid+"");

        } else {
            // Present but not loaded: starts a reload and reports that the ad was not ready.
            ad.onLoad();
            error = "\u5e7f\u544a\uff0c\u5df2\u91cd\u65b0\u8fdb\u884c\u52a0\u8f7d\u64cd\u4f5c\u3002";
            DebugDialogs.instance.showMessage("" + keyTitle + "", "" + adType + "\u6ca1\u6709\u6210\u529f\u52a0\u8f7d" + keyTitle + error);
        }
        // Every path returns null.
        return null;
    }

    /**
     * Static entry point the confirm callbacks call with DebugPanel.this; it drops showAd's result
     * and returns null.
     */
    public static AdResult showAdOf(DebugPanel debugPanel, String adId, String adType, String keyTitle) {
        debugPanel.showAd( adId, adType, keyTitle);
        return null;
    }
}
