/*
 * Callback contract: implementers receive a Context when a click occurs.
 */
package com.cmic.sso.sdk.login.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
