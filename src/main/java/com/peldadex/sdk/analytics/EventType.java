/*
 * Event kinds with the wire name sent as the event field. value accepts either the constant name
 * or the wire name, case-sensitively, and returns null for anything else. For example "order" and
 * "PAY" both give PAY, while "pay" gives null. BEHAVIOR's name matches AConstants.T_GAME_BEHAVIOR,
 * which getAc tests for.
 */
package com.peldadex.sdk.analytics;

import android.text.TextUtils;

public enum EventType {
    LOGIN("login"),
    PAY("order"),
    VIEW("view"),
    EXPOSE("expose"),
    CLICK("click"),
    CRASH("collapse"),
    BEHAVIOR("game_behavior"),
    ADREPORT("ad_report");

    private String name;

    private EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static EventType value(String event) {
        if(TextUtils.equals(event,LOGIN.toString()) || TextUtils.equals(event,LOGIN.getName())) {
            return LOGIN;
        }

        if(TextUtils.equals(event,PAY.toString()) || TextUtils.equals(event,PAY.getName())) {
            return PAY;
        }

        if(TextUtils.equals(event,VIEW.toString()) || TextUtils.equals(event,VIEW.getName())) {
            return VIEW;
        }

        if(TextUtils.equals(event,EXPOSE.toString()) || TextUtils.equals(event,EXPOSE.getName())) {
            return EXPOSE;
        }

        if(TextUtils.equals(event,CLICK.toString()) || TextUtils.equals(event,CLICK.getName())) {
            return CLICK;
        }

        if(TextUtils.equals(event,CRASH.toString()) || TextUtils.equals(event,CRASH.getName())) {
            return CRASH;
        }

        if(TextUtils.equals(event,BEHAVIOR.toString()) || TextUtils.equals(event,BEHAVIOR.getName())) {
            return BEHAVIOR;
        }

        if(TextUtils.equals(event,ADREPORT.toString()) || TextUtils.equals(event,ADREPORT.getName())) {
            return ADREPORT;
        }

        return null;
    }
}
