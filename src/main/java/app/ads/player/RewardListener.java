/*
 * Ad load listener that also reports when the reward is granted.
 */
package app.ads.player;

import com.fun.xm.ad.FunAdLoadListener;

public interface RewardListener extends FunAdLoadListener {
    void onReward();
}
