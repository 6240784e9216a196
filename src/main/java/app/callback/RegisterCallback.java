package app.callback;

/** Told by the register page when an account has been registered. */
public interface RegisterCallback {
    void onRegister(String username, String password);
}
