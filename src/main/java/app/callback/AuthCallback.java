package app.callback;

/** The PrivacyDialog's answer; also the game's real-name request (requestAuth). */
public abstract class AuthCallback {
    public void onAuthentication() {
    }

    public void onCancel() {
    }

    public void requestAuth() {
    }
}
