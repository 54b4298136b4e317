/*
 * Not an IPlugin and has no plugin type. Every call needs an Activity.
 */
package com.peldadex.sdk.protocol;

import android.app.Activity;

public interface ISpecialInterface {

    boolean isFromGameCenter(Activity activity);

    void showGameCenter(Activity activity);

    void performFeature(Activity context, String tag);
}
