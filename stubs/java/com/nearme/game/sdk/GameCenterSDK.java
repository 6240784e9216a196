/*
 * Stand-in for the OPPO game-centre SDK (com.nearme.game.sdk), a sign-in and billing service that
 * is not rebuilt. Sign-in signs in one plain local player, and the account look-ups answer for that
 * player (token and ssoid, user name, a verified adult); each answer comes later on the main looper,
 * as the real service answers after its own screens. Every payment answers unpaid, unless a test
 * itself has called payNextOrder(). onExit calls the game's exit callback at once.
 * jumpLeisureSubject (the game centre's casual-games page) only counts the jump.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

public class GameCenterSDK {
    /** The answer code of an unpaid payment. */
    public static final int UNAVAILABLE = -1;
    /** The one local player. */
    private static final String SSOID = "local-player";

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
        answer(callback, "signed in " + SSOID);
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        answer(callback, "{\"token\":\"token-" + SSOID + "\",\"ssoid\":\"" + SSOID + "\"}");
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        answer(callback, "{\"userName\":\"" + SSOID + "\"}");
    }

    /** A verified player of 18. */
    public void doGetVerifiedInfo(ApiCallback callback) {
        answer(callback, "18");
    }

    private static void answer(final ApiCallback callback, final String resultMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(resultMsg);
            }
        });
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
