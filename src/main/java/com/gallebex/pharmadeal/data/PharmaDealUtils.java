/*
 * Builds the request URLs for the PharmaDeal server by joining a base URL, a path tag and query
 * parameters. Most builders call Utils.checkBaseUrl(context) and then read the shared static
 * Globals.baseUrl, so that field must be set before a request is built; only getUrlsUrl has a
 * fixed fallback. The About, Contact, Help and FAQs getters prefer a cached Globals value, then
 * ask Utils, and return null when neither is a valid string.
 */
package com.gallebex.pharmadeal.data;

import android.content.Context;
import android.net.Uri;

import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.Utils;

/**
 * PharmaDealUtils class is used to create a back bone of the requests that are
 * to be made to the PharmaDeal Server.
 * 
 * 
 */

public class PharmaDealUtils {

	public static String hydUrl = "http://203.0.113.1:9090/PharmaDeal/urls";
	
	/**
	 * This is what getUrlsUrl returns when Globals.baseUrl is not a valid string; it is already a
	 * full URL ending in the urls path, so nothing is appended to it.
	 */
	public static String newServerUrl = "http://203.0.113.2:8080/PharmaDeal/urls";
	
	public static String cndUrl = "http://203.0.113.3:9080/PharmaDeal/urls";

	/**
	 * Read only while the class loads, to form drugsCacheTag; assigning it later does not change
	 * that tag.
	 */
	public static String ipAddress = "";

	public static String getUrlsUrl(Context context) {
		// Runs before Globals.baseUrl is read, so the validity test below sees whatever state
		// Utils.checkBaseUrl leaves.
		Utils.checkBaseUrl(context);
		String url = null;
		if (Utils.isValidString(Globals.baseUrl)) {
			url = Globals.baseUrl + urlsTag;
		} else {
			url = newServerUrl;
		}
		return url;
	}

	public static String getDeviceRegUrl(Context context) {
		Utils.checkBaseUrl(context);
		// There is no fallback here: the result is whatever Globals.baseUrl holds after the check,
		// followed by the path, and every builder below works the same way.
		String url = Globals.baseUrl + deviceRegSiteTag;
		return url;
	}

	public static String getDrugCacheUrl(int deviceId, int maxResults, Context context) {
		Utils.checkBaseUrl(context);
		// For example, deviceId 5 and maxResults 100 give base +
		// "/drugCache?deviceId=5&maxResults=100"; the tag ends in "?", and the device parameter
		// has no "&" because it always comes first.
		String url = Globals.baseUrl + drugsCacheTag + URL_PARAMETER_DEVICE_ID
				+ deviceId + URL_PARAMETER_MAX_RESULTS + maxResults;
		return url;
	}

	public static String getAllDrugsUrl(int deviceId, Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + drugsSiteTag + URL_PARAMETER_DEVICE_ID + deviceId;
		return url;
	}

	public static String getDrugDetailFromId(int deviceId, int drugId, Context context) {
		Utils.checkBaseUrl(context);
		// The device comes first, then drugId with its own leading "&"; device 5 and drug 42 give
		// base + "/drug?deviceId=5&drugId=42". getDrugDetailFromIdNew builds the same query on
		// "/newDrug?".
		String url = Globals.baseUrl + drugSiteTag + URL_PARAMETER_DEVICE_ID + deviceId + URL_PARAMETER_DRUG_ID + drugId;
		return url;
	}
	
	public static String getDrugDetailFromIdNew(int deviceId, int drugId, Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + drugSiteTagNew + URL_PARAMETER_DEVICE_ID + deviceId + URL_PARAMETER_DRUG_ID + drugId;
		return url;
	}

	public static String getDrugsFromSearch(int deviceId, String name, Context context) {
		Utils.checkBaseUrl(context);
		// The name is percent-encoded with Uri.encode, so spaces and reserved characters cannot
		// break the query; for example, "para cet" becomes "para%20cet". Without the name part,
		// this is the same URL that getAllDrugsUrl builds.
		String url = Globals.baseUrl + drugsSiteTag + URL_PARAMETER_DEVICE_ID + deviceId + URL_PARAMETER_DRUG_NAME + Uri.encode(name);
		return url;
	}

	public static String getCustRegUrl(Context context) {
		Utils.checkBaseUrl(context);
		// This is a path-only URL: the tag has no "?" and no query parameters are appended.
		String url = Globals.baseUrl + custRegTag;
		return url;
	}

	public static String getCartDrugCreationUrl(Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + cartDrugCreationTag;
		return url;
	}

	public static String getPlaceOrderUrl(Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + placeOrderTag;
		return url;
	}
	
	public static String getPlaceOrderUrlNew(Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + newPlaceOrderTag;
		return url;
	}

	public static String getOrderHistoryUrl(int deviceId, int custId, Context context) {
		Utils.checkBaseUrl(context);
		// URL_PARAMETER_CUST_ID has no leading "&", so one is inserted here; device 3 and customer
		// 7 give base + "/orderHis?deviceId=3&custId=7".
		String url = Globals.baseUrl + orderHistoryTag + URL_PARAMETER_DEVICE_ID + deviceId + "&" + URL_PARAMETER_CUST_ID + custId;
		return url;
	}

