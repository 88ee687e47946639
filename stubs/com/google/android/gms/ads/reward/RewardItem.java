// Stand-in for the ad SDK's RewardItem (no ad SDK is served).
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
