/*
 * Holds one order's data and lets it cross Android component boundaries as a Parcelable. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so any added
 * field must go into both at the same position. stateCode is neither written nor read, so an order
 * rebuilt from a parcel has stateCode 0, while channelId is carried over and replaces its default.
 * Equality and hashing use only orderId.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class MiGameOrder implements Parcelable {
    /**
     * CREATOR is the static field Android looks up to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<MiGameOrder> CREATOR = new Creator<MiGameOrder>() {
        @Override
        public MiGameOrder createFromParcel(Parcel in) {
            return new MiGameOrder(in);
        }

        @Override
        public MiGameOrder[] newArray(int size) {
            return new MiGameOrder[size];
        }
    };
    private String orderId;
    private long createtime;
    private String productId;
    private String productName;
    private String productDesc;
    private String quantity;
    private String money;
    private String extraInfo;
    private String cpOrderId;
    private String cpTransparent;
    /**
     * JSON text read by each pay channel: AliPay reads its "body" key, and WechatPay reads appid,
     * prepayid and the other request fields from it.
     */
    private String extension;
    //币种名
    private String currencyType;
    private int stateCode;
    /**
     * -1 remains only for orders built with the no-arg constructor and never given a channel.
     */
    private int channelId = -1;

    public MiGameOrder() {

    }

    protected MiGameOrder(Parcel in) {
        orderId = in.readString();
        createtime = in.readLong();
        productId = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        quantity = in.readString();
        money = in.readString();
        extraInfo = in.readString();
        cpOrderId = in.readString();
        cpTransparent = in.readString();
        extension = in.readString();
        currencyType = in.readString();
        channelId = in.readInt();
    }

    /**
     * Writes strings and numbers in a fixed order; a null string is carried by Parcel.writeString
     * and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeLong(createtime);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeString(quantity);
        dest.writeString(money);
        dest.writeString(extraInfo);
        dest.writeString(cpOrderId);
        dest.writeString(cpTransparent);
        dest.writeString(extension);
        dest.writeString(currencyType);
        dest.writeInt(channelId);
    }

    /**
     * No file descriptors are contained, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return this.money;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpTransparent() {
        return cpTransparent;
    }

    public void setCpTransparent(String cpTransparent) {
        this.cpTransparent = cpTransparent;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Two orders are equal when their orderIds match or both are null, whatever their product,
     * money or other fields; for example two orders with orderId null compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MiGameOrder that = (MiGameOrder) o;

        return orderId != null ? orderId.equals(that.orderId) : that.orderId == null;
    }

    /**
     * Agrees with equals by hashing orderId alone, with 0 for a null id, so equal orders land in
     * the same hash bucket.
     */
    @Override
    public int hashCode() {
        return orderId != null ? orderId.hashCode() : 0;
    }
}
