/*
 * Adds to the load-and-show contract a start hook that receives the RewardListener.
 */
package adcore.provider;

import adcore.listener.RewardListener;
import app.ad.AdLoadable;

/** A reward video plugin. */
public abstract class RewardProvider implements AdLoadable {
    public abstract void onInit(RewardListener listener);
}