	public static String getOrderDetailsUrl(int orderId, Context context) {
		Utils.checkBaseUrl(context);
		// orderId= is the first parameter after the tag's "?", so no "&" is added; order 9 gives
		// base + "/custOrder?orderId=9".
		String url = Globals.baseUrl + orderDetailsTag + URL_PARAMETER_ORDER_ID + orderId;
		return url;
	}
	
	public static String getOrderDetailsUrlNew(int orderId, Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + newOrderDetailsTag + URL_PARAMETER_ORDER_ID + orderId;
		return url;
	}
	
	

	public static String getPrescriptionImagesUrl(int deviceId, int custId, int orderId, Context context) {
		Utils.checkBaseUrl(context);
		// The three parameters are joined with explicit "&" because neither custId= nor orderId=
		// brings one.
		String url = Globals.baseUrl + prescriptionsTag + URL_PARAMETER_DEVICE_ID + deviceId + "&" + URL_PARAMETER_CUST_ID + custId + "&" + URL_PARAMETER_ORDER_ID + orderId;
		return url;
	}
	
	public static String getUpdateOrderUrl(int orderId, int custId, int deviceId, int orderStatusId, Context context) {
		Utils.checkBaseUrl(context);
		// The order is orderId, custId, deviceId, orderStatusId, and the status parameter brings
		// its own "&"; order 9, customer 7, device 3 and status 2 give
		// "/updateOrder?orderId=9&custId=7&deviceId=3&orderStatusId=2".
		String url = Globals.baseUrl + updateOrderTag + URL_PARAMETER_ORDER_ID + orderId + "&" + URL_PARAMETER_CUST_ID + custId + "&" + URL_PARAMETER_DEVICE_ID + deviceId +	URL_PARAMETER_ORDER_STATUS_ID + orderStatusId;
		return url;
	}
	
	public static String getOrderReminderUrl(int deviceId,int orderId,Context context) {
		Utils.checkBaseUrl(context);
		// Device comes first, then order, joined by an added "&" since orderId= has none.
		String url = Globals.baseUrl + orderReminderTag + URL_PARAMETER_DEVICE_ID + deviceId + "&" + URL_PARAMETER_ORDER_ID + orderId;
		return url;
	}

	public static String getCustomerDetailsUrl(int deviceId, String mobileNumber,int maxAddressResults, Context context) {
		Utils.checkBaseUrl(context);
		// The mobile number is encoded with Uri.encode, so a "+" becomes "%2B" and is not read
		// back as a space when the query is decoded.
		String url = Globals.baseUrl + customerDetailsTag + URL_PARAMETER_DEVICE_ID + deviceId + URL_PARAMETER_MOBILE_NUMBER + Uri.encode(mobileNumber) + URL_PARAMETER_MAX_ADDRESS_RESULT + maxAddressResults;
		return url;
	}

	public static String getPushMsgsUrl(int deviceId, int custId, Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + pushMsgLogTag + URL_PARAMETER_DEVICE_ID + deviceId + "&" + URL_PARAMETER_CUST_ID + custId;
		return url;
	}
	
	public static String getPushMsgDeleteUrl(int custId,int msgId,Context context) {
		Utils.checkBaseUrl(context);
		// custId= comes first, right after the "?", and the message id brings its own "&";
		// customer 7 and message 12 give "/deleteNotifications?custId=7&pushMsgId=12".
		String url = Globals.baseUrl + deleteMsgTag + URL_PARAMETER_CUST_ID + custId + URL_PARAMETER_PUSH_MSG_ID + msgId;
		return url;
	}
	
	/**
	 * TO get the URL to pass to the site in order to edit/update the customer details
	 * 
	 * @param context
	 * @return <b>String</b> the URL
	 * 
	 */
	public static String getCustomerEditUrl(Context context) {
		Utils.checkBaseUrl(context);
		String url = Globals.baseUrl + custEditProfileTag;
		return url;
	}
	
	/**
	 * To get the URL for About Us page
	 * 
	 * @param context
	 * @return <b>String</b> the URL, or null if none is known
	 * 
	 */
	public static String getAboutUrl(Context context) {
		// The cached Globals value wins. Utils.checkAboutUrl is asked only when that value is not
		// a valid string, and an invalid answer is turned into null so callers test a single case.
		String aboutUsUrl = null;
		if (Utils.isValidString(Globals.aboutUsUrl)) {
			aboutUsUrl = Globals.aboutUsUrl;
		} else {
			aboutUsUrl = Utils.checkAboutUrl(context);
			if (!Utils.isValidString(aboutUsUrl)) {
				aboutUsUrl = null;
			}
		}
		return aboutUsUrl;
	}

