/*
 * Exercises the side menu, the Support and User pages, message notifications and the Back key
 * against the launched Pharmadeal activity. Drawer actions go through tapMenu, which opens the
 * drawer from the header, scrolls the row for a title into view and clicks it. Checks read the
 * TabHost tab, each tab activity's ViewPager, the WebViews' last loaded URLs and intents started
 * from main or app. Restore tests keep an ActivityController so they can save state, destroy the
 * activity and build a new one from that Bundle. resetGlobals() is called between the two starts.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.pharmadeal.common.SearchAdapter;
import com.gallebex.pharmadeal.common.SupportAdapter;
import com.gallebex.pharmadeal.common.UserAdapter;
import com.gallebex.pharmadeal.message.MessageScreen;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.Utils;

import java.time.Duration;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The side menu, the support pages, the messages and the Back key. */
public class MenuTest extends AppTest {

	@Test
	public void sideMenuOpensEachPage() throws Exception {
		// Stored on the server so the Rate row has a store link to open.
		server.setSetting("SHARE_APP_URL_ANDROID", "market://details?id=com.gallebex.pharmadeal");
		launch();
		// title, tab, page of that tab's pager
		int[][] pages = {
				{ R.string.search, 0, SearchAdapter.searchPosition },
				{ R.string.upload_prescription, 0, SearchAdapter.prescPosition },
				{ R.string.order_history, 1, UserAdapter.historyPosition },
				{ R.string.most_used, 1, UserAdapter.mostUsedPosition },
				{ R.string.recent, 1, UserAdapter.recentPosition },
				{ R.string.profile, 1, UserAdapter.profilePosition },
				{ R.string.about, 2, SupportAdapter.aboutPosition },
				{ R.string.contact_us, 2, SupportAdapter.contactUsPosition },
				{ R.string.help, 2, SupportAdapter.helpPosition },
				{ R.string.settings, 2, SupportAdapter.settingsPosition },
				{ R.string.faq, 2, SupportAdapter.faqsPosition } };
		for (int[] p : pages) {
			String name = app.getString(p[0]);
			tapMenu(p[0]);
			// The title string is the assertion message, so a failure names the menu row.
			assertEquals(name, p[1], main.mTabHost.getCurrentTab());
			assertEquals(name, p[2], pager(p[1]).getCurrentItem());
			// Every page action must also close the drawer; tapMenu reopens it whenever it finds
			// it shut.
			assertFalse(name, drawer().isMenuVisible());
		}

		tapMenu(R.string.messages);
		// Messages opens its own activity instead of switching a tab.
		assertEquals(MessageScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(drawer().isMenuVisible());

		tapMenu(R.string.tele_order);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18001234567", call.getDataString());

		tapMenu(R.string.share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the stored SHARE_APP_URL, and that setting holds the server's app
		// page.
		assertEquals(setting("SHARE_APP_URL"), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(server.getBaseUrl() + "/pages/app.html", share.getStringExtra(Intent.EXTRA_TEXT));

		tapMenu(R.string.rate_the_app);
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens the Android-specific setting, not the shared link.
		assertEquals("market://details?id=com.gallebex.pharmadeal", rate.getDataString());

		tapMenu(R.string.user);
		assertEquals("User", ShadowToast.getTextOfLatestToast());

		// while the drug cache downloads, Profile is refused
		click(main.mTabHost.getTabWidget().getChildTabViewAt(0));
		Globals.cacheUpdateInProgress = true;
		// Main's tab is set to 0 just before this, so still reading 0 afterwards shows the refused
		// Profile row left the tabs alone.
		tapMenu(R.string.profile);
		assertEquals("Please try this feature after some time", ShadowToast.getTextOfLatestToast());
		assertEquals(0, main.mTabHost.getCurrentTab());
		// Cleared at once, because later taps would be refused while the flag is set.
		Globals.cacheUpdateInProgress = false;

		// the header: the logo goes Home, the cart icon to the Cart page
		click(root(main).findViewById(R.id.iv_cart_icon));
		// The cart icon opens the Cart item of the Home pager.
		assertEquals(SearchAdapter.cartPosition, home().viewPager.getCurrentItem());
		click(main.mTabHost.getTabWidget().getChildTabViewAt(2));
		// From the Support tab, the logo switches to tab 0 and also moves the Home pager to its
		// home item.
		click(root(main).findViewById(R.id.iv_logo_home));
		assertEquals(0, main.mTabHost.getCurrentTab());
		assertEquals(SearchAdapter.homePosition, home().viewPager.getCurrentItem());
	}

	@Test
	public void supportPagesFromTheStoredUrls() throws Exception {
		launch();
		click(main.mTabHost.getTabWidget().getChildTabViewAt(2));
		String base = server.getBaseUrl() + "/pages/";
		assertEquals(base + "about.html", pageUrl(SupportAdapter.aboutPosition));
		assertEquals(base + "contact.html", pageUrl(SupportAdapter.contactUsPosition));
		assertEquals(base + "help.html", pageUrl(SupportAdapter.helpPosition));
		assertEquals(base + "faq.html", pageUrl(SupportAdapter.faqsPosition));
		// Settings, like Most Used and Recent below, shows only placeholder text and no WebView.
		assertTrue(texts(shownPage(2, SupportAdapter.settingsPosition)).contains("Coming Soon"));
		click(main.mTabHost.getTabWidget().getChildTabViewAt(1));
		assertTrue(texts(shownPage(1, UserAdapter.mostUsedPosition)).contains("Coming Soon"));
		assertTrue(texts(shownPage(1, UserAdapter.recentPosition)).contains("Coming Soon"));

		// a second start the same day reads them back without asking /urls
		server.setSetting("ABOUTUS_URL", "http://127.0.0.1:1/moved.html");
		main.finish();
		// Cleared so the second start reads the support URLs from storage rather than from values
		// left in memory.
		resetGlobals();
		launch();
		click(main.mTabHost.getTabWidget().getChildTabViewAt(2));
		assertEquals(base + "about.html", pageUrl(SupportAdapter.aboutPosition));
		assertEquals(base + "faq.html", pageUrl(SupportAdapter.faqsPosition));
	}

	@Test
	public void messageFromNotificationToScreen() throws Exception {
		launch();
		Utils.generateMessage(app, "Order 1001 is out for delivery");
		settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted, as the shadow NotificationManager records it.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Order 1001 is out for delivery", n.tickerText.toString());
		assertEquals("Order 1001 is out for delivery", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The intent saved inside the notification's PendingIntent, used to start MessageScreen as
		// a tap would.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ActivityController<MessageScreen> controller = Robolectric.buildActivity(MessageScreen.class, open).setup();
		settle();
		View row = ((ListView) controller.get().findViewById(R.id.lv_message)).getChildAt(0);
		assertEquals("Order 1001 is out for delivery", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
		// A newly shown message uses the unread background.
		assertEquals(R.drawable.bg_message_unread_selector, shadowOf(row.getBackground()).getCreatedFromResId());

		// turned (made again): still listed once
		MessageScreen screen = controller.recreate().get();
		settle();
		// After recreate, the message is listed once, not added a second time.
		assertEquals(1, ((ListView) screen.findViewById(R.id.lv_message)).getCount());

		// a message while the screen is open is listed at once; what was shown is read now
		Utils.generateMessage(app, "Your reminder is due");
		settle();
		ListView list = (ListView) screen.findViewById(R.id.lv_message);
		assertEquals(2, list.getCount());
		// The newest message is at the top of the list.
		assertEquals("Your reminder is due", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
		// The message that was already on screen is now drawn with the read background.
		assertEquals(R.drawable.bg_message_read_selector, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backKey() throws Exception {
		launch();
		click(main.mTabHost.getTabWidget().getChildTabViewAt(1));
		// From the User tab, Back returns to tab 0; the same holds for Support below.
		back();
		assertEquals(0, main.mTabHost.getCurrentTab());
		click(main.mTabHost.getTabWidget().getChildTabViewAt(2));
		back();
		assertEquals(0, main.mTabHost.getCurrentTab());
		click(root(main).findViewById(R.id.iv_cart_icon));
		// From the Cart item, Back goes to the Home item instead of asking to exit.
		back();
		assertEquals(SearchAdapter.homePosition, home().viewPager.getCurrentItem());

		back();
		// Only on the Home item does Back ask to confirm the exit.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirm_to_exit), shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());
		back();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
		// Exit finishes the main activity alone; the tab activities are not finishing.
		assertFalse(home().isFinishing() || user().isFinishing() || support().isFinishing());
	}

	@Test
	public void supportPagesOpenPhoneAndMailLinksOutsideAndComeBackWhenMadeAgain() throws Exception {
		ActivityController<Pharmadeal> c = Robolectric.buildActivity(Pharmadeal.class).setup();
		main = c.get();
		settle();
		click(main.mTabHost.getTabWidget().getChildTabViewAt(2));
		String base = server.getBaseUrl() + "/pages/";
		// the Contact page, made beside About
		WebView contact = webPage(SupportAdapter.contactUsPosition);
		for (String link : new String[] { "tel:18001234567", "mailto:support@example.com" }) {
			// as the WebView asks when the link is tapped
			assertTrue(shadowOf(contact).getWebViewClient().shouldOverrideUrlLoading(contact, link));
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(link, open.getDataString());
		}
		// The Contact WebView still shows its own page after both links.
		assertEquals(base + "contact.html", shadowOf(contact).getLastLoadedUrl());

		// the system saves the app, ends it and makes it again from what it saved
		Bundle state = new Bundle();
		// Ends the first activity as the system would, and state is rebuilt from the saved Bundle.
		c.saveInstanceState(state).pause().stop().destroy();
		resetGlobals();
		main = Robolectric.buildActivity(Pharmadeal.class).setup(state).get();
		settle();
		click(main.mTabHost.getTabWidget().getChildTabViewAt(2));
		// After the restore, both WebViews load from the stored URLs again.
		assertEquals(base + "about.html", shadowOf(webPage(SupportAdapter.aboutPosition)).getLastLoadedUrl());
		assertEquals(base + "contact.html", shadowOf(webPage(SupportAdapter.contactUsPosition)).getLastLoadedUrl());
	}

	/** The WebView of the Support pager's page at position, as its fragment manager holds it. */
	private WebView webPage(int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". This
		// finds the live fragment the manager holds, which can differ from a new one that getItem
		// would create.
		return (WebView) support().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager
				+ ":" + position).getView().findViewById(R.id.wv_html_page);
	}

	/** A press of BACK as the window delivers it. */
	private void back() throws Exception {
		// Down followed by Up, as the window sends a full BACK press.
		root(main).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root(main).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private ListView menu() {
		return (ListView) root(main).findViewById(R.id.menu_listview);
	}

	private MenuDrawer drawer() {
		// Starts at the menu list and climbs the parents until it reaches the MenuDrawer; the list
		// must sit inside one.
		View view = menu();
		while (!(view instanceof MenuDrawer)) {
			view = (View) view.getParent();
		}
		return (MenuDrawer) view;
	}

	/** Opens the drawer (the actions leave it open) and taps the row titled title. */
	private void tapMenu(int title) throws Exception {
		if (!drawer().isMenuVisible()) {
			// The left header image opens the drawer; the one-second idle lets the slide finish
			// before visibility is checked.
			assertTrue(root(main).findViewById(R.id.header_left_img).performClick());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(drawer().isMenuVisible());
		}
		ListView list = menu();
		int pos = 0;
		// Finds the row by comparing title resource ids; the title must be in
		// Globals.sideMenuItems.
		while (Globals.sideMenuItems.get(pos).getTitle() != title) {
			pos++;
		}
		// Scrolls the row into view. The idle lays it out, so the child at pos minus the first
		// visible position is that row.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// Confirms the row clicked shows the expected title, so a list out of step with
		// sideMenuItems fails here.
		assertEquals(app.getString(title), ((TextView) row.findViewById(R.id.tv_menu_row_text)).getText().toString());
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		settle();
		// let the drawer's slide finish
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ViewPager pager(int tab) {
		// Tab 0 is the Home activity, 1 User and 2 Support.
		return (ViewPager) root(tab == 0 ? home() : tab == 1 ? user() : support()).findViewById(R.id.view_pager);
	}

	/** The page shown after swiping the tab's pager to position. */
	private View shownPage(int tab, int position) throws Exception {
		ViewPager pager = pager(tab);
		// The pager is moved first so the page's view exists before getItem's fragment view is
		// read.
		pager.setCurrentItem(position);
		settle();
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	private String pageUrl(int position) throws Exception {
		View page = shownPage(2, position);
		// The URL the page's WebView last loaded, as the shadow records it.
		return shadowOf((WebView) page.findViewById(R.id.wv_html_page)).getLastLoadedUrl();
	}
}
