package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.datacache.DbWrapper;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start-up: the settings from /urls, the version check, the drug cache and the cart badge. */
public class StartupTest extends AppTest {

	private static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Settings as a start earlier today left them, so the next start fetches nothing. */
	private void startedToday(String minVersion, String curVersion) {
		setting("DATE", today("yyyy-MM-dd"));
		setting("MIN_APP_VERSION", minVersion);
		setting("CUR_APP_VERSION", curVersion);
		setting("DRUG CACHE DATE", "20240101");
	}

	/** The alert dialog on screen (not the progress one), or null. */
	private static AlertDialog shownAlert() {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private List<String> cachedDrugs() {
		List<String> names = new ArrayList<String>();
		for (NewDrugDetail d : new DbWrapper().getAllDrugs(app)) {
			names.add(d.getDrugId() + ":" + d.getDrugName());
		}
		return names;
	}

	@Test
	public void firstStartStoresTheServerSettingsAndAds() throws Exception {
		launch();
		assertEquals("18001234567", setting("TELE_ORDER"));
		assertEquals("20240101", setting("DRUG CACHE DATE"));
		assertEquals(server.getBaseUrl() + "/pages/about.html", setting("ABOUT_US_URL"));
		assertEquals(server.getBaseUrl() + "/pages/app.html", setting("SHARE_APP_URL_ANDROID"));
		assertEquals("1.0.0", setting("MIN_APP_VERSION"));
		assertEquals(today("yyyy-MM-dd"), setting("DATE"));
		assertEquals(3, new DbWrapper().getAllAds(app).size());
		assertEquals(server.getBaseUrl() + "/pages/help.html", new DbWrapper().getAllAds(app).get(1).getActionUrl());
		assertNull(shownAlert());
		assertTrue(cachedDrugs().isEmpty());
	}

	@Test
	public void versionCheckOfAFetch() throws Exception {
		server.setSetting("MIN_APP_VERSION", "1.1.0");
		launch();
		AlertDialog forced = shownAlert();
		assertEquals(app.getString(R.string.version_confirmation), message(forced));
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(forced.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(server.getBaseUrl() + "/pages/app.html", market.getDataString());
		assertTrue(main.isFinishing());

		// parts compare as numbers, and the minimum is checked before the current version
		setting("DATE", "");
		server.setSetting("MIN_APP_VERSION", "0.9.12");
		server.setSetting("CUR_APP_VERSION", "1.0.10");
		launch();
		AlertDialog recommended = shownAlert();
		assertEquals(app.getString(R.string.recommeded_upgrade), message(recommended));
		assertTrue(shadowOf(recommended).isCancelable());
		click(recommended.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(recommended.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void secondStartOfTheDayUsesTheStoredSettingsAndFillsTheDrugCache() throws Exception {
		launch();
		server.setSetting("TELE_ORDER_NUM", "18009999999");
		server.setSetting("MIN_APP_VERSION", "1.1.0");
		setting("CUR_APP_VERSION", "1.0.1");
		resetGlobals();
		launch();
		assertEquals("18001234567", setting("TELE_ORDER"));
		AlertDialog recommended = shownAlert();
		assertEquals(app.getString(R.string.recommeded_upgrade), message(recommended));
		// Upgrade opens the stored store link
		click(recommended.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(server.getBaseUrl() + "/pages/app.html", shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(main.isFinishing());
		// the drugs table was empty: the cache service ran; quoted names keep commas and quotes
		assertEquals(Arrays.asList("1:Paracetamol 500mg Tablet", "2:Feverex, Advance 500mg Tablet",
				"3:Amoxicillin 250mg Capsule", "4:Amoxo \"DT\", 125mg Syrup", "5:Cetirizine 10mg Tablet",
				"6:Ranitidine 150mg Tablet"), cachedDrugs());
		assertEquals(today("yyyyMMdd"), setting("CACHE DATE"));
	}

	@Test
	public void drugCacheRefreshesOnlyWhenOlderThanTheServerCacheDate() throws Exception {
		new DbWrapper().cacheDrugs(new ArrayList<DrugCache>(Arrays.asList(new DrugCache(99, "Old Drug"))), app);
		startedToday("1.0.0", "1.0.0");
		setting("CACHE DATE", "20240102");
		launch();
		assertEquals(Arrays.asList("99:Old Drug"), cachedDrugs());
		assertEquals("20240102", setting("CACHE DATE"));

		// a device the server doesn't know: nothing is cached and no date is recorded
		setting("CACHE DATE", "20231231");
		Globals.deviceId = -1;
		launch();
		assertEquals(Arrays.asList("99:Old Drug"), cachedDrugs());
		assertEquals("20231231", setting("CACHE DATE"));

		Globals.deviceId = 0;
		launch();
		assertEquals(6, cachedDrugs().size());
		assertFalse(cachedDrugs().contains("99:Old Drug"));
		assertEquals(today("yyyyMMdd"), setting("CACHE DATE"));

		// a download that fails records no date, so the next start tries again
		setting("CACHE DATE", "20231231");
		server.stop();
		launch();
		assertEquals(6, cachedDrugs().size());
		assertEquals("20231231", setting("CACHE DATE"));
	}

	@Test
	public void unreachableServerShowsTheErrorAndFetchesAgainNextTime() throws Exception {
		server.stop();
		launch();
		AlertDialog error = shownAlert();
		assertNotNull(error);
		assertEquals(app.getString(R.string.alert_dialog_title), shadowOf(error).getTitle().toString());
		assertTrue(message(error), message(error).contains("Connect"));
		assertEquals("", setting("DATE"));
		assertEquals("", setting("TELE_ORDER"));
	}

	@Test
	public void badgeCountsTheSavedCartDrugsAndPrescriptions() throws Exception {
		NewDrugDetail a = new NewDrugDetail();
		a.setDrugId(1);
		NewDrugDetail b = new NewDrugDetail();
		b.setDrugId(3);
		FileCache files = new FileCache(app, "Pharma Deal", "text");
		ObjectMapper mapper = new ObjectMapper();
		files.saveTextFile(mapper.writeValueAsString(Arrays.asList(a, b)), "Drugs");
		files.saveTextFile(mapper.writeValueAsString(Arrays.asList(new NewCustPrescription())), "Prescription");
		launch();
		assertEquals("3", main.badge.getText().toString());
		assertEquals(2, Globals.addedDrugs.size());
	}
}
