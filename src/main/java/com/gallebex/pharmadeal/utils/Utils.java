/*
 * Static helpers used across the app. Jackson parsing turns HTTP entities, streams and strings
 * into response objects, and parse failures become PharmaDealException. Preference readers copy
 * stored values into Globals fields, and most of them skip the read while
 * Globals.cacheUpdateInProgress is set. Other helpers format dates, prices and percents, scan the
 * Globals drug and prescription lists, and show toasts, a progress dialog, share sheets and
 * notifications. The shared state is one ObjectMapper, one ProgressDialog field and the Globals
 * statics; getProgressDialog must run before dismissProgressDialog can close anything.
 */
package com.gallebex.pharmadeal.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gallebex.lib.utilities.LogUtil;
import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.message.MessageScreen;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

@SuppressLint("DefaultLocale")
public class Utils {

	/**
	 * Reads the entity's content stream into a classOfT instance. Only malformed JSON becomes
	 * PharmaDealException with the display and detail constants; mapping and I/O errors are
	 * rethrown unchanged, so callers can tell them apart.
	 */
	public static Object parseResponse(HttpResponse response, Class<?> classOfT) throws Exception {
		try {
			return mapper.readValue(response.getEntity().getContent(), classOfT);
		} catch (JsonParseException jpe) {
			throw new PharmaDealException(Constants.PARSEDISPMSG, Constants.PARSEDETMSG);
		} catch (Exception e) {
			throw e;
		}
	}

