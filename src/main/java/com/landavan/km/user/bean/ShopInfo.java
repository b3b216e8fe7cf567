package com.landavan.km.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop or member card as the lists and shop screens show it. The getters keep the names the
 * screens call; each field's comment says what the server's value is.
 */
public class ShopInfo implements Parcelable {

	/** shop id */
	private String name;
	/** shop name */
	private String shopId;
	/** road address */
	private String shopType;
	/** sub address */
	private String roadAddr;
	/** promotion text */
	private String subAddr;
	/** balance (cz) */
	private double latitude;
	/** gift balance (zs) */
	private double longitude;
	/** logo address */
	private String logo;
	/** is_chain: 1 for a chain shop */
	private int status;
	/** user_id of the shop */
	private String userId;
	/** telephone */
	private String hours;
	/** SupportRefund */
	private int visitCount;
	/** IsChat */
	private int isChat;
	/** IsFreeze: 1 for a frozen card */
	private int openCount;
	/** first letter group of the name */
	private String firstLetter;
	/** distance in metres */
	private double amount;
	/** Referrer's phone */
	private String coupon;
	/** IsReward */
	private int reviewCount;
	/** IsRecommendReward */
	private int rating;
	/** Point */
	private long timestamp;

	public ShopInfo(String id, String shopName, String roadAddress, String subAddress, String promotion,
			double cz, double zs, String logo, int isChain, String userId, String tel, int supportRefund,
			int isChat, int isFreeze, String firstLetter, double distance, String referrer, int isReward,
			int isRecommendReward, long point) {
		this.name = id;
		this.shopId = shopName;
		this.shopType = roadAddress;
		this.roadAddr = subAddress;
		this.subAddr = promotion;
		this.latitude = cz;
		this.longitude = zs;
		this.logo = logo;
		this.status = isChain;
		this.userId = userId;
		this.hours = tel;
		this.visitCount = supportRefund;
		this.isChat = isChat;
		this.openCount = isFreeze;
		this.firstLetter = firstLetter;
		this.amount = distance;
		this.coupon = referrer;
		this.reviewCount = isReward;
		this.rating = isRecommendReward;
		this.timestamp = point;
	}

	/**
	 * A branch of a shop (other branches list): id, user_id, name, address, telephone and position,
	 * in the same fields as above.
	 */
	public ShopInfo(String id, String userId, String shopName, String address, String tel,
			double latitude, double longitude) {
		this.name = id;
		this.userId = userId;
		this.shopId = shopName;
		this.shopType = address;
		this.hours = tel;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private ShopInfo(Parcel in) {
		name = in.readString();
		shopId = in.readString();
		shopType = in.readString();
		roadAddr = in.readString();
		subAddr = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		logo = in.readString();
		status = in.readInt();
		userId = in.readString();
		hours = in.readString();
		visitCount = in.readInt();
		isChat = in.readInt();
		openCount = in.readInt();
		firstLetter = in.readString();
		amount = in.readDouble();
		coupon = in.readString();
		reviewCount = in.readInt();
		rating = in.readInt();
		timestamp = in.readLong();
	}

	public static final Parcelable.Creator<ShopInfo> CREATOR = new Parcelable.Creator<ShopInfo>() {
		@Override
		public ShopInfo createFromParcel(Parcel in) {
			return new ShopInfo(in);
		}

		@Override
		public ShopInfo[] newArray(int size) {
			return new ShopInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(shopId);
		dest.writeString(shopType);
		dest.writeString(roadAddr);
		dest.writeString(subAddr);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(logo);
		dest.writeInt(status);
		dest.writeString(userId);
		dest.writeString(hours);
		dest.writeInt(visitCount);
		dest.writeInt(isChat);
		dest.writeInt(openCount);
		dest.writeString(firstLetter);
		dest.writeDouble(amount);
		dest.writeString(coupon);
		dest.writeInt(reviewCount);
		dest.writeInt(rating);
		dest.writeLong(timestamp);
	}

	public String getName() {
		return name;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopType() {
		return shopType;
	}

	public String getRoadAddr() {
		return roadAddr;
	}

	public String getSubAddr() {
		return subAddr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLogo() {
		return logo;
	}

	public int getStatus() {
		return status;
	}

	public String getHours() {
		return hours;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public int getOpenCount() {
		return openCount;
	}

	public double getAmount() {
		return amount;
	}

	public String getCoupon() {
		return coupon;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public int getRating() {
		return rating;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
