// Stand-in for the China Mobile (CMIC) one-tap login SDK: its process-wide entry point. Callers use
// it only to read the theme config, and pass a null context.
package com.cmic.sso.sdk.login.auth;

import android.content.Context;

import com.cmic.sso.sdk.login.AuthThemeConfig;

public class AuthnHelper {

    private static AuthnHelper sInstance;

    private final AuthThemeConfig mThemeConfig = new AuthThemeConfig();

    private AuthnHelper() {
    }

    /**
     * The context may be null.
     */
    public static synchronized AuthnHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthnHelper();
        }
        return sInstance;
    }

    public AuthThemeConfig getAuthThemeConfig() {
        return mThemeConfig;
    }
}
