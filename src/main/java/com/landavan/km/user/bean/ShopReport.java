package com.landavan.km.user.bean;

/**
 * One transaction row of the records lists (one shop's or all shops').
 */
public class ShopReport {

	/** shop name */
	private String shopName;
	/** time, "yyyy-MM-dd HH:mm:ss" */
	private String time;
	/** amount */
	private double amount;
	/** type 1-9 (purchase, top-up, transfer, ...) */
	private int type;
	/** the other party's mobile */
	private String mobile;
	/** balance left */
	private double leftAmount;
	/** points gained or lost */
	private long point;
	/** points left */
	private long leftPoint;

	public ShopReport(String shopName, String time, double amount, int type, String mobile,
			double leftAmount, long point, long leftPoint) {
		this.shopName = shopName;
		this.time = time;
		this.amount = amount;
		this.type = type;
		this.mobile = mobile;
		this.leftAmount = leftAmount;
		this.point = point;
		this.leftPoint = leftPoint;
	}

	public String getShopName() {
		return shopName;
	}

	public String getTime() {
		return time;
	}

	public double getAmount() {
		return amount;
	}

	public int getType() {
		return type;
	}

	public double getLeftAmount() {
		return leftAmount;
	}

	public long getPoint() {
		return point;
	}

	public long getLeftPoint() {
		return leftPoint;
	}
}
