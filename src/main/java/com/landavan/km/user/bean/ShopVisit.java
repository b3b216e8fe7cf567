package com.landavan.km.user.bean;

/**
 * One points exchange in the point records list.
 */
public class ShopVisit {

	/** CreateTime, "yyyy-MM-dd HH:mm:ss" */
	private String createTime;
	/** points exchanged */
	private long point;
	/** points left after it */
	private long leftPoint;
	/** shop name */
	private String shopName;
	/** GoodsName */
	private String goodsName;

	public ShopVisit(String createTime, long point, long leftPoint, String shopName, String goodsName) {
		this.createTime = createTime;
		this.point = point;
		this.leftPoint = leftPoint;
		this.shopName = shopName;
		this.goodsName = goodsName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public long getPoint() {
		return point;
	}

	public long getLeftPoint() {
		return leftPoint;
	}

	public String getShopName() {
		return shopName;
	}
}
