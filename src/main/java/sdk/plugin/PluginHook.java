package sdk.plugin;

import app.payment.PluginBase;

/** A pay plugin that may take over login, exit and "more games"; false means not handled. */
public abstract class PluginHook extends PluginBase {
    public Boolean onLogin() {
        return false;
    }

    public Boolean onExit() {
        return false;
    }

    public Boolean onOpenMoreGame() {
        return false;
    }
}
