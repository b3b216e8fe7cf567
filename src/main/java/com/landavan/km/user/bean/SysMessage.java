package com.landavan.km.user.bean;

/**
 * One system message of a shop.
 */
public class SysMessage {

	private int id;
	private String shopId;
	/** message text */
	private String body;
	/** is_read */
	private int isRead;
	/** shop name */
	private String shopName;
	/** send time, "yyyy-MM-dd HH:mm:ss" */
	private String sendTime;

	public SysMessage(int id, String shopId, String body, int isRead, String shopName, String sendTime) {
		this.id = id;
		this.shopId = shopId;
		this.body = body;
		this.isRead = isRead;
		this.shopName = shopName;
		this.sendTime = sendTime;
	}

	public String getBody() {
		return body;
	}

	public String getShopName() {
		return shopName;
	}

	public String getSendTime() {
		return sendTime;
	}
}
