/*
 * Mutable bean for one purchase. The game fills in product, price, quantity, currency, role and
 * server data, and the order ids and extension values are filled in as the order proceeds. Nothing
 * is validated: every field starts null or zero, and any setter can overwrite a value at any time.
 * EventUtils.onPurchaseEvent reads the product id and name, price, currency, quantity and both
 * order ids from it when it reports a purchase.
 */
package com.peldadex.sdk;

/**
 * 支付参数，由游戏填写后传给 PeldaDexPlatform.pay；
 * orderID、extension、channelSDKExtension 在下单成功后由服务器返回的值覆盖。
 */
public class PayParams {

    // 商品id
    private String productId;
    // 商品名
    private String productName;
    // 商品描述
    private String productDesc;
    // 购买数量
    private int buyNum;
    // 单价，单位元（下单时转为分）
    private double price;
    // 货币类型
    private String currencyType;
    // 游戏币数量
    private int coinNum;
    // 服务器id
    private String serverId;
    // 服务器名
    private String serverName;
    // 角色id
    private String roleId;
    // 角色名
    private String roleName;
    // 角色等级
    private int roleLevel;
    // vip等级
    private String vip;
    // 服务器订单号
    private String orderID;
    // 透传参数
    private String extension;
    // 游戏自己的订单号
    private String gameOrderId;
    // 支付回调地址
    private String payNotifyUrl;
    // 渠道订单号
    private String channelOrderID;
    // 服务器下单时返回给渠道SDK的参数
    private String channelSDKExtension;

    /**
     * Creates an empty request; each field keeps its Java default until its setter runs.
     */
    public PayParams() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * Reported as the purchase quantity; no lower bound is enforced, so 0 or a negative value
     * passes through unchanged.
     */
    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    /**
     * Stored as a double in yuan. EventUtils turns it into whole cents through BigDecimal, so 12.5
     * is reported as 1250 and 0.009 as 0.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Passed through to purchase reports exactly as set; its format is not checked here.
     */
    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    /**
     * Kept separately from price and buyNum; neither value is derived from the other.
     */
    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Used as the server order id in purchase reports; it stays null until something sets it.
     */
    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    /**
     * Sent as the channel order number, the first argument of the purchase report; null is passed
     * on unchanged.
     */
    public String getChannelOrderID() {
        return channelOrderID;
    }

    public void setChannelOrderID(String channelOrderID) {
        this.channelOrderID = channelOrderID;
    }

    /**
     * Holds whatever string it was given; this class does not parse it.
     */
    public String getChannelSDKExtension() {
        return channelSDKExtension;
    }

    public void setChannelSDKExtension(String channelSDKExtension) {
        this.channelSDKExtension = channelSDKExtension;
    }
}
