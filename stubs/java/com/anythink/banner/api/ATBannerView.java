// Stand-in for the AnyThink (TopOn) ad SDK: a banner from a plain stand-in ad network. It is an
// ordinary view, shown and hidden by its visibility. loadAd() always succeeds (posted to the main
// looper); making a loaded banner visible reports it as shown.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;

public class ATBannerView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPlacementId;
    private ATBannerListener mListener;
    private boolean mLoaded;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    /**
     * Never fails here; TopOn can answer onBannerFailed.
     */
    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mListener.onBannerLoaded();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mLoaded && visibility == VISIBLE) {
            final ATAdInfo info = new ATAdInfo(mPlacementId);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onBannerShow(info);
                }
            });
        }
    }
}