    /**
     * Same contract as the HttpResponse overload, but reads a stream the caller already holds.
     */
    public static Object parseResponse(InputStream is, Class<?> classOfT) throws Exception {
        try {
            return mapper.readValue(is, classOfT);
        } catch (JsonParseException jpe) {
            throw new PharmaDealException(Constants.PARSEDISPMSG, Constants.PARSEDETMSG);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The collection type built by TypeFactory makes Jackson create NewDrugDetail elements rather
     * than generic maps. Unlike parseResponse, every failure here, I/O included, becomes
     * PharmaDealException.
     */
    public static List<NewDrugDetail> getDrugsList(InputStream is) throws Exception {
        try {
            return mapper.<List<NewDrugDetail>> readValue(is,
                    TypeFactory.collectionType(List.class, NewDrugDetail.class));
        } catch (Exception e) {
            throw new PharmaDealException(Constants.PARSEDISPMSG, Constants.PARSEDETMSG);
        }
    }

    /**
     * Same as getDrugsList but builds NewCustPrescription elements; every failure is reported as
     * PharmaDealException.
     */
    public static List<NewCustPrescription> getPrescriptionsList(InputStream is) throws Exception {
        try {
            return mapper.<List<NewCustPrescription>> readValue(is,
                    TypeFactory.collectionType(List.class, NewCustPrescription.class));
        } catch (Exception e) {
            throw new PharmaDealException(Constants.PARSEDISPMSG, Constants.PARSEDETMSG);
        }
    } 
	 
	/**
	 * Uses the view's window token to tell the input method manager which window's soft keyboard
	 * to hide; 0 passes no extra flags.
	 */
	public static void dismissKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every parsing method uses this one mapper and never reconfigures it. Static initializers run
	 * before any static method, so declaring it below its first use is harmless.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * The single log tag shared by logE, logI and logD.
	 */
	private static final String TAG = "PharmaDeal";

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	public static void logI(String msg) {
		Log.i(TAG, msg);
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Whitespace-only text counts as invalid: "  " trims to length 0 and gives false.
	 */
	public static boolean isValidString(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Callers below cast List fields to ArrayList to use this, so those lists must really be
	 * ArrayList instances or the cast throws ClassCastException.
	 */
	public static boolean isValidArrayList(ArrayList<?> list) {
		return (list != null && list.size() > 0);
	}

	/**
	 * Unlike parseResponse, parse, mapping and I/O errors are only logged and null is returned, so
	 * callers must check for null, as checkCustomer does.
	 */
	public static Object getJsonFromString(String data, Class<?> clazz) throws Exception {
		Object obj = null;
		try {
			obj = mapper.readValue(data, clazz);
		} catch (JsonParseException e) {
			Utils.logE(e.toString());
		} catch (JsonMappingException e) {
			Utils.logE(e.toString());
		} catch (IOException e) {
			Utils.logE(e.toString());
		}
		return obj;
	}

	/**
	 * Builds "name=value" pairs joined by "&", inserting names and values as they are. For
	 * example, [(a,1),(b,2)] gives "a=1&b=2", and an empty list gives "".
	 */
	public static String getStringFromList(List<NameValuePair> data) {
		String query = "";
		boolean first = true;

		for (NameValuePair item : data) {
			// The first flag keeps a separator from appearing before the first pair.
			if (!first)
				query += "&";
			first = false;
			query += item.getName() + "=" + item.getValue();
		}
		return query;
	}

	/**
	 * Epoch milliseconds rendered as a decimal string.
	 */
	public static String getCurrentTime() {
		return "" + System.currentTimeMillis();
	}

	/**
	 * Two passes put prefix matches first and then names that contain txt elsewhere. For "par",
	 * "Paracetamol" comes from the first pass and "Comparil" from the second. An empty txt
	 * prefix-matches every name, so the whole list comes back in order.
	 */
	public static List<NewDrugDetail> filter(List<NewDrugDetail> list, String txt) {
		List<NewDrugDetail> result = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// The length check keeps subSequence from running past the end of a name shorter than
			// txt.
			if (txt.length() <= list.get(i).getDrugName().length()
					&& txt.equalsIgnoreCase((String) list.get(i).getDrugName().subSequence(0, txt.length()))) {
				result.add(list.get(i));
			}
		}

		// The second pass excludes prefix matches, which the first pass already added, so no drug
		// appears twice.
		for (int i = 0; i < list.size(); i++) {
			if (txt.length() <= list.get(i).getDrugName().length()
					&& list.get(i).getDrugName().toLowerCase().contains(txt.toLowerCase())
					&& (!(txt.equalsIgnoreCase((String) list.get(i).getDrugName().subSequence(0, txt.length()))))) {
				result.add(list.get(i));
			}
		}

		return result;
	}

	/**
	 * Concatenates the Wi-Fi MAC text, or "" when it is null, with ANDROID_ID. Java string
	 * concatenation turns a null ANDROID_ID into the text "null".
	 */
	public static String getUniqueDeviceId(Context c) {
		String uniqueId = "";

		WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();
		if (macAddr == null)
			macAddr = "";

		String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

		uniqueId = macAddr + androidId;
		return uniqueId;
	}

	/**
	 * Computes px = dp × densityDpi / 160; for example, 10 dp at 480 dpi gives 30 px. The 160f
	 * forces float division, whereas 240/160 in ints would truncate to 1.
	 */
	public static Float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * The inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
	 */
	public static Float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Holds only the most recently shown dialog. A dialog from an earlier getProgressDialog call
	 * is no longer referenced, so dismissProgressDialog cannot close it.
	 */
	private static ProgressDialog dialog;

	/**
	 * Shows an indeterminate dialog immediately with an empty title, then swaps its spinner for
	 * the progress_animation drawable, and stores it for dismissProgressDialog.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_animation));
		return dialog;
	}

	/**
	 * Does nothing when no dialog was created or the stored one is already hidden.
	 */
	public static void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Writes into the private "PHARMADEAL" preferences file. commit() writes synchronously, so the
	 * value is stored before this method returns.
	 */
	public static void savePreferences(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("PHARMADEAL", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removes the key from the same "PHARMADEAL" file, committing synchronously.
	 */
	public static void removePreferences(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("PHARMADEAL", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Returns "" for a missing key. The empty catch also swallows the ClassCastException getString
	 * throws when the key holds a non-String value, which likewise yields "".
	 */
	public static String loadPreferences(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("PHARMADEAL", Context.MODE_PRIVATE);
		String val = "";
		try {
			val = sharedPreferences.getString(key, "");
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * True only when the stored "CACHE DATE" equals today's local date rendered as eight digits
	 * (year, month, day).
	 */
	public static boolean checkIfCalledToday(Context context) {
		SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
		String date = ds.getValue("CACHE DATE");
		Utils.logD("date: " + date);
		// SimpleDateFormat uses the device's default time zone, so "today" is the local calendar
		// day.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
		String dateToday = formater.format(new Date());
		return date.equals(dateToday);
	}

	/**
	 * Linear scan of Globals.addedDrugs by id; a null or empty list gives false.
	 */
	public static boolean isDrugAdded(int drugId) {

		if (isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			for (NewDrugDetail drug : Globals.addedDrugs) {
				if (drug.getDrugId() == drugId)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the package quantity string of the first added drug with this id, or "0" when none
	 * matches or the list is empty.
	 */
	public static String getPkgQty(int drugId) {

		if (isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			for (NewDrugDetail drug : Globals.addedDrugs) {
				if (drug.getDrugId() == drugId)
					return drug.getPackageQty();
			}
		}
		return "0";
	}

	/**
	 * A match needs equal image values (via equals) and notes that are equal ignoring case.
	 */
	public static boolean isPrescAdded(NewCustPrescription presc) {

		if (isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			for (NewCustPrescription prescription : Globals.addedPrescriptions) {
				if ((prescription.getImages().equals(presc.getImages()))
						&& prescription.getNotes().equalsIgnoreCase(presc.getNotes()))

					return true;
			}

		}
		return false;
	}

	/**
	 * str is a SimpleDateFormat pattern; a null date gives "".
	 */
	public static String getFormattedDate(Date date, String str) {
		String time = "";
		if (date != null) {
			Format formatter = new SimpleDateFormat(str);
			time = formatter.format(date);
		}
		return time;
	}

	/**
	 * Adds add months to now, so a negative add goes back. Calendar clamps the day of month, so
	 * the 31st plus one month lands on the last day of a 30-day month.
	 */
	public static Date getReminderDate(int add) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, add);
		Date newDate = cal.getTime();
		return newDate;
	}

	/**
	 * DecimalFormat uses the grouping interval after the last comma, so digits group in threes:
	 * 1234567.5 gives "1,234,567.50". With no mandatory integer digit, 0.5 gives ".50".
	 */
	public static String getFormattedPrice(float sum) {

		DecimalFormat formatter = new DecimalFormat("##,##,##,###.00");
		return formatter.format(sum);
	}

    /**
     * Rounds to one decimal, then drops ".0" for whole values. For example, 12.34 gives "12.3" and
     * 12.0 gives "12".
     */
    public static String getFormattedPercent(float sum) {
        DecimalFormat formatter = new DecimalFormat("##.0");
        String formatPercent = formatter.format(sum);
        // The rounded text is parsed back so the whole-number test sees the rounded value: 11.96
        // becomes "12.0", then 12, then "12".
        float x = Float.valueOf(formatPercent);
        // drop the decimal part for whole numbers
        if (x - (int) x == 0) {
            formatPercent = String.valueOf((int) x);
        }
        return formatPercent;
    }

	/**
	 * Reloads only while Globals.deviceId is still 0, parsing the stored text in base 10. A blank
	 * value leaves 0, and non-numeric text throws NumberFormatException. This runs regardless of
	 * cacheUpdateInProgress.
	 */
	static public void checkDeviceId(Context context) {
		String value;
		if (Globals.deviceId == 0) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			value = ds.getValue("DEVICE ID");
			if (isValidString(value)) {
				Globals.deviceId = Integer.parseInt(value, 10);
			}
		}
	}

	/**
	 * Refills Globals.baseUrl only when it is blank, whatever the update flag.
	 */
	static public void checkBaseUrl(Context context) {

		if (!isValidString(Globals.baseUrl)) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.baseUrl = ds.getValue("BASE URL");
		}
	}

	/**
	 * Same rule as checkDeviceId, applied to Globals.custId.
	 */
	static public void checkCustId(Context context) {
		String value;
		if (Globals.custId == 0) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			value = ds.getValue("CUST ID");
			if (isValidString(value)) {
				Globals.custId = Integer.parseInt(value, 10);
			}
		}
	}

	/**
	 * True only when both stored values parse as yyyyMMdd and "CACHE DATE" is strictly earlier
	 * than "DRUG CACHE DATE". Equal days give false, and a parse failure leaves a null date, which
	 * also gives false.
	 */
	static public boolean checkCacheDate(Context context) {
		SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
		String date = null;

		date = ds.getValue("CACHE DATE");

		Utils.logD("date: " + date);
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");

		String dateDrugs = ds.getValue("DRUG CACHE DATE");
		Date cacheDate = null;
		Date drugCacheDate = null;
		try {
			cacheDate = formater.parse(date);
			drugCacheDate = formater.parse(dateDrugs);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (cacheDate != null && drugCacheDate != null) && cacheDate.before(drugCacheDate);
	}

	/**
	 * While the update flag is set, Globals.teleOrderNum keeps its current value.
	 */
	public static void checkTeleOrderNum(Context context) {
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.teleOrderNum = ds.getValue("TELE_ORDER");
		}
	}

	/**
	 * Opens a chooser for a plain-text share. A non-Activity context makes the cast throw inside
	 * the try, so that case, like an empty url or a failed start, ends with the failure toast.
	 */
	public static void shareUrl(Context context, String sub, String url) {
		boolean shared = false;
		if (context != null && isValidString(url)) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, sub);
			i.putExtra(Intent.EXTRA_TEXT, url);
			try {
				((Activity) context).startActivity(Intent.createChooser(i, sub));
				shared = true;
			} catch (Exception e) {
				Utils.logE("share Url Error: " + e.toString());
			}
		}
		if (!shared) {
			showToast(context, "Some problem with Sharing...");
		}
	}

	/**
	 * Null or blank parts become "", then the parts are trimmed, joined and stripped of all
	 * whitespace. For example, "A B", "C" and " 9 " give "ABC9".
	 */
	public static String getCustAddrUniqueKey(String addressLine1, String addressLine2, String zipCode) {
		String uniqueKey = "";

		if (!isValidString(addressLine1))
			addressLine1 = "";
		if (!isValidString(addressLine2))
			addressLine2 = "";
		if (!isValidString(zipCode))
			zipCode = "";

		uniqueKey = addressLine1.trim() + addressLine2.trim() + zipCode.trim();

		try {
			if (isValidString(uniqueKey)) {
				uniqueKey = uniqueKey.replaceAll("\\s+", "");
			}
		} catch (Exception e) {

		}
		Utils.logD("Unique Key : " + uniqueKey);

		return uniqueKey;
	}

	/**
	 * Returns null while the update flag is set; otherwise it refreshes Globals.aboutUsUrl from
	 * preferences and returns it.
	 */
	public static String checkAboutUrl(Context context) {
		String aboutUrl = null;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.aboutUsUrl = ds.getValue("ABOUT_US_URL");
			aboutUrl = Globals.aboutUsUrl;
		}
		return aboutUrl;
	}

	/**
	 * Same pattern as checkAboutUrl for the contact URL.
	 */
	public static String checkContactUrl(Context context) {
		String url = null;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.contactUsUrl = ds.getValue("CONTACT_US_URL");
			url = Globals.contactUsUrl;
		}
		return url;
	}

	/**
	 * Same pattern as checkAboutUrl for the help URL.
	 */
	public static String checkHelpUrl(Context context) {
		String url = null;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.helpUrl = ds.getValue("HELP_URL");
			url = Globals.helpUrl;
		}
		return url;
	}

	/**
	 * Same pattern as checkAboutUrl for the FAQ URL.
	 */
	public static String checkFaqsUrl(Context context) {
		String url = null;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.faqsUrl = ds.getValue("FAQ_URL");
			url = Globals.faqsUrl;
		}
		return url;
	}

	/**
	 * Logs Globals.mobileNumber even when the reload was skipped, so the log may show an older
	 * value.
	 */
	public static void checkMobileNum(Context context) {

		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.mobileNumber = ds.getValue("MOBILE_NUMBER");
		}
		Utils.logD("Mobile Number : " + Globals.mobileNumber);
		return;
	}

