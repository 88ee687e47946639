// Stand-in for the ad SDK's RewardedVideoAdListener (no ad SDK is served): the methods that
// LauncherActivity implements. Nothing calls them.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void G();

    void N();

    void O();

    void T();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem rewardItem);

    void k();

    void l();
}
