/*
 * Holds a pay event with an integer result, fail reason and method, plus a textual order id. The
 * private constructor sets the PAY event name and routes each builder value through its setter.
 * BeanFactory's createOrder overloads build it, each setting a different subset of these fields.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.EventType;

class PayBean extends BaseEntity {

    @ParamsName("pay_result")
    private int payResult;

    /**
     * Unlike the login fail reason, this one is an int, so BeanFactory passes it through without
     * conversion.
     */
    @ParamsName("pay_fail_reason")
    private int payFailReason;

    /**
     * The constructor always calls setPayOrderId, so this empty-string initializer is replaced by
     * whatever the builder holds.
     */
    @ParamsName("order_id")
    private String payOrderId = "";

    @ParamsName("pay_method")
    private int payMethod;

    private PayBean(Builder builder) {
        setEvent(EventType.PAY.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setPayResult(builder.payResult);
        setPayFailReason(builder.payFailReason);
        setPayOrderId(builder.payOrderId);
        setPayMethod(builder.payMethod);
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public int getPayFailReason() {
        return payFailReason;
    }

    public void setPayFailReason(int payFailReason) {
        this.payFailReason = payFailReason;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * The ints default to AConstants.DEFAULT_VALUE, the order id to empty text and refTip to null.
     * A createOrder(tip) call therefore yields an entity whose only caller-supplied value is the
     * tip.
     */
    final static class Builder {

        private String tip = "";

        private String refTip;
        private int payResult = AConstants.DEFAULT_VALUE;
        private int payFailReason = AConstants.DEFAULT_VALUE;
        private String payOrderId = "";
        private int payMethod = AConstants.DEFAULT_VALUE;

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

        public Builder setPayResult(int payResult) {
            this.payResult = payResult;
            return this;
        }

        public Builder setPayFailReason(int payFailReason) {
            this.payFailReason = payFailReason;
            return this;
        }

        /**
         * Callers must use this lower-case setpayOrderId name on the builder, while the entity's
         * own setter is setPayOrderId.
         */
        public Builder setpayOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
            return this;
        }

        public Builder setPayMethod(int payMethod) {
            this.payMethod = payMethod;
            return this;
        }

        public PayBean build() {
            return new PayBean(this);
        }
    }


}
