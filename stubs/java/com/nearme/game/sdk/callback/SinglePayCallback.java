/* Stand-in for the OPPO game-centre SDK's payment callback (see GameCenterSDK). */
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback extends ApiCallback {
    void onCallCarrierPay(PayInfo payInfo, boolean success);
}
