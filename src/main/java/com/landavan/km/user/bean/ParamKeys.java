/*
 * Holds the wire names that requests, replies, pushed messages, extras and stored preferences use.
 * Some constant names differ from their values, so code must use the constant and not the Java
 * name as a key.
 */
package com.landavan.km.user.bean;

/**
 * Names of the request and reply fields, the extras and the preference keys the screens share.
 */
public class ParamKeys {
	// token and accessToken are one preference key and one request field.
	public static final String token = "token";
	/**
	 * Since both constants hold the same text, anything stored under one is read back under the
	 * other.
	 */
	public static final String accessToken = "token";
	public static final String userId = "user_id";
	/**
	 * The Java name is phoneNum, but the value sent and looked up is "mobile".
	 */
	public static final String phoneNum = "mobile";
	public static final String captcha = "captcha";
	public static final String imUserName = "im_user_name";
	public static final String isSetPwd = "is_set_pwd";
	public static final String numkey = "numkey";
	public static final String volume = "volume";
	public static final String type = "type";
	public static final String data = "data";
	public static final String rows = "rows";
	public static final String list = "list";
	public static final String page = "page";
	/**
	 * Sent as the key "page_size", the same value that goes with page for paged lists.
	 */
	public static final String pageSize = "page_size";
	public static final String shopId = "shop_id";
	public static final String shopName = "shop_name";
	public static final String name = "name";
	public static final String work = "work";
	public static final String logo = "logo";
	public static final String amount = "amount";
	public static final String time = "time";
	public static final String latitude = "latitude";
	public static final String longitude = "longitude";
	public static final String branchName = "branch_name";
	public static final String branchRoadAddr = "branch_road_addr";
	public static final String branchSubAddr = "branch_sub_addr";
}