	/**
	 * To get the URL for Contact Us page
	 * 
	 * @param context
	 * @return <b>String</b> the URL, or null if none is known
	 * 
	 */
	public static String getContactUrl(Context context) {
		// Same lookup order as getAboutUrl, using Globals.contactUsUrl and then
		// Utils.checkContactUrl.
		String contactUsUrl = null;
		if (Utils.isValidString(Globals.contactUsUrl)) {
			contactUsUrl = Globals.contactUsUrl;
		} else {
			contactUsUrl = Utils.checkContactUrl(context);
			if (!Utils.isValidString(contactUsUrl)) {
				contactUsUrl = null;
			}
		}
		return contactUsUrl;
	}

	/**
	 * To get the URL for Help page
	 * 
	 * @param context
	 * @return <b>String</b> the URL, or null if none is known
	 * 
	 */
	public static String getHelpUrl(Context context) {
		// Same cache-then-Utils lookup, for the help page.
		String helpUrl = null;
		if (Utils.isValidString(Globals.helpUrl)) {
			helpUrl = Globals.helpUrl;
		} else {
			helpUrl = Utils.checkHelpUrl(context);
			if (!Utils.isValidString(helpUrl)) {
				helpUrl = null;
			}
		}
		return helpUrl;
	}

	/**
	 * To get the URL for FAQs page
	 * 
	 * @param context
	 * @return <b>String</b> the URL, or null if none is known
	 * 
	 */
	public static String getFAQsUrl(Context context) {
		// Same cache-then-Utils lookup, for the FAQs page.
		String faqsUrl = null;
		if (Utils.isValidString(Globals.faqsUrl)) {
			faqsUrl = Globals.faqsUrl;
		} else {
			faqsUrl = Utils.checkFaqsUrl(context);
			if (!Utils.isValidString(faqsUrl)) {
				faqsUrl = null;
			}
		}
		return faqsUrl;
	}
	
	public static String getCouponCodeUrl(Context context,String couponCode) {
		Utils.checkBaseUrl(context);
		// couponCodeValidTag already ends in "?promoCode=", so the encoded code becomes the value;
		// "SAVE 10" gives base + "/validPromotionCode?promoCode=SAVE%2010".
		String url = Globals.baseUrl + couponCodeValidTag + Uri.encode(couponCode);
		return url;
	}

	/* Parameters which are sent in the url to the PharmaDeal */
	public static final String URL_PARAMETER_DEVICE_ID = "deviceId=";
	/**
	 * Constants that start with "&" always follow another parameter. deviceId=, custId= and
	 * orderId= have no "&", so the builders add one themselves when those are not first.
	 */
	public static final String URL_PARAMETER_MAX_RESULTS = "&maxResults=";
	public static final String URL_PARAMETER_DRUG_ID = "&drugId=";
	public static final String URL_PARAMETER_LAST_DRUG_ID = "&lastDrugId=";
	public static final String URL_PARAMETER_DRUG_NAME = "&drugName=";
	public static final String URL_PARAMETER_SHORT_DETAIL = "&shortDetail=";
	public static final String URL_PARAMETER_CUST_ID = "custId=";
	public static final String URL_PARAMETER_ORDER_ID = "orderId=";
	public static final String URL_PARAMETER_ORDER_STATUS_ID = "&orderStatusId=";
	public static final String URL_PARAMETER_MOBILE_NUMBER = "&mobileNum=";
	public static final String URL_PARAMETER_MAX_ADDRESS_RESULT = "&maxAddrResults=";
	public static final String URL_PARAMETER_PUSH_MSG_ID = "&pushMsgId=";

	/* Request paths on the PharmaDeal server */
	public static final String urlsTag = "/urls";
	/**
	 * Tags ending in "?" take query parameters from the builders; the others are used as bare
	 * paths.
	 */
	public static final String deviceRegSiteTag = "/deviceReg";
	/**
	 * This is not a compile-time constant, because ipAddress is not final. It is evaluated when
	 * the class loads from ipAddress's value at that moment, which is the empty string given on
	 * its declaration.
	 */
	public static final String drugsCacheTag = ipAddress + "/drugCache?";
	public static final String drugsSiteTag = "/drugs?";
	public static final String drugSiteTag = "/drug?";
	public static final String drugSiteTagNew = "/newDrug?";
	public static final String custRegTag = "/custCreation";
	public static final String cartDrugCreationTag = "/cartDrug";
	
	public static final String placeOrderTag = "/order";
	public static final String newPlaceOrderTag = "/newOrder";
	public static final String orderDetailsTag = "/custOrder?";
	public static final String newOrderDetailsTag = "/newCustOrder?";
	public static final String orderHistoryTag = "/orderHis?";
	public static final String prescriptionsTag = "/prescriptions?";
	public static final String updateOrderTag = "/updateOrder?";
	public static final String orderReminderTag = "/orderReminder?";
	public static final String customerDetailsTag = "/customer?";
	public static final String pushMsgLogTag = "/pushMsgLog?";
	public static final String deleteMsgTag = "/deleteNotifications?";
	public static final String custEditProfileTag = "/custEditProfile";
	
	public static final String couponCodeValidTag = "/validPromotionCode?promoCode=";
}
