package app.ad;

/** An ad that stays on screen until it is closed. */
public interface AdCloseable {
    void onClose();
}
