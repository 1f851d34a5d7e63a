/*
 * Holds the server addresses, all built once, when the class loads, from one base; the system
 * property changes that base only if it is set before then.
 */
package com.welvivan.app;

/**
 * Addresses of the group's server. All of them are built on one base, which the
 * Java system property "welvivan.server" (for example http://127.0.0.1:8080) can point elsewhere.
 */
public class URL {

	/**
	 * Read once when the class loads; setting the property later has no effect on these constants.
	 */
	public static final String BASE = System.getProperty("welvivan.server", "http://www.welvivan.com");

	// cookie domain: the bare host of the API
	public static String DOMAIN = java.net.URI.create(BASE).getHost();

	/**
	 * Login, logout, group login, station info and client update endpoints.
	 */
	public static String LOGIN_DOMAIN = BASE + "/login/login";
	public static String LOGOUT_USER = BASE + "/login/logout";
	public static String GROUP_LOGIN_FOR_APP = BASE + "/api/group_login";
	public static String STATION_INFO = BASE + "/api/station_info";
	public static String CLIENT_UPDATE = BASE + "/api/client_update";

	/**
	 * Content and social endpoints of the first API.
	 */
	public static String HOME = BASE + "/api/home";
	public static String CHANNEL = BASE + "/api/channel";
	public static String LIVE = BASE + "/api/live";
	public static String FRIEND = BASE + "/api/friend";
	public static String VIEW_COUNT = BASE + "/api/view_count";

	/**
	 * Endpoints of the second API.
	 */
	public static String CONTENTS_PROPERTY_API2 = BASE + "/api2/contents_property";
	public static String SCHEDULE_INFOMATION_API2 = BASE + "/api2/schedule";
	public static String LIKE_ADD_API2 = BASE + "/api2/like_add";
	public static String UNLIKE_ADD_API2 = BASE + "/api2/unlike_add";
	public static String COMMENT_LIST_API2 = BASE + "/api2/comment_list";
	public static String COMMENT_ADD_API2 = BASE + "/api2/comment_add";
	/**
	 * This is the only address here that ends in a slash.
	 */
	public static String CHAT_COUNT_API2 = BASE + "/api2/chat_count/";
	public static String CHANNEL_PASSWORD_API2 = BASE + "/api2/channel_password";
	public static String PURCHASE_HISTROY_API2 = BASE + "/api2/purchase_history";
	public static String LBS_API2 = BASE + "/api2/lbs";

	/**
	 * Upload, push, channel notice, chat and viewer addresses.
	 */
	public static String UPLOAD_TO_GROUP_SERVER_INFOMATION = BASE + "/api/upload_group_info";
	public static String UPLOAD_TO_CHAT_SERVER_INFOMATION = BASE + "/api/upload_chat_info";
	public static String PUSH_REGISTER = BASE + "/api2/push_register";
	public static String CHANNEL_NOTICE_REGISTER = BASE + "/api2/channel_notice_register";
	public static String CHANNEL_NOTICE_INFO = BASE + "/api2/ch_noti_info";
	public static String CHAT = BASE + "/chat";
	// the PDF viewer page (was http://docs.google.com/gview)
	public static String PDF_VIEWER = BASE + "/gview";

	/**
	 * Replaces the cookie domain; a null or empty value keeps the current one.
	 */
	public static void setDomain(String domain) {
		if (domain != null && !domain.equals("")) {
			DOMAIN = domain;
		}
	}
}
