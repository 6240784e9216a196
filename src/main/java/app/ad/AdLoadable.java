package app.ad;

/** An ad that loads before it shows. */
public interface AdLoadable {
    Boolean isLoaded();

    void onLoad();

    void onShow();
}
