package app.callback;

/** Set by the game: told when a player logs in. */
public interface LoginListener {
    void onLogin(String account);
}
