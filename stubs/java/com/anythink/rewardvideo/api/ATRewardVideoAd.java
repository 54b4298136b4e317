// Stand-in for the AnyThink (TopOn) ad SDK: a rewarded video from a plain stand-in ad network.
// load() always succeeds; show() plays the ad through to the reward and the close. Every callback
// is posted to the main looper, in order.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

public class ATRewardVideoAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private boolean mReady;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    /**
     * Always loads here; in TopOn a load can end in onRewardedVideoAdFailed.
     */
    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    /** Does nothing when no ad is loaded. A shown ad is used up. */
    public void show(Activity activity) {
        if (!mReady) {
            return;
        }
        mReady = false;
        final ATAdInfo info = new ATAdInfo(mPlacementId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdPlayStart(info);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdPlayEnd(info);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onReward(info);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
