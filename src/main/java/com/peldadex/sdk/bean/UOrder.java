/*
 * Carries order data for SDK callers: an order string, extension, data center, channel SDK
 * extension and an integer state. Each constructor fills only its own arguments and leaves the
 * rest null or zero. Every field can be changed afterward through its setter.
 */
package com.peldadex.sdk.bean;

/**
 * SDK上层客户端使用的订单信息
 */
public class UOrder {
	private String order;
	private String extension;
	private String dataCenter;
	private String channelSDKExtension;
	private int state;

	/**
	 * Only this constructor sets the state; the string-based ones leave it at 0, and none of them
	 * sets dataCenter.
	 */
	public UOrder(int state) {
		this.state = state;
	}

	public UOrder(String order, String extension) {
		this.order = order;
		this.extension = extension;
	}
	
	public UOrder(String order, String extension, String channelSDKExtension) {
		this.order = order;
		this.extension = extension;
		this.channelSDKExtension = channelSDKExtension;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public String getChannelSDKExtension() {
		return channelSDKExtension;
	}

	public void setChannelSDKExtension(String channelSDKExtension) {
		this.channelSDKExtension = channelSDKExtension;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
