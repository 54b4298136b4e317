/*
 * Holds a behavior event with the game version, game user id, server id and action value as
 * strings. The private constructor stamps the BEHAVIOR event name, copies the tip and then routes
 * each builder value through its setter. Instances come only from the nested Builder, which
 * BeanFactory.createBehavior uses.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

class BehaviorBean extends BaseEntity {

    /**
     * Three keys are lower-case words without separators, while actionValue is declared under
     * action_value.
     */
    @ParamsName("gamever")
    private String gameVer;
    @ParamsName("gameuserid")
    private String gameUserId;
    @ParamsName("serverid")
    private String serverId;
    @ParamsName("action_value")
    private String actionValue;

    private BehaviorBean(Builder builder) {
        setEvent(EventType.BEHAVIOR.getName());
        setTip(builder.tip);
        setGameVer(builder.gameVer);
        setGameUserId(builder.gameUserId);
        setServerId(builder.serverId);
        setActionValue(builder.actionValue);
    }

    public String getGameVer() {
        return gameVer;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    /**
     * Unlike the tip default in the other builders here, tip starts as null, and so does
     * actionValue. An entity built without setting them therefore carries null in both. The other
     * three fields default to empty strings.
     */
    final static class Builder {

        private String tip;

        private String gameVer = "";
        private String gameUserId = "";
        private String serverId = "";
        private String actionValue;

        public Builder setGameVer(String gameVer) {
            this.gameVer = gameVer;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setActionValue(String actionValue) {
            this.actionValue = actionValue;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public BehaviorBean build(){
            return new BehaviorBean(this);
        }
    }


}
