/*
 * Holds the outcome of one order query. The two order IDs are fixed at construction, and a success
 * flag, description, transaction time and status code are filled in through setters before the
 * object is handed to a callback.
 */
package com.peldadex.sdk.utils.extra;

public class ReceiptsResult {

    //是否成功
    private boolean isSuc;

    //订单ID
    private final String orderId;

    //透传订单
    private final String gameOrderId;

    //延伸数据
    private String extraData;

    //描述
    private String desc;

    //交易时间
    private long transTime;

    /**
     * The raw server state; PurchaseHelper maps only 2 and 3 to success and keeps any other value
     * here unchanged.
     */
    private int code;

    public ReceiptsResult(String orderId, String gameOrderId) {
        this.orderId = orderId;
        this.gameOrderId = gameOrderId;
    }

    public void setSuc(boolean suc) {
        isSuc = suc;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * PurchaseHelper sets this from the server's completeTime, which is 0 when that key is absent.
     */
    public void setTransTime(long transTime) {
        this.transTime = transTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuc() {
        return isSuc;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getDesc() {
        return desc;
    }

    public long getTransTime() {
        return transTime;
    }

    public int getCode() {
        return code;
    }

    /**
     * Used in PurchaseHelper's log lines; a null string field shows as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ReceiptsResult{" +
                "isSuc=" + isSuc +
                ", orderId='" + orderId + '\'' +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", extraData='" + extraData + '\'' +
                ", desc='" + desc + '\'' +
                ", transTime=" + transTime +
                ", code=" + code +
                '}';
    }
}
