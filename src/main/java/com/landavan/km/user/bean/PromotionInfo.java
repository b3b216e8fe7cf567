package com.landavan.km.user.bean;

/**
 * One promotion of a shop: its name and when it expires.
 */
public class PromotionInfo {

	private String name;
	private String time;

	public PromotionInfo(String name, String expiresTime) {
		this.name = name;
		this.time = expiresTime;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}
}
