/*
 * Stand-in for the AdMob SDK's RewardItem, which no registry here serves: the reward handed to
 * onRewarded. The toolkit reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
