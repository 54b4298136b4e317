// Stand-in for the China Mobile (CMIC) one-tap login SDK: looks up resources of the app package by
// name.
package com.cmic.sso.sdk.login.utils;

import android.content.Context;

public class ResourceUtils {

    /**
     * 0 when the app has no anim of that name.
     */
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
