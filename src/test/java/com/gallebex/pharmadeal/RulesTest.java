/*
 * Checks low-level rules that screen-level tests rely on, with no activity involved. It covers the
 * key/value settings store and the shared "pharmadeal" database file it lives in beside the drugs,
 * ads and cart tables, and the preference helpers and device id. It also covers the drug name
 * filter's order, the dotted version comparison and upgrade level, and the JSON cart file written
 * by FileCache and read back by Utils.getDrugsList. Each test works on the Robolectric
 * application, so files and databases start empty for each test.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.datacache.AdImagesDbHandler;
import com.gallebex.pharmadeal.datacache.CartCacheDbHandler;
import com.gallebex.pharmadeal.datacache.DbWrapper;
import com.gallebex.pharmadeal.datacache.FullCacheDbHandler;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.datacache.SharedPreferenceSqlHelper;
import com.gallebex.pharmadeal.response.data.DrugQtyDisc;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.PackageType;
import com.gallebex.pharmadeal.response.data.Pricing;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: the settings store and its database, the preferences, the drug filter,
 * the version check, the cart file.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsStoreOnAFreshDatabaseAndTheOtherTablesBesideIt() {
		// On a fresh database a missing key reads as an empty value and exists reports -1. Setting
		// the same key twice keeps only the latest value.
		SharedPreferenceDataSource settings = new SharedPreferenceDataSource(app);
		assertEquals("", settings.getValue("CUST ID"));
		assertEquals(-1, settings.exists("CUST ID"));
		settings.set("CUST ID", "7");
		settings.set("CUST ID", "8");
		assertEquals("8", settings.getValue("CUST ID"));
		assertTrue(settings.exists("CUST ID") != -1);
		settings.delete("CUST ID");
		assertEquals(-1, settings.exists("CUST ID"));

		// The settings store opened the database first; the drugs table is there all the same.
		DbWrapper db = new DbWrapper();
		db.cacheDrugs(new ArrayList<DrugCache>(Arrays.asList(new DrugCache(5, "Zinc"))), app);
		assertEquals("Zinc", db.getAllDrugs(app).get(0).getDrugName());

		// an update raises the version: whichever handler opens the file first rebuilds the tables
		for (SQLiteOpenHelper handler : new SQLiteOpenHelper[] {new AdImagesDbHandler(app), new FullCacheDbHandler(app), new CartCacheDbHandler(app),
				new SharedPreferenceSqlHelper(app)}) {
			// Before each handler opens the file, its stored version is set back to 2 so that
			// handler meets a version it must update from. The file is closed first so the handler
			// opens it afresh.
			SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("pharmadeal").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			file.setVersion(2);
			file.close();
			handler.getWritableDatabase().close();
		}
		// After the rebuilds the ads table exists but is empty, and the drugs table still takes
		// and returns rows.
		assertTrue(db.getAllAds(app).isEmpty());
		db.cacheDrugs(new ArrayList<DrugCache>(Arrays.asList(new DrugCache(6, "Iron"))), app);
		assertEquals("Iron", db.getAllDrugs(app).get(0).getDrugName());
	}

	@Test
	public void preferenceRemovalTakesOneKeyAndTheDeviceIdCarriesTheAndroidId() {
		Utils.savePreferences(app, "A", "1");
		Utils.savePreferences(app, "B", "2");
		// Removing a preference clears only that key: A then reads as empty while B keeps "2".
		Utils.removePreferences(app, "A");
		assertEquals("", Utils.loadPreferences(app, "A"));
		assertEquals("2", Utils.loadPreferences(app, "B"));
		// Robolectric lets the test set ANDROID_ID, and the device id the app builds must end with
		// it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertTrue(Utils.getUniqueDeviceId(app).endsWith("a1b2c3"));
	}

	@Test
	public void filterPutsPrefixMatchesFirstAndIgnoresCase() {
		List<NewDrugDetail> drugs = Arrays.asList(drug("Sparfloxacin"), drug("PARACETAMOL"), drug("Pa"), drug("Aspirin"));
		// Trace for "par": PARACETAMOL matches at its start regardless of case, Sparfloxacin
		// contains it later, "Pa" is shorter than the query and Aspirin lacks it. The two matches
		// come back with the prefix match first, even though Sparfloxacin came first in the input.
		List<NewDrugDetail> found = Utils.filter(drugs, "par");
		assertEquals(2, found.size());
		assertEquals("PARACETAMOL", found.get(0).getDrugName());
		assertEquals("Sparfloxacin", found.get(1).getDrugName());
	}

	@Test
	public void versionCheckComparesPartByPart() {
		// Splits on a literal dot; the escape is needed because split takes a regular expression.
		String[] app = Globals.APP_VERSION.split("\\.");
		int major = Integer.parseInt(app[0]);
		String newer = (major + 1) + ".0.0";
		String older = (major - 1) + ".99.99";
		// Only the third part is raised, by 10, which shows the parts are compared as numbers one
		// by one and not as whole strings.
		assertTrue(Pharmadeal.isVersionNewer(app[0] + "." + app[1] + "." + (Integer.parseInt(app[2]) + 10)));
		assertFalse(Pharmadeal.isVersionNewer(Globals.APP_VERSION));
		assertFalse(Pharmadeal.isVersionNewer(older));
		// a version with fewer parts compares the parts it has
		assertTrue(Pharmadeal.isVersionNewer(String.valueOf(major + 1)));
		assertFalse(Pharmadeal.isVersionNewer(app[0]));

		// checkUpgrades gives 2 when the minimum version is above the app's, 1 when only the
		// current version is, and 0 when neither is. These statics stay at APP_VERSION when the
		// test ends.
		Globals.minVersion = newer;
		Globals.currVersion = newer;
		assertEquals(2, Pharmadeal.checkUpgrades());
		Globals.minVersion = Globals.APP_VERSION;
		assertEquals(1, Pharmadeal.checkUpgrades());
		Globals.currVersion = Globals.APP_VERSION;
		assertEquals(0, Pharmadeal.checkUpgrades());
	}

	@Test
	public void cartSurvivesTheRoundTripThroughItsFile() throws Exception {
		// The comma in the name checks that the JSON round trip keeps text that would split a
		// plain list.
		NewDrugDetail drug = drug("Feverex, Advance");
		drug.setDrugId(2);
		drug.setPackageQty("20");
		Pricing pricing = new Pricing();
		pricing.setListPrice(30f);
		pricing.setSalePrice(27f);
		drug.setPricing(pricing);
		PackageType pack = new PackageType();
		pack.setUnits(10);
		pack.setDescription("Strip of 10 Tablets");
		drug.setPackageTypeBean(pack);
		DrugQtyDisc disc = new DrugQtyDisc();
		disc.setQty("30");
		disc.setDiscountPercent(15f);
		drug.setDrugQtyDiscs(new ArrayList<DrugQtyDisc>(Arrays.asList(disc)));

		// The same "Pharma Deal" text cache and "Drugs" file that SearchTest reads as the saved
		// cart.
		FileCache cache = new FileCache(app, "Pharma Deal", "text");
		cache.saveTextFile(new ObjectMapper().writeValueAsString(Arrays.asList(drug)), "Drugs");
		// Reads the file back through the app's own parser, so nested pricing, package and
		// discount objects must survive serialisation.
		NewDrugDetail back = Utils.getDrugsList(cache.getTextFile("Drugs")).get(0);

		assertEquals("Feverex, Advance", back.getDrugName());
		assertEquals("20", back.getPackageQty());
		assertEquals(27f, back.getPricing().getSalePrice(), 0f);
		assertEquals(10, back.getPackageTypeBean().getUnits());
		assertEquals("30", back.getDrugQtyDiscs().get(0).getQty());
		cache.deleteFile("Drugs");
		// Once the file is deleted, getTextFile returns null rather than an empty stream.
		assertEquals(null, cache.getTextFile("Drugs"));
	}

	private static NewDrugDetail drug(String name) {
		NewDrugDetail d = new NewDrugDetail();
		d.setDrugName(name);
		return d;
	}
}
