package adcore.listener;

/** What a reward video reports: request sent, video started, reward earned, failed. */
public interface RewardListener {
    void onDataResuest();

    void onShow();

    void onReward();

    void onError(int code, String msg);
}
