/*
 * Drives the Home tab of the Pharmadeal activity under Robolectric. Each test prepares state
 * before launch(): the SIM state on the shadowed TelephonyManager, an ad added on the server, or a
 * cached ad and stored settings. It then taps tiles and reads the result from the Home pager
 * position, the next started intent or the latest toast. The carousel tests poll with waitFor
 * while the ADPager's timer turns pages, and count running Timer threads across a view rebuild and
 * an activity restore.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.gallebex.custom.adpager.ADPager;
import com.gallebex.pharmadeal.datacache.DbWrapper;
import com.gallebex.pharmadeal.response.data.AdUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Home page: its three tiles and the ad carousel. */
public class HomeTest extends AppTest {

	/**
	 * The view is looked up from home()'s root on every call, so a tile is found even after
	 * navigation has rebuilt the Home views.
	 */
	private View tile(int id) {
		return root(home()).findViewById(id);
	}

	/**
	 * The cast holds only while the view with id pager is an ADPager.
	 */
	private ADPager ads() {
		return (ADPager) root(home()).findViewById(R.id.pager);
	}

	/**
	 * Both tests call this before launch(), so the state is already set when the Tele Order tile
	 * is tapped.
	 */
	private void simState(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
	}

	@Test
	public void tilesOpenSearchPrescriptionAndTeleOrder() throws Exception {
		simState(TelephonyManager.SIM_STATE_READY);
		launch();
		click(tile(R.id.layout_drug_search));
		assertEquals(1, home().viewPager.getCurrentItem());
		// Sends the Home pager back to page 0, so the next tile is tapped from the Home page.
		click(root(main).findViewById(R.id.iv_logo_home));
		assertEquals(0, home().viewPager.getCurrentItem());
		click(tile(R.id.layout_upload_prescription));
		assertEquals(2, home().viewPager.getCurrentItem());
		click(root(main).findViewById(R.id.iv_logo_home));
		click(tile(R.id.layout_tele_order));
		// getNextStartedActivity takes the intent off the shadow's queue, so each start is seen
		// once.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18001234567", call.getDataString());
	}

	@Test
	public void teleOrderWithoutSimOnlyTellsSo() throws Exception {
		simState(TelephonyManager.SIM_STATE_ABSENT);
		launch();
		click(tile(R.id.layout_tele_order));
		assertEquals("No Sim Card", ShadowToast.getTextOfLatestToast());
		// Null means no call intent was started; the toast was the only result.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void carouselAdvancesEveryThreeSecondsAndOpensTheShownAd() throws Exception {
		// With this ad added, the pager has four children, so the server already holds three ads,
		// as the restore test below also finds.
		server.addAd(new ObjectMapper().readTree("{\"image\": \"ad4.png\", \"color\": \"8E24AA\", "
				+ "\"actionUrl\": \"/pages/app.html\", \"fromDays\": -30, \"tillDays\": 365}"));
		// Taken before launch() so the elapsed time covers every carousel step.
		long start = System.currentTimeMillis();
		launch();
		final ADPager pager = ads();
		assertEquals(4, pager.getChildCount());
		// Seeded with the first screen, so the list records the order of screens from the start.
		final List<Integer> shown = new ArrayList<Integer>(Arrays.asList(pager.getCurrentScreen()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A screen is recorded only when it differs from the last one, so repeated polls
				// between steps add nothing. Five entries are the first screen plus four steps,
				// the last one wrapping back to 0.
				if (pager.getCurrentScreen() != shown.get(shown.size() - 1)) {
					shown.add(pager.getCurrentScreen());
				}
				return shown.size() == 5;
			}
		});
		// a step every 3 s through every ad, wrapping after the last
		assertEquals(Arrays.asList(0, 1, 2, 3, 0), shown);
		// Four steps of 3000 ms each give at least 12000 ms.
		assertTrue(System.currentTimeMillis() - start >= 12000);
		pager.snapToScreen(1);
		// After the snap, the ad that is no longer shown is GONE.
		assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
		click(pager.getChildAt(1));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Screen 1 holds one of the server's own ads; its action path comes back joined to the
		// server's base URL.
		assertEquals(server.getBaseUrl() + "/pages/help.html", open.getDataString());
	}

	@Test
	public void adsComeFromTheTableWhenNoneWereFetched() throws Exception {
		AdUrl ad = new AdUrl();
		ad.setUrl(server.getBaseUrl() + "/images/ad2.png");
		ad.setActionUrl("http://example.com/offer");
		ad.setValidFrom(new Date());
		ad.setValidTill(new Date());
		// The cached ad's validity runs from now till now.
		new DbWrapper().cacheAds(Arrays.asList(ad), app);
		// started earlier today: no fetch of /urls
		setting("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		setting("MIN_APP_VERSION", "1.0.0");
		setting("CUR_APP_VERSION", "1.0.0");
		launch();
		assertEquals(1, ads().getChildCount());
		click(ads().getChildAt(0));
		assertEquals("http://example.com/offer", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** Timer threads with a task to run (the ad carousels), not the idle ones. */
	private static int timers() {
		// Counts threads named "Timer-..." that are not in WAITING, across every live thread in
		// the JVM.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getName().startsWith("Timer-") && t.getState() != Thread.State.WAITING ? 1 : 0;
		}
		return n;
	}

	@Test
	public void homeLeftOrMadeAgainKeepsOneCarouselTimer() throws Exception {
		// The controller is kept so the same activity can later be saved and destroyed in order.
		ActivityController<Pharmadeal> c = Robolectric.buildActivity(Pharmadeal.class).setup();
		main = c.get();
		settle();
		// Baseline taken after settle(), so later counts compare against a Home that is already
		// running its carousel.
		final int before = timers();
		// the Cart page lets Home's view go; Home makes it again
		click(root(main).findViewById(R.id.iv_cart_icon));
		click(root(main).findViewById(R.id.iv_logo_home));
		// Passes once the rebuilt Home leaves the same number of running timers as before, which
		// means the old carousel's timer no longer runs.
		waitFor(() -> timers() == before);

		// the system saves the app and makes it again from that (a turn of the phone)
		Bundle state = new Bundle();
		// Saves, then pauses, stops and destroys in the order the system uses, before a new
		// activity is built from the same Bundle.
		c.saveInstanceState(state).pause().stop().destroy();
		main = Robolectric.buildActivity(Pharmadeal.class).setup(state).get();
		settle();
		// The three server ads are shown again after the restore.
		assertEquals(3, ads().getChildCount());
		waitFor(() -> timers() == before);
	}
}
