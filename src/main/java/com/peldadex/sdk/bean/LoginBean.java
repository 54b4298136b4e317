/*
 * Holds a login event: an integer result, method and type, plus a textual fail reason. The private
 * constructor sets the LOGIN event name and then pushes each builder value through the matching
 * setter. The entity's values are therefore whatever the builder held when build was called.
 * BeanFactory's createLogin overloads create it, each setting a different subset of fields.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.EventType;

class LoginBean extends BaseEntity {

    @ParamsName("login_result")
    private int loginResult;

    /**
     * The constructor always overwrites this empty-string initializer, so the builder's value
     * decides the field.
     */
    @ParamsName("login_fail_reason")
    private String loginFailReason = "";

    @ParamsName("login_method")
    private int loginMethod;

    @ParamsName("login_type")
    private int loginType;

    private LoginBean(Builder builder) {
        setEvent(EventType.LOGIN.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setLoginResult(builder.loginResult);
        setLoginFailReason(builder.loginFailReason);
        setLoginMethod(builder.loginMethod);
        setLoginType(builder.loginType);
    }

    public int getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }

    public String getLoginFailReason() {
        return loginFailReason;
    }

    public void setLoginFailReason(String loginFailReason) {
        this.loginFailReason = loginFailReason;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * The result, method and type all default to AConstants.DEFAULT_VALUE, so an unset field of
     * any of the three reads as that same constant. The fail reason defaults to empty text and
     * refTip to null.
     */
    final static class Builder {

        private String tip = "";
        private String refTip;
        private int loginResult = AConstants.DEFAULT_VALUE;
        private String loginFailReason = "";
        private int loginMethod = AConstants.DEFAULT_VALUE;
        private int loginType = AConstants.DEFAULT_VALUE;

        public Builder() {
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setRefTip(String refTip) {
            this.refTip = refTip;
            return this;
        }

        public Builder setLoginResult(int loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public Builder setLoginFailReason(String loginFailReason) {
            this.loginFailReason = loginFailReason;
            return this;
        }

        public Builder setLoginMethod(int loginMethod) {
            this.loginMethod = loginMethod;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        /**
         * Each call builds a new entity. Because the values are ints and strings copied at build
         * time, later setter calls on a reused builder leave entities already built unchanged.
         */
        public LoginBean build() {
            return new LoginBean(this);
        }
    }
}
