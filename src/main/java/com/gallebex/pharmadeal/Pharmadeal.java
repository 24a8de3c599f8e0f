/*
 * Runs the app's main screen: a side menu drawer over a three-tab host whose tabs run the home,
 * user and support activities inside this activity group. On creation it copies saved preferences
 * into Globals. Then, if Utils.checkIfCalledTodayDate passes and both version strings are stored,
 * it checks for upgrades and the drug cache at once; otherwise it fetches server settings with the
 * Urls task, which ends in the same upgrade check. Side menu clicks either act directly (call,
 * share, rate) or switch tab and ask that tab's activity, looked up by its tab tag, to show a
 * screen. The Load task counts saved cart files for the cart badge, and the back key steps toward
 * the first tab and first page before asking for confirmation.
 */
package com.gallebex.pharmadeal;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.common.MenuListAdapter;
import com.gallebex.pharmadeal.custom.BadgeView;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.data.SideMenuItem;
import com.gallebex.pharmadeal.datacache.DbWrapper;
import com.gallebex.pharmadeal.datacache.DownloadCacheIntentService;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.fragments.AboutFragment;
import com.gallebex.pharmadeal.fragments.ContactUsFragment;
import com.gallebex.pharmadeal.fragments.FAQsFragment;
import com.gallebex.pharmadeal.fragments.HelpFragment;
import com.gallebex.pharmadeal.fragments.MostUsedFragment;
import com.gallebex.pharmadeal.fragments.OrderHistoryFragment;
import com.gallebex.pharmadeal.fragments.PrescriptionFragment;
import com.gallebex.pharmadeal.fragments.ProfileFragment;
import com.gallebex.pharmadeal.fragments.RecentFragment;
import com.gallebex.pharmadeal.fragments.SearchFragment;
import com.gallebex.pharmadeal.fragments.SettingsFragment;
import com.gallebex.pharmadeal.message.MessageScreen;
import com.gallebex.pharmadeal.response.UrlsResponse;
import com.gallebex.pharmadeal.response.data.AdUrl;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.ServerUrl;
import com.gallebex.pharmadeal.utils.GatherLocation;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Extends ActivityGroup so the tab host can run child activities through
 * getLocalActivityManager(), which setContent passes to TabHost.setup.
 */
