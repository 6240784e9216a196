/*
 * Drives login, real-name checks and single-item payment for the host app through the OPPO
 * GameCenterSDK. onInit initialises the SDK and schedules login 1.5 s later. A successful login
 * fetches the token and ssoid, which then fetch the user name (saved as a UserRecord) and, 500 ms
 * later, the real-name state. pay stores the item in _id and sets isPaying, so if login is still
 * missing it starts login and the later verification success resumes the same purchase. Payment
 * outcomes go to AppHost.payListener, and every callback shares the isLogin and isPaying flags.
 */
package lib.core.libpayoppo;

import android.os.Handler;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import app.common.text.util.StrUtil;
import app.host.AppHost;
import sdk.model.ProductInfo;
import sdk.model.UserRecord;
import app.account.ui.DialogHelper;
import app.api.OrderApi;
import app.plugin.PluginConfig;
import app.callback.AgreementCallback;
import app.callback.AuthCallback;
import sdk.callback.PayListener;
import sdk.plugin.PluginHook;
import app.pay.loader.AccountStore;
import app.util.AppUtil;
import app.util.Logger;
import app.core.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoPay extends PluginHook {
    /**
     * Stored by onInit, but payment results in this class are reported to AppHost.payListener
     * instead.
     */
    public PayListener _listener;
    /**
     * Boxed and null until onInit sets it; pay and onLogin unbox it, so onInit must run first.
     */
    public Boolean isLogin;
    /**
     * True from the moment pay is called until a success or failure is reported; login and
     * verification callbacks read it to decide whether a purchase is waiting.
     */
    public Boolean isPaying;
    /**
     * Item id of the current or deferred purchase, read by callbacks both to report results and to
     * resume pay.
     */
    public int _id = 0;
    /**
     * Set to the ssoid from the token request and used as the openId of the saved UserRecord.
     */
    public String openid = null;

    @Override
    public void onInit(PayListener listener) {
        Logger.info("OPPO支付初始化");
        _listener = listener;
        this.isPaying = false;
        this.isLogin = false;

        // The SDK is initialised with the app secret from manifest meta-data before the delayed
        // login makes any other GameCenterSDK call.
        GameCenterSDK.init(AppUtil.getMetaString("OPPOSECRET"), AppUtil.activity);

        // A Handler built without a looper argument binds to the calling thread's looper, so
        // onInit must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLogin();
            }
        }, 1500);
    }

    @Override
    public Boolean onLogin() {
        Logger.info("OPPO支付开始登录");
        GameCenterSDK.getInstance().doLogin(AppUtil.activity, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Logger.info(StrUtil.concat("OPPO支付登录成功，输出返回参数：", resultMsg));
                isLogin = true;
                doGetTokenAndSsoid();
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Logger.info("OPPO支付登录失败，输出失败原因：" + resultMsg + "，输出错误代码：" + resultCode);
                isLogin = false;
                // A pay started while logged out is waiting on this login, so it is ended and
                // reported as failed rather than left pending.
                if (isPaying) {
                    isPaying = false;
                    AppHost.payListener.onPostPay(false, _id);
                    AppHost.payListener.onPostError(resultCode, "登录失败，当前计费点：" + _id);
                }
            }
        });
        // Login completes asynchronously, so this returns the flag as it was before this attempt,
        // e.g. false on the first call.
        return isLogin.booleanValue();
    }

    public void doGetTokenAndSsoid() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Logger.info(StrUtil.concat("OPPO支付获取token/ssoid成功，输出返回参数：", resultMsg));
                try {
                    // The response must be JSON with string fields token and ssoid; a missing
                    // field throws JSONException, which is only printed, so user info and
                    // verification are never requested.
                    JSONObject obj = new JSONObject(resultMsg);
                    String token = obj.getString("token");
                    String ssoid = obj.getString("ssoid");
                    openid = ssoid;
                    doGetUserInfoByCpClient(token, ssoid);
                    // Verification starts 500 ms after the user-info request is sent; the two run
                    // independently and neither waits for the other.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doGetVerifiedInfo();
                        }
                    }, 500);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Logger.info(StrUtil.concat("OPPO支付获取token/ssoid失败，输出错误代码：", resultCode));
            }
        });
    }

    public void doGetUserInfoByCpClient(String token, String ssoid) {
        GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(token, ssoid), new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                Logger.info(StrUtil.concat("OPPO支付获取用户信息成功，输出返回参数：", resultMsg));
                try {
                    JSONObject obj = new JSONObject(resultMsg);
                    final String nickName = obj.getString("userName");
                    Logger.info("OPPO支付合集登录所需用户数据传递开始");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A record is only created when none is current, so a repeated login
                            // keeps the existing user.
                            if (UserRecord.current == null) {
                                Logger.info("OPPO支付合集登录所需用户数据传递中...");
                                UserRecord record = new UserRecord();
                                record.openId = openid;
                                record.nickName = nickName;
                                record.loginType = "2";
                                UserRecord.save(record);
                            }
                        }
                    }, 200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Logger.info("OPPO支付获取用户信息失败，输出错误原因：" + resultMsg + "，输出错误代码：" + resultCode);
            }
        });
    }

    public void doGetVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Logger.info("oppo支付玩家已经实名登记");
                // resultMsg is parsed as an integer auth state; a non-numeric message throws
                // NumberFormatException out of this callback.
                AppHost.setAuthState(Integer.parseInt(resultMsg),null,null);
                // This is where a purchase deferred by pay for login resumes, using the stored
                // _id.
                if (isPaying) {
                    pay(_id);
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Logger.info("oppo支付玩家未实名登记，开始实名");
                // Code 1012 hands real-name entry to the host's auth callback if one is
                // registered, 1013 shows a dialog, and any other code is only logged.
                if (1012 == resultCode) {
                    AuthCallback authCallback = AppHost.authCallback;
                    if (authCallback != null) authCallback.requestAuth();
                } else if (1013 == resultCode) {
                    DialogHelper.show("实名认证",
                            "为了加强未成年保护，落实国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，请完成实名认证。",
                            "前往实名认证",
                            "退出",
                            new AgreementCallback() {
                                @Override
                                public Boolean onOk(DialogHelper dialog) {
                                    // Confirming re-runs the check, so the dialog appears again
                                    // until the SDK reports success or a different code.
                                    doGetVerifiedInfo();
                                    return true;
                                }

                                @Override
                                public Boolean onCancel(DialogHelper dialog) {
                                    AppUtil.exitApp();
                                    return true;
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public void pay(int id) {
        Logger.info("OPPO支付调起");
        this.isPaying = true;
        this._id = id;
        // Leaves isPaying true and _id set, so the verification step that follows a successful
        // login calls pay again.
        if(!isLogin){onLogin();return;}
        // The order id ends with the current epoch time in milliseconds as a decimal string.
        String ts = new StringBuilder().append(new Date().getTime()).toString();
        int tl = ts.length();
        // Only strings longer than 16 digits are cut to their last 16; otherwise the else branch
        // leaves tl equal to the string length. For a 13-digit time, tl is 13, so the id is "kdyx"
        // plus 13 random lowercase letters plus the 13 digits, 30 characters in all.
        if (tl > 16) {
            ts = ts.substring(ts.length() - 16);
            tl = 16;
        } else {
            tl = 16 + (ts.length() - 16);
        }
        String oid = "";
        // Each character comes from the 26-letter string at an index from 0 to 25.
        for (int i = 0; i < tl; i++) oid += "qwertyuioplkjhgfdsazxcvbnm".charAt((int) (Math.random() * 26));
        oid = "kdyx" + oid + ts;
        PayInfo payInfo = createTestPayInfo(_id, oid);
        if (payInfo == null) {
            isPaying = false;
            AppHost.payListener.onPostPay(false, _id);
            AppHost.payListener.onPostError(-1, "计费点不存在，当前计费点：" + _id);
            return;
        }
        // The order is recorded locally with status 0 and the local time before the SDK is asked
        // to pay, so it exists even if payment fails or is cancelled.
        AccountStore.addOrder(oid, _id, 0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        GameCenterSDK.getInstance().doSinglePay(AppUtil.activity, payInfo, new SinglePayCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Logger.info(StrUtil.concat("OPPO支付成功，输出返回参数：", resultMsg));
                isPaying = false;
                AppHost.payListener.onPostPay(true, _id);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                isPaying = false;
                // 1004 is treated as a user cancel; both branches report the same failure and
                // differ only in log and message text.
                if (1004 == resultCode) {
                    Logger.info("OPPO支付失败，取消支付处理");
                    AppHost.payListener.onPostPay(false, _id);
                    AppHost.payListener.onPostError(resultCode, "取消支付，当前计费点：" + _id  );
                } else {
                    Logger.info("OPPO支付失败，输出失败原因：" + resultMsg + "，输出错误代码：" + resultCode);
                    AppHost.payListener.onPostPay(false, _id);
                    AppHost.payListener.onPostError(resultCode, "支付失败，当前计费点：" + _id  );
                }
            }

            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean success) {
            }
        });
    }

    private PayInfo createTestPayInfo(int id, String orderId) {
        // An unknown id yields null, which pay turns into a failure report with code -1.
        ProductInfo product = PluginConfig.instance.productTable.get(id);
        if (product == null) {
            Logger.error("计费点信息获取失败，暂无法支付！");
            return null;
        }
        // The price is sent in hundredths: 6.0 becomes 600 and 0.01 becomes 1.
        int price = (int) Math.round(product.getPrice() * 100);
        // in test pay mode the price is passed unscaled
        if (SdkConfig.instance.isTestPayEnabled()) {
            // The cast truncates, so 6.0 gives 6 and 0.5 gives 0.
            price = (int) product.getPrice();
        }
        PayInfo mPayInfo = new PayInfo(orderId, "", price);
        //商品的描述
        mPayInfo.setProductDesc(product.getText("description"));
        //商品的名称
        mPayInfo.setProductName(product.getText("name"));
        // The callback URL is the order API base plus a path that ends with the KENG_APPKEY
        // meta-data value.
        mPayInfo.setCallbackUrl(OrderApi.baseUrl + "api/order/oppo_" + AppUtil.getMetaString("KENG_APPKEY"));
        return mPayInfo;
    }

    @Override
    public Boolean onExit() {
        Logger.info("Oppp onExit");
        // The app only closes when the SDK calls exitGame; returning true just tells the caller
        // that this plugin handled the exit.
        GameCenterSDK.getInstance().onExit(AppUtil.activity, new GameExitCallback() {
            @Override
            public void exitGame() {
                AppUtil.exitApp();
            }
        });
        return true;
    }

    @Override
    public Boolean onOpenMoreGame() {
        Logger.info("oppo跳转超休闲专区");
        // Opens the SDK's leisure games area and returns true without waiting for any result.
        GameCenterSDK.getInstance().jumpLeisureSubject();
        return true;
    }
}