	/**
	 * getJsonFromString returns null on bad JSON, so a corrupt stored customer leaves the existing
	 * Globals.customer in place.
	 */
	public static void checkCustomer(Context context) {
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			String jsonStr = ds.getValue("CUSTOMER");
			if (isValidString(jsonStr)) {
				try {
					Customer customer = (Customer) Utils.getJsonFromString(jsonStr, Customer.class);
					if (customer != null)
						Globals.customer = customer;
				} catch (Exception e) {
					logE(e.toString());
				}
			}
		}
	}

	/**
	 * Maps stage ids 1 to 11 to their string resources; any other id gives "".
	 */
	public static String getOrderStatus(int orderStageId, Context context) {
		String str = "";
		switch (orderStageId) {
			case 1: {
				str = context.getString(R.string.created);
			}
				break;
			case 2: {
				str = context.getString(R.string.submitted);
			}
				break;
			case 3: {
				str = context.getString(R.string.reviewed);
			}
				break;
			case 4: {
				str = context.getString(R.string.in_process);
			}
				break;
			case 5: {
				str = context.getString(R.string.fulfilled);
			}
				break;
			case 6: {
				str = context.getString(R.string.out_for_delivery);
			}
				break;
			case 7: {
				str = context.getString(R.string.delivered);
			}
				break;
			case 8: {
				str = context.getString(R.string.payment_received);
			}
				break;
			case 9: {
				str = context.getString(R.string.closed);
			}
				break;
			case 10: {
				str = context.getString(R.string.cancelled);
			}
				break;
			case 11: {
				str = context.getString(R.string.edited);
			}
				break;
		}
		return str;
	}

	/**
	 * Same pattern as checkAboutUrl, filling Globals.shareUrl from "SHARE_APP_URL".
	 */
	static public String checkShareUrl(Context context) {
		String url = null;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.shareUrl = ds.getValue("SHARE_APP_URL");
			url = Globals.shareUrl;
		}
		return url;
	}

	/**
	 * The context must be an Activity for the cast. The diagonal in inches is sqrt((w/xdpi)² +
	 * (h/ydpi)²); for example, 1080×1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59.
	 */
	public static void checkScreenSize(Context context) {
		// getting screen dimension of the device
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		Globals.screenWidth = displayMetrics.widthPixels;
		Globals.screenHeight = displayMetrics.heightPixels;

		Utils.logI("Screen Width : " + Globals.screenWidth + " And Height : " + Globals.screenHeight);

		// find out screen size
		float dpiX = displayMetrics.xdpi;
		float dpiY = displayMetrics.ydpi;
		double x = Math.pow(Globals.screenWidth / dpiX, 2);
		double y = Math.pow(Globals.screenHeight / dpiY, 2);
		Utils.logI("xdpi : " + dpiX + "ydpi : " + dpiY + "Width : " + x + " And Height : " + y);

		Globals.screenInches = Math.sqrt(x + y);
		Utils.logD("Screen inches : " + Globals.screenInches);
	}

	/**
	 * Fixed notification id 0 means each call replaces the previous notification. Request code 0
	 * with FLAG_UPDATE_CURRENT makes the existing PendingIntent carry the newest message extra.
	 * CLEAR_TOP with SINGLE_TOP reuses a MessageScreen already on top.
	 */
	public static void generateNotification(Context context, String message) {
		if (context == null || message == null) {
			LogUtil.error("GenerateNotification() failed, Message : " + message);
			return;
		}

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		String title = context.getString(R.string.app_name);

		Intent intent = new Intent(context, MessageScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("message", message);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(icon, message, when);

		notification.setLatestEventInfo(context, title + " sent you a message", message, pendingIntent);

		// DEFAULT_ALL applies the default sound, vibration and lights; AUTO_CANCEL removes the
		// notification when it is tapped.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification);
	}

	/**
	 * Posts the notification first, then broadcasts the same message under the MessageScreen
	 * action for any registered receiver. Broadcast errors are only logged.
	 */
	public static void generateMessage(Context context, String receivedMessage) {
		// Notification message about new incoming message is in notification
		// status bar
		generateNotification(context, receivedMessage);

		try {
			Intent broadcastIntent = new Intent().setAction("com.gallebex.pharmadeal.message.MessageScreen").putExtra(
					"message", receivedMessage);

			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			LogUtil.error(Utils.class, "generateMessage()" + e.toString());
		}
	}

	/**
	 * Shows the reminder only when the key exists, with exists returning something other than -1,
	 * and its value equals "FALSE" ignoring case. The update flag suppresses it.
	 */
	public static void checkOrder(Context context) {
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource prefData = new SharedPreferenceDataSource(context);
			if (prefData.exists("SUBMIT_ORDER") != -1 && prefData.getValue("SUBMIT_ORDER").equalsIgnoreCase("FALSE")) {
				showToast(
						context,
						"Please submit the order from cart after you are done adding items to cart");
			}
		}
	}

    /**
     * Compares the package quantity with the first discount tier's quantity; blank text counts as
     * 0. For example, package "12" against tier "10" gives true, and "5" gives false. With both
     * blank, 0 >= 0 gives true.
     */
    public static boolean isDscQtyAdded(NewDrugDetail drug) {
        boolean isAddedDscQty = false;
        String discQtyText, pkgQtyText;
        int discQty, pkgQty;

        if (drug != null) {
            if (isValidArrayList((ArrayList<?>) drug.getDrugQtyDiscs()) && drug.getDrugQtyDiscs().get(0) != null) {
                pkgQtyText = drug.getPackageQty();
                pkgQty = 0;
                if (Utils.isValidString(pkgQtyText)) {
                    pkgQty = Integer.parseInt(pkgQtyText);
                }

                discQtyText = drug.getDrugQtyDiscs().get(0).getQty();
                discQty = 0;
                if (Utils.isValidString(discQtyText)) {
                    discQty = Integer.parseInt(discQtyText);
                }
                isAddedDscQty = pkgQty >= discQty;
            }
        }
        return isAddedDscQty;
    }

	/**
	 * Overwrites Globals.editOrderId only when the key exists with non-blank text; otherwise the
	 * current value is kept.
	 */
	public static void checkEditOrderId(Context context) {
		String value;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			if (ds.exists("EDIT_ORDER_ID") != -1) {
				value = ds.getValue("EDIT_ORDER_ID");
				if (isValidString(value)) {
					Globals.editOrderId = Integer.parseInt(value, 10);
				}
			}
		}
	}

	/**
	 * Writes "DATE" as yyyy-MM-dd for checkIfCalledTodayDate. That pair is separate from the
	 * "CACHE DATE" checks, which use yyyyMMdd, so the two must not be mixed.
	 */
	static public void updateTimeStamp(Context context) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String lastCalledDate = formatter.format(new Date());
		new SharedPreferenceDataSource(context).set("DATE", lastCalledDate);
	}

	/**
	 * True only when the stored "DATE" equals today's local date in the same yyyy-MM-dd pattern.
	 */
	public static boolean checkIfCalledTodayDate(Context context) {

		SimpleDateFormat formater;
		String date = new SharedPreferenceDataSource(context).getValue("DATE");
		formater = new SimpleDateFormat("yyyy-MM-dd");
		String dateToday = formater.format(new Date());
		return date.equals(dateToday);

	}

	/**
	 * NEW_TASK lets a non-Activity context start the viewer. Only ActivityNotFoundException is
	 * caught and turned into a toast.
	 */
	public static void launchPlayStore(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			showToast(context, "Could not open Android Market.");
		}
	}

	/**
	 * Same pattern as checkAboutUrl, filling Globals.shareAppPlayStoreUrl.
	 */
	public static String checkShareAppUrl(Context context) {
		String url = null;
		if (!Globals.cacheUpdateInProgress) {
			SharedPreferenceDataSource ds = new SharedPreferenceDataSource(context);
			Globals.shareAppPlayStoreUrl = ds.getValue("SHARE_APP_URL_ANDROID");
			url = Globals.shareAppPlayStoreUrl;
		}
		return url;
	}

	/**
	 * getActiveNetworkInfo is null when no network is active, so this is true only for an active
	 * network that reports itself connected.
	 */
	public static boolean getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
