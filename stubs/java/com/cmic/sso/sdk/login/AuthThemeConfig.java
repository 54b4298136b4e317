// Stand-in for the China Mobile (CMIC) one-tap login SDK: the look of its auth and clause pages.
// The stand-in has only the defaults: no custom clause title layout, system bars left alone.
package com.cmic.sso.sdk.login;

public class AuthThemeConfig {

    /**
     * -1: no custom title layout on the clause page, the built-in title bar is used.
     */
    public int getClauseLayoutResID() {
        return -1;
    }

    /**
     * 0: the status and navigation bars keep the window's own colours.
     */
    public int getStatusBarColor() {
        return 0;
    }

    public boolean isLightColor() {
        return false;
    }
}
