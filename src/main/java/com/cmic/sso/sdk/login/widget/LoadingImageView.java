/*
 * An ImageView that, in each of its three constructors, loads a loading animation and fits it with
 * a linear interpolator so the animation advances at a constant rate. The animation and
 * interpolator are kept in fields for later use.
 */
package com.cmic.sso.sdk.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cmic.sso.sdk.login.utils.ResourceUtils;

public class LoadingImageView extends ImageView {
    private Animation animation = null;
    private LinearInterpolator interpolator = null;

    public LoadingImageView(Context context) {
        super(context);
        initAnimation();
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    protected void initAnimation() {
        // The animation resource is looked up by its name at runtime through ResourceUtils, not by
        // a compiled resource constant.
        animation = AnimationUtils.loadAnimation(this.getContext(), ResourceUtils.getAnimId(getContext(), "umcsdk_anim_loading"));
        interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
    }

}
