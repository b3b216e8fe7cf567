package com.landavan.km.user.bean;

/**
 * One transaction row of the records lists (one shop's or all shops').
 */
public class ShopReport {

	/** shop name */
	private String title;
	/** time, "yyyy-MM-dd HH:mm:ss" */
	private String shopName;
	/** amount */
	private double score;
	/** type 1-9 (purchase, top-up, transfer, ...) */
	private int count;
	/** the other party's mobile */
	private String mobile;
	/** balance left */
	private double remark;
	/** points gained or lost */
	private long price;
	/** points left */
	private long startTime;

	public ShopReport(String shopName, String time, double amount, int type, String mobile,
			double leftAmount, long point, long leftPoint) {
		this.title = shopName;
		this.shopName = time;
		this.score = amount;
		this.count = type;
		this.mobile = mobile;
		this.remark = leftAmount;
		this.price = point;
		this.startTime = leftPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getShopName() {
		return shopName;
	}

	public double getScore() {
		return score;
	}

	public int getCount() {
		return count;
	}

	public double getRemark() {
		return remark;
	}

	public long getPrice() {
		return price;
	}

	public long getStartTime() {
		return startTime;
	}
}
