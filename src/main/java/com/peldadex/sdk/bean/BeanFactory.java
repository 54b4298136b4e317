/*
 * Turns positional arguments into event entities. Each static method creates the matching
 * package-private builder, sets only the fields it receives, calls build and returns the result as
 * BaseEntity. Fields that an overload omits keep the builder's defaults: empty strings for text
 * and AConstants.DEFAULT_VALUE for most ints. No method sets refTip, so it stays null for login,
 * pay and expose entities and empty for click and crash entities. The overloads differ in which
 * fields they cover and in whether a reason or method arrives as an int or a String.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.analytics.AConstants;

public class BeanFactory {

    /**
     * An int fail reason is turned into text by string concatenation, so 3 becomes "3" and -1
     * becomes "-1". The String overloads pass the value through unchanged.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason, int loginMethod, int loginType) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason("" + loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginType)
                .build();
    }

    /**
     * Without a loginType argument, the entity's login type stays at AConstants.DEFAULT_VALUE.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason, int loginMethod) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason("" + loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason, int loginMethod, int loginType) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginType)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason, int loginMethod) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .build();
    }

    /**
     * Only the result and fail reason are set here; the method and type keep their defaults.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason("" + loginFailReason)
                .setLoginResult(loginResult)
                .build();
    }


    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .build();
    }

    /**
     * Produces a login event carrying just the tip, with every other field at its builder default.
     */
    public static BaseEntity createLogin(String tip) {
        return new LoginBean.Builder()
                .setTip(tip)
                .build();
    }

    /**
     * With two arguments the int is the login method, not the result. In the three-argument forms,
     * by contrast, the second argument is the result.
     */
    public static BaseEntity createLogin(String tip, int loginMethod) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginMethod(loginMethod)
                .build();
    }

    public static BaseEntity createOrder(String tip, int payResult, int payFailReason, String payOrderId, int payMethod) {
        return new PayBean.Builder()
                .setTip(tip)
                .setPayResult(payResult)
                .setPayFailReason(payFailReason)
                .setpayOrderId(payOrderId)
                .setPayMethod(payMethod)
                .build();
    }

    public static BaseEntity createOrder(String tip, int payResult, int payFailReason, String payOrderId) {
        return new PayBean.Builder()
                .setTip(tip)
                .setPayResult(payResult)
                .setPayFailReason(payFailReason)
                .setpayOrderId(payOrderId)
                .build();
    }

    /**
     * Delegates with AConstants.DEFAULT_VALUE as the fail reason, which matches the builder's own
     * default. The payment method is not set.
     */
    public static BaseEntity createOrder(String tip, int payResult, String payOrderId) {
        return createOrder(tip, payResult, AConstants.DEFAULT_VALUE, payOrderId);
    }

    public static BaseEntity createOrder(String tip) {
        return new PayBean.Builder()
                .setTip(tip)
                .build();
    }

    /**
     * Here the single int is the payment method; the result and fail reason keep their defaults.
     */
    public static BaseEntity createOrder(String tip, int payMethod) {
        return new PayBean.Builder()
                .setTip(tip)
                .setPayMethod(payMethod)
                .build();
    }

    /**
     * The int becomes the view type, while the one-argument form below does not set it.
     */
    public static BaseEntity createView(String tip, int type) {
        return new ViewBean.Builder()
                .setTip(tip)
                .setType(type)
                .build();
    }

    public static BaseEntity createView(String tip) {
        return new ViewBean.Builder()
                .setTip(tip)
                .build();
    }

    /**
     * Same split as createView: this form sets the expose type, and the one-argument form leaves
     * it at AConstants.DEFAULT_VALUE.
     */
    public static BaseEntity createExpose(String tip, int type) {
        return new ExposeBean.Builder()
                .setTip(tip)
                .setType(type)
                .build();
    }

    public static BaseEntity createExpose(String tip) {
        return new ExposeBean.Builder()
                .setTip(tip)
                .build();
    }

    public static BaseEntity createClick(String tip, String method) {
        return new ClickBean.Builder()
                .setTip(tip)
                .setMethod(method)
                .build();
    }

    /**
     * The int method is converted to text by concatenation, so 2 is stored as "2", the same value
     * the String overload would store for "2".
     */
    public static BaseEntity createClick(String tip, int method) {
        return new ClickBean.Builder()
                .setTip(tip)
                .setMethod("" + method)
                .build();
    }

    public static BaseEntity createClick(String tip) {
        return new ClickBean.Builder()
                .setTip(tip)
                .build();
    }

    public static BaseEntity createCrash(String tip, int crashType) {
        return new CrashBean.Builder()
                .setTip(tip)
                .setCrashType(crashType)
                .build();
    }

    /**
     * Without crashType, the crash entity keeps AConstants.DEFAULT_VALUE as its type.
     */
    public static BaseEntity createCrash(String tip) {
        return new CrashBean.Builder()
                .setTip(tip)
                .build();
    }

    /**
     * All five values go straight to the builder, so a null argument replaces the builder's
     * default for that field with null.
     */
    public static BaseEntity createBehavior(String tip, String gameVer, String gameUserId, String serverId, String actionValue) {

        return new BehaviorBean.Builder()
                .setTip(tip)
                .setGameVer(gameVer)
                .setGameUserId(gameUserId)
                .setServerId(serverId)
                .setActionValue(actionValue)
                .build();
    }

    /**
     * Each argument overwrites the matching empty-string default in AdBean.Builder.
     */
    public static BaseEntity createAdBean(String tip, String trackId, String fcAppId, String fcSdkVer, String adValue) {
        return new AdBean.Builder()
                .setTip(tip)
                .setTrackId(trackId)
                .setFcAppId(fcAppId)
                .setFcSdkVer(fcSdkVer)
                .setAdValue(adValue)
                .build();
    }


}
