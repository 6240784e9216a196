/*
 * Stand-in for the OPPO game-centre SDK (com.nearme.game.sdk), a sign-in and billing service that
 * is not rebuilt. Sign-in and account look-ups answer "unavailable"; every payment answers unpaid,
 * unless a test itself has called payNextOrder(). onExit calls the game's exit callback at once.
 * jumpLeisureSubject (the game centre's casual-games page) only counts the jump.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

public class GameCenterSDK {
    /** The answer code of a service that cannot be reached here. */
    public static final int UNAVAILABLE = -1;

    private static final GameCenterSDK instance = new GameCenterSDK();

    /** The last payment asked for, as the SDK received it. */
    public PayInfo lastPayInfo;
    /** How often the casual-games page was asked for. */
    public int leisureJumps;
    private boolean payNext;

    public static void init(String appSecret, Context context) {
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /** For a test only: the next payment is answered as paid. */
    public void payNextOrder() {
        payNext = true;
    }

    public void doLogin(Context context, ApiCallback callback) {
        callback.onFailure("unavailable", UNAVAILABLE);
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        callback.onFailure("unavailable", UNAVAILABLE);
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        callback.onFailure("unavailable", UNAVAILABLE);
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        callback.onFailure("unavailable", UNAVAILABLE);
    }

    public void doSinglePay(Context context, PayInfo payInfo, SinglePayCallback callback) {
        lastPayInfo = payInfo;
        if (payNext && payInfo != null) {
            payNext = false;
            callback.onSuccess("paid " + payInfo.orderId);
        } else {
            callback.onFailure("unpaid", UNAVAILABLE);
        }
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }

    public void jumpLeisureSubject() {
        leisureJumps++;
    }
}
