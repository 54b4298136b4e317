/*
 * Holds the texts and request code for one apply dialog as an immutable Serializable value, filled
 * through its nested Builder and read by ApplyDialog.Builder.setDirectorData.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import java.io.Serializable;

public class ApplyBean implements Serializable {
    private final int requestCode;
    private final String title, content, extra, acceptedBtn, deniedBtn;

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getAcceptedBtn() {
        return acceptedBtn;
    }

    public String getDeniedBtn() {
        return deniedBtn;
    }


    /**
     * Copies each builder field at construction, so later setter calls on the same builder do not
     * change this instance.
     */
    public ApplyBean(Builder builder) {
        this.requestCode = builder.code;
        this.title = builder.title;
        this.content = builder.content;
        this.extra = builder.extra;
        this.acceptedBtn = builder.acceptedBtn;
        this.deniedBtn = builder.deniedBtn;
    }

    /**
     * Only the request code is required; any text that is not set stays null.
     */
    public static class Builder {
        private final int code;
        private String title;
        private String content;
        private String extra;
        private String acceptedBtn;
        private String deniedBtn;

        public Builder(int code) {
            this.code = code;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setAcceptedBtn(String acceptedBtn) {
            this.acceptedBtn = acceptedBtn;
            return this;
        }

        public Builder setDeniedBtn(String deniedBtn) {
            this.deniedBtn = deniedBtn;
            return this;
        }

        /**
         * Each call returns a new ApplyBean, so one builder can produce several beans with shared
         * settings.
         */
        public ApplyBean build(){
            return new ApplyBean(this);
        }

    }


}
