package com.landavan.km.user.bean;

/**
 * One points exchange in the point records list.
 */
public class ShopVisit {

	/** CreateTime, "yyyy-MM-dd HH:mm:ss" */
	private String name;
	/** points exchanged */
	private long createdAt;
	/** points left after it */
	private long updatedAt;
	/** shop name */
	private String note;
	/** GoodsName */
	private String goodsName;

	public ShopVisit(String createTime, long point, long leftPoint, String shopName, String goodsName) {
		this.name = createTime;
		this.createdAt = point;
		this.updatedAt = leftPoint;
		this.note = shopName;
		this.goodsName = goodsName;
	}

	public String getName() {
		return name;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public String getNote() {
		return note;
	}
}
