/* Stand-in for the OPPO game-centre SDK's payment request (see GameCenterSDK): its order and price in fen. */
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    public final String orderId;
    public final int amount;

    public PayInfo(String orderId, String attach, int amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public void setProductDesc(String productDesc) {
    }

    public void setProductName(String productName) {
    }

    public void setCallbackUrl(String callbackUrl) {
    }
}
