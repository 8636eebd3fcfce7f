/*
 * Adapts the SDK's rewarded-video listener to three abstract hooks: loaded, closed, and
 * failed-to-load with its error code. The opened, started, left-application and completed events
 * are dropped as no-ops. The class stays abstract and does not implement onRewarded, so every
 * subclass must supply it alongside the three hooks.
 */
package com.syranor.nhanhnhuchop.utils;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Rewarded-video listener that hands the loaded, closed and failed events on to the three
 * callbacks below; onRewarded comes straight from the SDK listener.
 */
public abstract class RewardedVideoCallback implements RewardedVideoAdListener {
    public abstract void onAdLoaded();

    public abstract void onAdClosed();

    public abstract void onAdFailedToLoad(int errorCode);

    @Override
    public void onRewardedVideoAdLoaded() {
        onAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        onAdClosed();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // The SDK error code is handed on unchanged, with no translation.
        onAdFailedToLoad(errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
