/* Stand-in for the OPPO game-centre SDK's exit callback (see GameCenterSDK). */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
