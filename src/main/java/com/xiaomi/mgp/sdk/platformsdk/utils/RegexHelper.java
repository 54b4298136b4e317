/*
 * Checks account and password input against two whole-string patterns.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import java.util.regex.Pattern;

/**
 * 注册/修改密码时的输入格式检查
 */
public class RegexHelper {

    // 账号: 6-20位字母或数字
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    // 密码: 6-20位字母, 数字或符号, 不含空格
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    /**
     * @param type 0 账号, 1 密码
     */
    public static boolean validateInput(String input, int type) {
        // A null input always fails the check.
        if (input == null) {
            return false;
        }
        // Any type other than 0 is checked as a password. For example "abc12" fails both checks
        // because it is only 5 characters long, and "user_01" fails the account check because of
        // the underscore.
        if (type == 0) {
            return ACCOUNT.matcher(input).matches();
        }
        return PASSWORD.matcher(input).matches();
    }
}
