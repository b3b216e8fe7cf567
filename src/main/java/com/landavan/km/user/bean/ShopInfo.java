package com.landavan.km.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop or member card as the lists and shop screens show it; each field's comment says what the
 * server's value is.
 */
public class ShopInfo implements Parcelable {

	/** shop id */
	private String id;
	/** shop name */
	private String name;
	/** road address */
	private String address;
	/** sub address */
	private String subAddress;
	/** promotion text */
	private String promotion;
	/** balance (cz) */
	private double amount;
	/** gift balance (zs) */
	private double giftAmount;
	/** logo address */
	private String logo;
	/** is_chain: 1 for a chain shop */
	private int chainType;
	/** user_id of the shop */
	private String userId;
	/** telephone */
	private String phone;
	/** SupportRefund */
	private int supportRefund;
	/** IsChat */
	private int isChat;
	/** IsFreeze: 1 for a frozen card */
	private int isFreeze;
	/** first letter group of the name */
	private String firstLetter;
	/** distance in metres */
	private double distance;
	/** Referrer's phone */
	private String referrer;
	/** IsReward */
	private int isReward;
	/** IsRecommendReward */
	private int isRecommendReward;
	/** Point */
	private long point;

	public ShopInfo(String id, String shopName, String roadAddress, String subAddress, String promotion,
			double cz, double zs, String logo, int isChain, String userId, String tel, int supportRefund,
			int isChat, int isFreeze, String firstLetter, double distance, String referrer, int isReward,
			int isRecommendReward, long point) {
		this.id = id;
		this.name = shopName;
		this.address = roadAddress;
		this.subAddress = subAddress;
		this.promotion = promotion;
		this.amount = cz;
		this.giftAmount = zs;
		this.logo = logo;
		this.chainType = isChain;
		this.userId = userId;
		this.phone = tel;
		this.supportRefund = supportRefund;
		this.isChat = isChat;
		this.isFreeze = isFreeze;
		this.firstLetter = firstLetter;
		this.distance = distance;
		this.referrer = referrer;
		this.isReward = isReward;
		this.isRecommendReward = isRecommendReward;
		this.point = point;
	}

	/**
	 * A branch of a shop (other branches list): id, user_id, name, address, telephone and position;
	 * the position goes to the two balance fields, which a branch does not use.
	 */
	public ShopInfo(String id, String userId, String shopName, String address, String tel,
			double latitude, double longitude) {
		this.id = id;
		this.userId = userId;
		this.name = shopName;
		this.address = address;
		this.phone = tel;
		this.amount = latitude;
		this.giftAmount = longitude;
	}

	private ShopInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		address = in.readString();
		subAddress = in.readString();
		promotion = in.readString();
		amount = in.readDouble();
		giftAmount = in.readDouble();
		logo = in.readString();
		chainType = in.readInt();
		userId = in.readString();
		phone = in.readString();
		supportRefund = in.readInt();
		isChat = in.readInt();
		isFreeze = in.readInt();
		firstLetter = in.readString();
		distance = in.readDouble();
		referrer = in.readString();
		isReward = in.readInt();
		isRecommendReward = in.readInt();
		point = in.readLong();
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
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(subAddress);
		dest.writeString(promotion);
		dest.writeDouble(amount);
		dest.writeDouble(giftAmount);
		dest.writeString(logo);
		dest.writeInt(chainType);
		dest.writeString(userId);
		dest.writeString(phone);
		dest.writeInt(supportRefund);
		dest.writeInt(isChat);
		dest.writeInt(isFreeze);
		dest.writeString(firstLetter);
		dest.writeDouble(distance);
		dest.writeString(referrer);
		dest.writeInt(isReward);
		dest.writeInt(isRecommendReward);
		dest.writeLong(point);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getSubAddress() {
		return subAddress;
	}

	public String getPromotion() {
		return promotion;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getGiftAmount() {
		return giftAmount;
	}

	public String getLogo() {
		return logo;
	}

	public int getChainType() {
		return chainType;
	}

	public String getPhone() {
		return phone;
	}

	public int getSupportRefund() {
		return supportRefund;
	}

	public int getIsFreeze() {
		return isFreeze;
	}

	public double getDistance() {
		return distance;
	}

	public String getReferrer() {
		return referrer;
	}

	public int getIsReward() {
		return isReward;
	}

	public int getIsRecommendReward() {
		return isRecommendReward;
	}

	public long getPoint() {
		return point;
	}

	public void setPoint(long point) {
		this.point = point;
	}
}
