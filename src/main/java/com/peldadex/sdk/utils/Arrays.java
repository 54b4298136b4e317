package com.peldadex.sdk.utils;

public class Arrays {

    /**
     * True when the array holds an element equal to the value; a null array holds nothing.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            // A null element matches only a null value, so a null value is found only when the
            // array holds null.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
