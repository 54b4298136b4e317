/*
 * Passes a payment's parameters to an event method on a manager class found by reflection, so this
 * code builds without that class being present.
 */
package com.peldadex.sdk.utils.adjust;

import com.peldadex.sdk.PayParams;

import java.lang.reflect.Method;

public class AdUtils {

    public static void event(PayParams payParams) {

        final Class<?>[] argsClass = new Class[]{
                PayParams.class
        };

        final Object[] args = new Object[]{
                payParams
        };

        try {
            // Adjust
            Class<?> clazz = Class.forName("com.peldadex.sdk.adjust.AdJustManager");
            // getInstance is static, so the receiver passed to invoke is ignored; any reflective
            // failure falls to the catch and is only printed.
            Object adjustManager = clazz.getMethod("getInstance").invoke(clazz);
            Method eventMethod = clazz.getMethod("event", argsClass);
            eventMethod.setAccessible(true);
            eventMethod.invoke(clazz.cast(adjustManager), args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
