/*
 * Holds the string values that pick which screen a host activity shows, grouped by the activity
 * that reads them. A sender puts one of these values into the intent under CLASS_KEY.
 */
package com.xiaomi.mgp.sdk.utils;

/**
 * 宿主Activity根据 CLASS_KEY 对应的值选择要显示的界面
 */
public class ViewsClassKey {

    // Intent extra 名称, 值为下面的某个界面key (String)
    public static final String CLASS_KEY = "CLASS_KEY";

    // UserActivity
    public static final String KEY_USER_LOGIN_VIEW = "KEY_USER_LOGIN_VIEW";
    public static final String KEY_USER_ACQUIRE_VIEW = "KEY_USER_ACQUIRE_VIEW";

    // PurchaseActivity
    public static final String KEY_PURCHASE_PAY_VIEW = "KEY_PURCHASE_PAY_VIEW";

    // ProtectionActivity
    public static final String KEY_USER_VISITOR_VIEW = "KEY_USER_VISITOR_VIEW";
    public static final String KEY_PROTECTION_VISITOR = "KEY_PROTECTION_VISITOR";
    public static final String KEY_PTOTECTION_COMMON = "KEY_PTOTECTION_COMMON";
}
