/*
 * Reads the device's Build.BRAND, matches it case-insensitively against two brand names to pick an
 * enum value, then turns that enum into a numeric id.
 */
package com.cmic.sso.sdk.login.device;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class DeviceBrand {

    /**
     * A Samsung device gives 1 and a Huawei device gives 0.
     */
    static int getBrandId() {
        return toBrandId(detectBrand());
    }

    // Numeric id of the brand; -1 when the brand is not recognised
    private static int toBrandId(Brand brand) {
        switch (brand) {
            case HUAWEI:
                return 0;
            case SAMSUNG:
                return 1;
            default:
                return -1;
        }
    }

    private static Brand detectBrand() {
        final String deviceBrand = Build.BRAND;

        // Only an exact whole-string match ignoring case counts, so "SAMSUNG" matches but
        // "samsung-x" falls through to UNKNOWN.
        if (deviceBrand.equalsIgnoreCase("samsung")) {
            return Brand.SAMSUNG;
        } else if (deviceBrand.equalsIgnoreCase("Huawei")) {
            return Brand.HUAWEI;
        } else {
            return Brand.UNKNOWN;
        }
    }


    public enum Brand {
        UNKNOWN,
        SAMSUNG,
        HUAWEI
    }
}
