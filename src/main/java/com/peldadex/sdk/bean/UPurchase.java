/*
 * Holds one purchase record built through the nested Builder, which copies each Builder field once
 * in the constructor. Only getters are exposed, so later changes to the Builder do not reach an
 * instance that was already created. toString renders code, orderId, payType, extra and state as a
 * JSON string.
 */
package com.peldadex.sdk.bean;

import org.json.JSONObject;

public class UPurchase {

    /**
     * Collects values until create() is called. code and orderId come in through the constructor,
     * and the rest come through chained setters that return this. state starts as ready, so a
     * Builder used without setState yields PurchaseState.ready.
     */
    public static class Builder {
        /**
         * required
         */
        private int code;
        /**
         * required
         */
        private String orderId = null;
        /**
         * optional
         */
        private String payType = null;
        /**
         * optional
         */
        private String extra = null;
        /**
         * optional
         */
        private PurchaseState state = PurchaseState.ready;

        public Builder(int code, String orderId) {
            this.code = code;
            this.orderId = orderId;
        }

        public UPurchase create() {
            return new UPurchase(this);
        }

        public Builder setPayType(String payType) {
            this.payType = payType;
            return this;
        }

        public Builder setState(PurchaseState state) {
            this.state = state;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

    }

    /**
     * Public, so an instance can also be made with new UPurchase(builder) instead of create();
     * both read the same Builder fields.
     */
    public UPurchase(Builder builder) {
        this.code = builder.code;
        this.state = builder.state;
        this.orderId = builder.orderId;
        this.payType = builder.payType;
        this.extra = builder.extra;
    }

    //	"code": "200",	#操作码(可选)
    private int code;

    //	"state": "0",	#订单状态，0准备支付 1支付中 2 支付成功(可选)
    private PurchaseState state;

    //	"orderId": "U20150421102519675334",	#订单ID(必传)
    private String orderId;

    //	"payType": "PELDADEX_WX",	#支付方式(可选)
    private String payType;

    //	"extra": "PELDADEX_WX",	#订单扩展字段，回调原样返回(可选)
    private String extra;

    public int getCode() {
        return code;
    }

    public PurchaseState getState() {
        return state;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayType() {
        return payType;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * toString writes the constant name, such as "processing", not its ordinal.
     */
    public enum PurchaseState {
        /**
         * 准备支付
         */
        ready,
        /**
         * 支付中
         */
        processing,
        /**
         * 支付成功
         */
        completed;
    }

    @Override
    public String toString() {
        // Android's JSONObject.put removes a key whose value is null, so an unset payType or extra
        // is left out of the output rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("orderId", orderId);
            json.put("payType", payType);
            json.put("extra", extra);
            // If state was set to null through setState, this call throws NullPointerException.
            // The catch below swallows it, and the string is returned without a state key.
            json.put("state", state.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
