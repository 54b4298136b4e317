/*
 * Holds one analytics entry of the view kind and can only be built through the nested Builder,
 * because the constructor is private. The constructor fixes the event name to EventType.VIEW and
 * copies tip, refTip and type from the Builder.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.EventType;

class ViewBean extends BaseEntity {

    /**
     * 大类型
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private ViewBean(Builder builder) {
        super();
        setEvent(EventType.VIEW.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setType(builder.type);
    }

    /**
     * Unset values default to an empty tip and refTip, and to AConstants.DEFAULT_VALUE for type.
     */
    static final class Builder {

        private String tip = "";

        private String refTip = "";

        private int type = AConstants.DEFAULT_VALUE;

        public Builder() {
        }

        public Builder setTip(String val) {
            this.tip = val;
            return this;
        }

        public Builder setRefTip(String val) {
            this.refTip = val;
            return this;
        }

        public Builder setType(int val) {
            this.type = val;
            return this;
        }

        public ViewBean build() {
            return new ViewBean(this);
        }
    }

}
