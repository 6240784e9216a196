package adcore.listener;

/** What an ad plugin reports: request sent, shown, clicked, closed, failed. */
public interface AdListener {
    void onDataResuest();

    void onShow();

    void onClick();

    void onClose();

    void onError(int code, String msg);
}
