package com.landavan.km.user.bean;

/**
 * One system message of a shop.
 */
public class SysMessage {

	private int id;
	private String shopId;
	/** message text */
	private String title;
	/** is_read */
	private int isRead;
	/** shop name */
	private String icon;
	/** send time, "yyyy-MM-dd HH:mm:ss" */
	private String body;

	public SysMessage(int id, String shopId, String body, int isRead, String shopName, String sendTime) {
		this.id = id;
		this.shopId = shopId;
		this.title = body;
		this.isRead = isRead;
		this.icon = shopName;
		this.body = sendTime;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getBody() {
		return body;
	}
}