public class Pharmadeal extends ActivityGroup
{
	private MenuDrawer menuDrawer;
	/**
	 * Tab indexes are fixed by the order in setContent: 0 is home ("Drug Search"), 1 is "User", 2
	 * is "Support"; onTabChanged, the logo click and the back key all rely on this.
	 */
	public TabHost mTabHost;
	private View menuBtnView;
	private ListView menuListView;
	private MenuListAdapter menuListAdapter;
	private Context context;
	private LinearLayout logo;
	private View dividerView;
	private ProgressDialog pDialog;
	private AlertDialog errDlg;
	private ImageView cartIcon;
	/**
	 * Stays null until setContent builds it on the cart icon; setBadgeData and the show/hide
	 * methods skip it while null.
	 */
	public BadgeView badge;
	/**
	 * Replaced in loadPreferences by the drugs in the local database; an empty result starts the
	 * cache download service.
	 */
	private ArrayList<NewDrugDetail> drugs = new ArrayList<NewDrugDetail>();
	private DbWrapper dbWrapper = new DbWrapper();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// context must be set before loadPreferences and initMenuDrawer, since both read it, as do
		// the dialogs the Urls task opens.
		context = this;
		loadPreferences();
		initMenuDrawer(context);
        // Location is read once at creation; when none is available the earlier Globals
        // coordinates stay as they are.
        GatherLocation gatherLocation = new GatherLocation();
        Location location = gatherLocation.getLocation(context);
        if(location!=null){
        	Globals.latitude = location.getLatitude();
        	Globals.longitude = location.getLongitude();
        }
	}
	
	/**
	 * Reads back the values the Urls task saved ("BASE URL", "CUR_APP_VERSION", "MIN_APP_VERSION"
	 * and so on) plus ids and the customer record; a key whose stored value fails
	 * Utils.isValidString leaves its Globals field unchanged.
	 */
	private void loadPreferences(){
		SharedPreferenceDataSource sharedPreferenceDataSource = new SharedPreferenceDataSource(context);
		String devId = sharedPreferenceDataSource.getValue("DEVICE ID");
		Utils.logD("Device id : "+devId);
		String baseurl = sharedPreferenceDataSource.getValue("BASE URL");
		Utils.logD("Base url : "+baseurl);
		String custId = sharedPreferenceDataSource.getValue("CUST ID");
		if(Utils.isValidString(custId)){
	        Globals.custId = Integer.parseInt(custId);
		}
		String orderId = sharedPreferenceDataSource.getValue("ORDER ID");
		if(Utils.isValidString(orderId)){
	        Globals.orderId = Integer.parseInt(orderId);
		}
		// The customer is stored as JSON and mapped back with Jackson; any parse or mapping error
		// is only logged and Globals.customer keeps its earlier value.
		String cust = sharedPreferenceDataSource.getValue("CUSTOMER");
		if(Utils.isValidString(cust)){
			ObjectMapper mapper = new ObjectMapper();
			try {
				Globals.customer = mapper.readValue(cust, Customer.class);
			} catch (JsonParseException e) {
				Utils.logE(e.toString());
			} catch (JsonMappingException e) {
				Utils.logE(e.toString());
			} catch (IOException e) {
				Utils.logE(e.toString());
			}
		}
		String currVersion = sharedPreferenceDataSource.getValue("CUR_APP_VERSION");
		if(Utils.isValidString(currVersion)){
	        Globals.currVersion = currVersion;
		}
		String minVersion = sharedPreferenceDataSource.getValue("MIN_APP_VERSION");
		if(Utils.isValidString(minVersion)){
	        Globals.minVersion = minVersion;
		}
		// Stored path: when the date check passes and both versions are known, the upgrade check
		// runs right away and the download service starts if the database holds no drugs or
		// Utils.checkCacheDate asks for a refresh. Otherwise the server settings are fetched, but
		// only when Utils.getConnectivityStatus reports a connection; offline, neither check runs
		// here.
		if(Utils.checkIfCalledTodayDate(context)&&Utils.isValidString(Globals.currVersion)&&Utils.isValidString(Globals.minVersion)){
			checkUpdate();
			drugs = dbWrapper.getAllDrugs(context);
			if(!Utils.isValidArrayList(drugs)||Utils.checkCacheDate(context)){
				Intent intent = new Intent(context, DownloadCacheIntentService.class);
		        context.startService(intent);
			}
		}else{
			if(Utils.getConnectivityStatus(context)){
				new Urls().execute();
			}
		}
	}
	
	/**
	 * Maps checkUpgrades to a dialog: 2 gives the forced, non-cancellable dialog, 1 the optional
	 * one, 0 none. With APP_VERSION "1.2.0", minVersion "1.1.0" and currVersion "1.3.0", the
	 * status is 1 and the optional dialog appears.
	 */
	public void checkUpdate(){
		int upgradeStatus = checkUpgrades();
		if(upgradeStatus==2){
			showUpgradeDialog(false);
		}else if(upgradeStatus==1){
			showUpgradeDialog(true);
		}
		// The timestamp is updated on every call, including status 0, so the time of the check is
		// recorded whether or not a dialog was shown.
		Utils.updateTimeStamp(context);
	}
	
	/**
	 * cancellable false builds the forced form: a different message, no Cancel button, no
	 * dismissal by back, and the activity finishes once the store is opened.
	 */
	public void showUpgradeDialog(final boolean cancellable){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.confirm);
		if(!cancellable){
			builder.setMessage(getString(R.string.version_confirmation)); // Version Confirmation
		}else{
			builder.setMessage(getString(R.string.recommeded_upgrade));
		}
		builder.setCancelable(cancellable);
		builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() { // Upgrade
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Prefers Globals.shareAppPlayStoreUrl and falls back to the link from
					// Utils.checkShareAppUrl; the rate-the-app menu entry tries them in the
					// opposite order.
					i.setData(Uri.parse(Utils.isValidString(Globals.shareAppPlayStoreUrl) ? Globals.shareAppPlayStoreUrl : Utils.checkShareAppUrl(context)));
					// NEW_TASK puts the store screen in its own task rather than on this activity
					// group's stack.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					// For a forced upgrade this activity closes after the store opens; with the
					// optional dialog it stays open.
					if(!cancellable){
						finish();
					}
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(context, "Could not open Android Market.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if(cancellable){
			builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() { // Cancel
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			 });
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show(); 
	}
	
	/**
	 * The minimum version is tested first, so a forced upgrade wins over a recommended one: with
	 * APP_VERSION "1.2.0" and minVersion "1.3.0" the result is 2 whatever currVersion holds.
	 */
	public static int checkUpgrades(){
		int upgradeStatus = 0;
		if(isVersionNewer(Globals.minVersion)){
			upgradeStatus = 2;
		}else if(isVersionNewer(Globals.currVersion)){
			upgradeStatus = 1;
		}
		return upgradeStatus;
	}
	
	// Compares the given dotted version with the app version part by part
	public static boolean isVersionNewer(String version){
		// Parts are compared left to right, and the first unequal part decides. With APP_VERSION
		// "1.2.3", "1.3.0" gives true at the second part and "1.2.10" gives true at the third.
		// "1.2.3" gives false, and so does "1.1.9", which stops at the second part. Every part
		// must parse as an int; only the parts both versions have are compared, so "1" and "1.0" tell
		// nothing newer than "1.0.0".
		boolean newer = false;
		// split takes a regular expression, so the dot is escaped; an unescaped "." would match
		// every character and leave an empty array.
		String[] versionList = version.split("\\.");
		String[] appVersionList = Globals.APP_VERSION.split("\\.");
		for (int i = 0; i < appVersionList.length && i < versionList.length; i++) {
			if(Integer.parseInt(appVersionList[i])<Integer.parseInt(versionList[i])){
				newer = true;
				break;
			}else if(Integer.parseInt(appVersionList[i])>Integer.parseInt(versionList[i])){
				break;
			}
		}
		return newer;
	}
	
	/**
	 * Inflates the side menu and tab layouts and hands both to a MenuDrawer attached to this
	 * activity, so the drawer, not the activity, owns the content view. The context must be an
	 * Activity because of the cast in attach.
	 */
	public void initMenuDrawer(Context context){
		LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.menu_side_bar, null);
		View contentView = inflater.inflate(R.layout.tab_host, null);
		menuDrawer = MenuDrawer.attach((Activity) context);
		menuDrawer.setMenuView(menuView);
		menuDrawer.setContentView(contentView);
		menuDrawer.setDrawerIndicatorEnabled(true);
		// setContent runs before setMenu; each does nothing when handed a null view.
		setContent(contentView);
		setMenu(menuView);
	}
	
	/**
	 * TabHost.setup with the local activity manager must precede addTab, because the tabs are
	 * given intents rather than views. The tab tags "Drug Search", "User" and "Support" are the
	 * ids later passed to getLocalActivityManager().getActivity to reach each tab's activity.
	 */
	private void setContent(View v){
		if(v!=null){
	        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
	        mTabHost.setup(getLocalActivityManager());
	        mTabHost.clearAllTabs();
	        Intent drugIntent = new Intent(context, DrugsAndPrescription.class);
	        mTabHost.addTab(mTabHost.newTabSpec("Drug Search").setIndicator("Home", null).setContent(drugIntent));
	        Intent userIntent = new Intent(context, User.class);
	        mTabHost.addTab(mTabHost.newTabSpec("User").setIndicator("User", null).setContent(userIntent));
			Intent supportIntent = new Intent(context, Support.class);
			mTabHost.addTab(mTabHost.newTabSpec("Support").setIndicator("Support", null).setContent(supportIntent));
	        cartIcon = (ImageView) v.findViewById(R.id.iv_cart_icon);
	        cartIcon.setOnClickListener(listener);
	        // The badge is created before Load starts because Load's onPostExecute calls
	        // setBadgeData, which needs it.
	        badge = new BadgeView(this, cartIcon);
	        new Load().execute();
	        dividerView = v.findViewById(R.id.view_divider);
	        logo = (LinearLayout) v.findViewById(R.id.iv_logo_home);
	        logo.setOnClickListener(listener);
	        menuBtnView = (View) v.findViewById(R.id.header_left_img);
	        menuBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (menuDrawer != null)
						menuDrawer.toggleMenu();
				}
			});
		}
	}
	
	/**
	 * prepareData must run first: the adapter shows Globals.sideMenuItems and the click listener
	 * indexes the same list by position.
	 */
	private void setMenu(View v){
		if(v!=null){
	        prepareData();
	        menuListView = (ListView) v.findViewById(R.id.menu_listview);
	        menuListAdapter = new MenuListAdapter(context, Globals.sideMenuItems);
	        menuListView.setAdapter(menuListAdapter);
	        menuListView.setOnItemClickListener(menuItemClickListener);
		}
	}
	
	/**
	 * The clicked position indexes Globals.sideMenuItems, so the order in prepareData is the order
	 * on screen. The tele-order, share and rate entries are matched by title; other entries go by
	 * their fragment class, and entries without a class show their title as a toast unless the
	 * title is -1.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			SideMenuItem item = Globals.sideMenuItems.get(pos);
			if(item.getTitle()==R.string.tele_order){
				teleOrder();
			}else if(item.getTitle()==R.string.share){
				// The link from Utils.checkShareUrl is preferred and Globals.shareUrl is the
				// fallback; when neither is valid the click does nothing.
				String url = Utils.checkShareUrl(context);
				if(Utils.isValidString(url)||Utils.isValidString(Globals.shareUrl)){
					if(!Utils.isValidString(url)){
						url = Globals.shareUrl;
					}
					Utils.shareUrl(context,"Share : Pharmadeal Application ",url);
				}
			}else if(item.getTitle()==R.string.rate_the_app){
				String url = Utils.checkShareAppUrl(context);
				if(Utils.isValidString(url)||Utils.isValidString(Globals.shareAppPlayStoreUrl)){
					if(!Utils.isValidString(url)){
						url = Globals.shareAppPlayStoreUrl;
					}
					Utils.launchPlayStore(context, url);
				}
			}else{
				Class<?> aClass = item.getFragmentClass();
				if(aClass!=null){
					menuBtnEvent(aClass);
				}else if(item.getTitle()!=-1){
					Utils.showToast(context, context.getResources().getString(item.getTitle()));
				}
			}
		}
	};
	
	/**
	 * Rebuilds the menu list from scratch on each call. The tele-order, share and rate entries
	 * carry a null class and are handled by title in the listener; the one-argument entries for
	 * user and support get neither an icon nor a class here.
	 */
	private void prepareData(){
		Globals.sideMenuItems = new ArrayList<SideMenuItem>();
		Globals.sideMenuItems.add(new SideMenuItem(R.string.search, R.drawable.search_icon,SearchFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.upload_prescription, R.drawable.upload,PrescriptionFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.tele_order, R.drawable.tele_order,null));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.share, R.drawable.share,null));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.user));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.order_history, R.drawable.order_history,OrderHistoryFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.most_used, R.drawable.most_used,MostUsedFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.recent, R.drawable.recent,RecentFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.profile, R.drawable.profile,ProfileFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.messages, R.drawable.message,MessageScreen.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.support));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.about, R.drawable.about,AboutFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.contact_us, R.drawable.tele_order,ContactUsFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.help, R.drawable.help,HelpFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.settings, R.drawable.settings,SettingsFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.faq, R.drawable.faqs,FAQsFragment.class));
		Globals.sideMenuItems.add(new SideMenuItem(R.string.rate_the_app, R.drawable.rate,null));
	}
	
	/**
	 * Guarded by the divider's visibility, so repeated calls change nothing once the cart is
	 * shown; cartIcon is assumed set, since setContent assigns it together with the divider.
	 */
	public void cartDividerViewShow() {
		if (dividerView != null && dividerView.getVisibility() != View.VISIBLE) {
			cartIcon.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			if (badge != null){
				badge.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirror of cartDividerViewShow, hiding the cart icon, divider and badge, and doing nothing
	 * once the divider is already gone.
	 */
	public void cartDividerViewHide() {
		if (dividerView != null && dividerView.getVisibility() != View.GONE) {
			cartIcon.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			if (badge != null){
				badge.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each group of classes belongs to one tab: search and prescription to tab 0, user screens to
	 * tab 1, support screens to tab 2. The tab is switched first and the tab's activity is then
	 * fetched by its tag; when that lookup returns null only the tab switch happens.
	 */
	private void menuBtnEvent(Class<?> aClass){
		if(aClass == SearchFragment.class || aClass == PrescriptionFragment.class){
			onTabChanged(0);
			DrugsAndPrescription home = (DrugsAndPrescription) getLocalActivityManager().getActivity("Drug Search");
			if(aClass == SearchFragment.class){
				if(home != null){
					home.goToSearch();
				}
			}else if(aClass == PrescriptionFragment.class){
				if(home!= null){
					home.goToPrescription();
				}
			}
		}
		if(aClass == MostUsedFragment.class || aClass == RecentFragment.class || aClass == OrderHistoryFragment.class || aClass == ProfileFragment.class){
			// While Globals.cacheUpdateInProgress is set the user tab is not selected, yet
			// most-used, recent and order-history are still passed on to the user activity; only
			// profile is refused, with a toast.
			if(!Globals.cacheUpdateInProgress){
				onTabChanged(1);
			}
			User user = (User) getLocalActivityManager().getActivity("User");
			if(aClass == MostUsedFragment.class){
				if(user!= null){
					user.goToMostUsed();
				}
			}else if(aClass == RecentFragment.class){
				if(user!= null){
					user.goToRecent();
				}
			}else if(aClass == OrderHistoryFragment.class){
				if(user!= null){
					user.goToOrderHistory();
				}
			}else if(aClass == ProfileFragment.class){
				if(Globals.cacheUpdateInProgress){
					Utils.showToast(context, "Please try this feature after some time");
				}else{
					if(user!= null){
						user.goToProfile();
					}
				}
			}
		}
		if(aClass == AboutFragment.class || aClass == ContactUsFragment.class || aClass == HelpFragment.class || aClass == SettingsFragment.class || aClass == FAQsFragment.class){
			onTabChanged(2);
			Support support = (Support) getLocalActivityManager().getActivity("Support");
			if(aClass == AboutFragment.class){
				if(support!= null){
					support.goToAbout();
				}
			}else if(aClass == ContactUsFragment.class){
				if(support!= null){
					support.goToContactUs();
				}
			}else if(aClass == HelpFragment.class){
				if(support!= null){
					support.goToHelp();
				}
			}else if(aClass == SettingsFragment.class){
				if(support!= null){
					support.goToSettings();
				}
			}else if(aClass == FAQsFragment.class){
				if(support!= null){
					support.goToFAQs();
				}
			}
		}
		// Messages open as a separate activity rather than inside a tab.
		if(aClass == MessageScreen.class){
			Intent intent = new Intent(context, aClass);
			startActivity(intent);
		}
		// The drawer closes with animation after every menu class, including any that matches none
		// of the groups above.
		menuDrawer.closeMenu(true);
	}
	
	/**
	 * Only indexes 0 to 2 change the tab; any other value is ignored.
	 */
	public void onTabChanged(int pos){
		switch (pos) {
		case 0:
			mTabHost.setCurrentTab(0);
			break;
		case 1:
			mTabHost.setCurrentTab(1);
			break;
		case 2:
			mTabHost.setCurrentTab(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * One listener serves both the logo and the cart icon, told apart by view id. The logo returns
	 * to tab 0 and the first page of the home pager.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			DrugsAndPrescription home = (DrugsAndPrescription) getLocalActivityManager().getActivity("Drug Search");
			switch (v.getId()) {
			case R.id.iv_logo_home:
				mTabHost.setCurrentTab(0);
				if(home != null){
					home.viewPager.setCurrentItem(0);
				}
				break;
			case R.id.iv_cart_icon:
				goToCart();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Switches to the home tab, then asks the home activity to show the cart; when that activity
	 * is not found, only the tab changes.
	 */
	public void goToCart(){
		DrugsAndPrescription home = (DrugsAndPrescription) getLocalActivityManager().getActivity("Drug Search");
		mTabHost.setCurrentTab(0);
		if(home != null){
			home.goToCart();
		}
	}
	
	/**
	 * Shows "No Sim Card" when the SIM is absent or its state is unknown. Otherwise
	 * Utils.checkTeleOrderNum runs before Globals.teleOrderNum is read, and a call is started
	 * straight to that number; when the number is not valid nothing happens.
	 */
	public void teleOrder() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
				Utils.showToast(context, "No Sim Card");
			} else {
				Utils.checkTeleOrderNum(context);
				String phoneNumber = Globals.teleOrderNum;
				if(Utils.isValidString(phoneNumber)){
					Uri number = Uri.parse("tel:" + phoneNumber);
					Intent intent = new Intent(Intent.ACTION_CALL, number);
					((Activity) context).startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Position, margin and colour are applied again on every call; the colour string is ARGB, a
	 * red with alpha 0x99.
	 */
	public void setBadgeData(int size){
		if(badge!=null){
	        badge.setText(String.valueOf(size));
	        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
	        badge.setBadgeMargin(10, 0);
	        badge.setBadgeBackgroundColor(Color.parseColor("#99FF0000"));
	        badge.show();
		}
	}
	
	/**
	 * Consumes the back key-down so the default back action, closing the activity, never runs; the
	 * real handling is in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true for every key, so no key-up reaches the superclass. For back it steps down:
	 * from any other tab to the home tab, then the home pager to page 0, and only on page 0 asks
	 * home to show its exit confirmation; if home or its pager is null, nothing happens.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mTabHost.getCurrentTab()!=0){
				mTabHost.setCurrentTab(0);
			}else{
				DrugsAndPrescription home = (DrugsAndPrescription) getLocalActivityManager().getActivity("Drug Search");
				if(home != null&&home.viewPager!=null){
					int pos = home.viewPager.getCurrentItem();
					if(pos!=0){
						home.viewPager.setCurrentItem(0);
					}else{
						home.showConfirmation();
					}
				}
			}
		}
		return true;
	}
	
	@Override
	protected void onResume() {
	   super.onResume();
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	}
	
	/**
	 * Fetches the server's tagged settings. onPreExecute replaces any open progress dialog;
	 * doInBackground copies each known tag into Globals and most into preferences, collecting any
	 * error in Globals.lastErrMsg; onPostExecute shows that error or, when there is none, runs the
	 * upgrade check.
	 */
	class Urls extends AsyncTask<Object, Object, Object>{
		@Override
		protected void onPreExecute() {
            dismissDialog();
            showProgressDialog();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			InputStream is = null;
			try{
	            // Cleared first so a message left from an earlier run is not reported as this
	            // run's error.
	            Globals.lastErrMsg = "";
	            String url = PharmaDealUtils.getUrlsUrl(context);
	            is =  HttpRequest.getInputStreamFromUrl(url);
	            // A null stream leaves lastErrMsg empty, so onPostExecute shows no error and runs
	            // the upgrade check with whatever versions are already in Globals.
	            if(is!=null){
	            	UrlsResponse response = (UrlsResponse) Utils.parseResponse(is, UrlsResponse.class);
	            	if(response!=null){
	            		if(response.isStatus()){
	            			SharedPreferenceDataSource sharedPreferenceDataSource = new SharedPreferenceDataSource(context);
	            			List<ServerUrl> serverUrls = response.getServerUrls();
            				if(Utils.isValidArrayList((ArrayList<?>) serverUrls)){
        						for (ServerUrl serverUrl : serverUrls) {
            						// Tags match without regard to case and unknown tags are
            						// ignored; a repeated tag overwrites the earlier value.
            						// DRUG_CACHE is kept only in Globals, any value other than
            						// "TRUE" sets it false, and DRUG_CACHE_DATE is saved only when
            						// valid.
            						String tag = serverUrl.getTag();
            						String urlStr = serverUrl.getUrl();
            						if(tag.equalsIgnoreCase("BASE_URL")){
            							Globals.baseUrl = urlStr;
            							sharedPreferenceDataSource.set("BASE URL",Globals.baseUrl);
            						}else if(tag.equalsIgnoreCase("TELE_ORDER_NUM")){
            							Globals.teleOrderNum = urlStr;
            							sharedPreferenceDataSource.set("TELE_ORDER",Globals.teleOrderNum);
            						}else if(tag.equalsIgnoreCase("DRUG_CACHE")){
            							if(urlStr.equalsIgnoreCase("TRUE")){
            								Globals.drugCache = true;
            							}else{
            								Globals.drugCache = false;
            							}
            						}else if(tag.equalsIgnoreCase("DRUG_CACHE_DATE")){
            							if(Utils.isValidString(urlStr)){
            								Globals.drugCacheDate = urlStr;
            								sharedPreferenceDataSource.set("DRUG CACHE DATE",Globals.drugCacheDate);
            							}
            						}else if(tag.equalsIgnoreCase("ABOUTUS_URL")){
            							Globals.aboutUsUrl = urlStr;
            							sharedPreferenceDataSource.set("ABOUT_US_URL",Globals.aboutUsUrl);
            						}else if(tag.equalsIgnoreCase("CONTACTUS_URL")){
            							Globals.contactUsUrl = urlStr;
            							sharedPreferenceDataSource.set("CONTACT_US_URL",Globals.contactUsUrl);
            						}else if(tag.equalsIgnoreCase("HELP_URL")){
            							Globals.helpUrl = urlStr;
            							sharedPreferenceDataSource.set("HELP_URL",Globals.helpUrl);
            						}else if(tag.equalsIgnoreCase("FAQ_URL")){
            							Globals.faqsUrl = urlStr;
            							sharedPreferenceDataSource.set("FAQ_URL",Globals.faqsUrl);
            						}else if(tag.equalsIgnoreCase("SHARE_APP_URL")){
            							Globals.shareUrl = urlStr;
            							sharedPreferenceDataSource.set("SHARE_APP_URL",Globals.shareUrl);
            						}else if(tag.equalsIgnoreCase("CUR_APP_VERSION")){
            							Globals.currVersion = urlStr;
            							sharedPreferenceDataSource.set("CUR_APP_VERSION",Globals.currVersion);
            						}else if(tag.equalsIgnoreCase("MIN_APP_VERSION")){
            							Globals.minVersion = urlStr;
            							sharedPreferenceDataSource.set("MIN_APP_VERSION",Globals.minVersion);
            						}else if(tag.equalsIgnoreCase("SHARE_APP_URL_ANDROID")){
            							Globals.shareAppPlayStoreUrl = urlStr;
            							sharedPreferenceDataSource.set("SHARE_APP_URL_ANDROID",Globals.shareAppPlayStoreUrl);
            						}
								}
        						// Ads are read only inside the valid server-URL branch, so an
        						// empty URL list leaves Globals.adUrls and the cached ads
        						// unchanged.
        						List<AdUrl> adUrls = response.getAdUrls();
        						if(Utils.isValidArrayList((ArrayList<?>) adUrls)){
        							Globals.adUrls = adUrls;
        							DbWrapper dbWrapper = new DbWrapper();
        							dbWrapper.cacheAds(adUrls,context);
        						}
        					}
	            		}else{
	            			Globals.lastErrMsg = response.getMsg();
	            		}
	            	}else{
	            		Globals.lastErrMsg = "Response is null";
	            	}
	            }
			}catch (Exception e) {
				// A message set before the exception, such as the server's own, is kept; only an
				// empty message is replaced by the exception text.
				if(!Utils.isValidString(Globals.lastErrMsg)){
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// showErrorDialog returns true only when there is no pending error, so the upgrade
			// check runs only after a fetch without errors.
			if(showErrorDialog()){
				checkUpdate();
			}
			dismissDialog();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Does nothing when no progress dialog was ever created or it is already hidden.
	 */
	private void dismissDialog() {
	    if (pDialog != null) {
	       if (pDialog.isShowing()) {
	            pDialog.dismiss();
	        }
	    }
	}
	
	/**
	 * Creates a new dialog each time and drops the old reference, which is why onPreExecute
	 * dismisses first; it cannot be cancelled, so the screen waits for the task.
	 */
	private void showProgressDialog() {
	    pDialog = new ProgressDialog(context);
	    pDialog.setTitle(getString(R.string.loading));
	    pDialog.setMessage(getString(R.string.progress_dialog_title));
	    pDialog.setIndeterminate(true);
	    pDialog.setCancelable(false);
	    pDialog.show();
	}
	
	/**
	 * Returns true when lastErrMsg is null or empty. Otherwise it clears the message, closes the
	 * progress dialog, shows a non-cancellable alert with the text and returns false.
	 */
	private boolean showErrorDialog() {
	    boolean isNotErr = true;
	    if (Globals.lastErrMsg != null) {
	        if (Globals.lastErrMsg.length() > 0) {
	            errDlg = (new AlertDialog.Builder(context)).create();
	            errDlg.setTitle(getString(R.string.alert_dialog_title));
	            errDlg.setCancelable(false);
	            errDlg.setMessage(Globals.lastErrMsg);
	            Globals.lastErrMsg = "";
	            errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    errDlg.dismiss();
	                }
	            });
	            dismissDialog();
	            isNotErr = false;
	            errDlg.show();
	        }
	    }
	    return isNotErr;
	}
	
	/**
	 * Reads the saved "Drugs" and "Prescription" text files from the "Pharma Deal" folder into
	 * Globals, then shows their combined count on the cart badge: 3 drugs and 2 prescriptions give
	 * "5".
	 */
	private class Load extends AsyncTask<Object,Object,Object> {
		@Override
		protected void onPreExecute() {
			Utils.logD("Start loading the data");
		}
	 
		@Override
		protected Object doInBackground(Object... params) {
			try{
				String folderName = "Pharma Deal";
				FileCache fileCache = new FileCache(context, folderName, "text");
				// A missing file leaves its Globals list as it was; both reads share one try
				// block, so an error in the drugs read also skips the prescriptions read.
				InputStream is = fileCache.getTextFile("Drugs");
				if(is!=null){
					Globals.addedDrugs = Utils.getDrugsList(is);
				}
				InputStream presIs = fileCache.getTextFile("Prescription");
				if(presIs!=null){
					Globals.addedPrescriptions = Utils.getPrescriptionsList(presIs);
				}
			}catch (Exception e) {
				Utils.logE(e.toString());
			}
			return null;
		}
	 
		@Override
		protected void onPostExecute(Object result) {
			// A null list counts as 0, and any exception is dropped, leaving the badge as it was.
			int size = 0;
			try{
				if(Globals.addedDrugs!=null){
					size = Globals.addedDrugs.size();
				}
				if(Globals.addedPrescriptions!=null){
					size = size + Globals.addedPrescriptions.size();
				}
				setBadgeData(size);
			}catch (Exception e) {
			}
			Utils.logD("Loaded data");
			super.onPostExecute(result);
		}
	}
}
