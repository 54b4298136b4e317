package com.peldadex.sdk.device;

import android.content.Context;

/**
 * OAID (the MSA advertising identifier) comes from a device-vendor provider. None is bundled with
 * this app, so the OAID is always "".
 */
public class IdentifierManager {

    /**
     * The context is never read, so even a null context gives "".
     */
    public static String getOAID(Context context) {
        return "";
    }
}
