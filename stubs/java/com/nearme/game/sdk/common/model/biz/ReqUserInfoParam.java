/* Stand-in for the OPPO game-centre SDK's user-info request (see GameCenterSDK, which answers it with the local player). */
package com.nearme.game.sdk.common.model.biz;

public class ReqUserInfoParam {
    public ReqUserInfoParam(String token, String ssoid) {
    }
}
