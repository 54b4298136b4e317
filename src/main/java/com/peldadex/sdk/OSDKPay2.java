/*
 * Extends the payment wrapper with ownedPurchases, which only writes a log line, and answers
 * capability checks from a list that also names ownedPurchases.
 */
package com.peldadex.sdk;

import android.util.Log;

import com.peldadex.sdk.protocol.IPay2;
import com.peldadex.sdk.utils.Arrays;

public class OSDKPay2 extends OSDKPay implements IPay2 {

    private String[] supportedMethods2 = {
            "pay",
            "payCustom",
            "ownedPurchases"
    };

    @Override
    public void ownedPurchases() {
        Log.i("PeldaDexSDK", "OSDKPay2 ownedPurchases:");
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Consults only supportedMethods2, so the parent's list plays no part here.
        return Arrays.contain(supportedMethods2, method);
    }
}
