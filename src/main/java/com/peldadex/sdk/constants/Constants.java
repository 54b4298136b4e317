/*
 * Holds shared integer constants; at present these are only the two privacy dialog mode codes, 0
 * and 1.
 */
package com.peldadex.sdk.constants;

public class Constants {
    // 隐私类型 0默认弹出一次 1多次弹窗
    public static final int PRIVACY_TYPE_DEFAULT = 0;
    public static final int PRIVACY_TYPE_MULTIPLE = 1;
}
