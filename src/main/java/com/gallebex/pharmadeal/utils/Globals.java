/*
 * Keeps session state in public static fields that any class reads and writes directly, with no
 * accessors or locking. Values last as long as the loaded class; AppTest.resetGlobals records the
 * non-final fields once and restores them before each test, copying lists so one test's additions
 * never reach the next. CartTest points baseUrl at another address to make one order request fail
 * and then restores it, so requests read baseUrl each time they are built.
 */
package com.gallebex.pharmadeal.utils;

import com.gallebex.pharmadeal.data.SideMenuItem;
import com.gallebex.pharmadeal.response.data.AdUrl;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.response.data.OrderHistory;
import com.gallebex.pharmadeal.response.data.Promotions;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state shared by the activities, fragments and background tasks. Ids of 0 mean not set.
 */
public class Globals {

	// Dotted version of this build, compared part by part with the server's versions
	public static final String APP_VERSION = "1.0.0";

	/**
	 * lastErrMsg starts as an empty string while msg starts null, so only lastErrMsg can be read
	 * without a null check before anything sets it.
	 */
	public static String lastErrMsg = "";
	public static String msg;

	// Device, customer and order
	public static int deviceId = 0;
	public static int custId = 0;
	public static Customer customer;
	public static String mobileNumber;
	public static int orderId = 0;
	public static int editOrderId = 0;
	public static int placedOrderId = 0;
	public static int orderStatusId = 0;
	public static NewOrder order;
	public static boolean orderPlaced = false;
	public static List<OrderHistory> orderHistory;
	public static String couponCode;
	public static Promotions promotions;

	// Cart contents, also kept in the "Drugs" and "Prescription" cache files
	public static List<NewDrugDetail> addedDrugs = new ArrayList<NewDrugDetail>();
	/**
	 * The cart lists here start as empty lists rather than null, while allDrugs, substitutes and
	 * orderHistory below start null until assigned.
	 */
	public static List<NewCustPrescription> addedPrescriptions = new ArrayList<NewCustPrescription>();
	public static List<NewCustPrescription> prescriptions = new ArrayList<NewCustPrescription>();
	public static NewCustPrescription selectedPrescription;

	// Drug search
	public static List<NewDrugDetail> allDrugs;
	public static NewDrugDetail selectedDrug;
	public static NewDrugDetail drugDetails;
	public static List<NewDrugDetail> substitutes;
	public static boolean cacheUpdateInProgress = false;
	public static boolean drugCache = false;
	public static String drugCacheDate;

	// Values from the server's URL list
	public static String baseUrl;
	public static String teleOrderNum;
	public static String aboutUsUrl;
	public static String contactUsUrl;
	public static String helpUrl;
	public static String faqsUrl;
	public static String shareUrl;
	public static String shareAppPlayStoreUrl;
	public static String currVersion;
	public static String minVersion;
	public static List<AdUrl> adUrls;

	public static ArrayList<SideMenuItem> sideMenuItems;

	/**
	 * Coordinates and screen sizes start at zero until something assigns them.
	 */
	public static double latitude;
	public static double longitude;

	public static int screenWidth;
	public static int screenHeight;
	public static double screenInches;
}
