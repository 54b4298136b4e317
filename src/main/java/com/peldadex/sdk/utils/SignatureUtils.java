/*
 * Reads this app's own signing certificates from the package manager, hashes the first one with
 * MD5 and returns the digest as 32 lowercase hex characters, falling back to an empty string when
 * there is none or any step throws.
 */
package com.peldadex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

public class SignatureUtils {

    /**
     * Lowercase hex MD5 of the app's first signing certificate (sent as "apkSign"); "" when the
     * package has no signature or it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureMD5(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed, so an app signed with several certificates
            // yields the digest of whichever one the platform lists first.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255 so it prints as
                // "ff", and %02x pads small values, e.g. 10 becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.d("PeldaDexSDK", "read signature failed: " + e);
            return "";
        }
    }
}
