/*
 * Exercises the Search page from the Home tab: typing a query, reading the result rows and their
 * underlined matches, opening a drug's details and substitutes, and adding or removing cart lines
 * through the quantity popup. openSearch sets the page field, and every find, text and type call
 * searches only that page, so each test must call it first. Adding to the cart first asks for the
 * customer form, then the popup. The results are checked against the server's order record, the
 * saved cart file, Globals.addedDrugs and the badge. Some tests change the server's drug records
 * before searching to see how the screen copes with missing fields.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.data.NewCustOrder;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drug search on the Search page, the drug's details, and adding a drug or substitute to the cart. */
public class SearchTest extends AppTest {

	/**
	 * The Search page's root inside the home pager. It is null until openSearch runs, so the
	 * lookup helpers must not be used before it.
	 */
	private View page;

	/** Launches and taps the Drug Search tile; page is the Search page's view. */
	private void openSearch() throws Exception {
		launch();
		click(root(home()).findViewById(R.id.layout_drug_search));
		page = root(home()).findViewById(R.id.et_search_text);
		// Climbs from the search box up to the child that sits directly in the home pager, so
		// later lookups cannot hit same-id views on other pages. The search box must be inside
		// that pager.
		while (page.getParent() != home().viewPager) {
			page = (View) page.getParent();
		}
	}

	/**
	 * The unchecked cast only fails where the caller uses the result, with a ClassCastException if
	 * the id names another kind of view.
	 */
	private <T extends View> T find(int id) {
		@SuppressWarnings("unchecked")
		T v = (T) page.findViewById(id);
		return v;
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void type(int id, String text) throws Exception {
		((EditText) find(id)).setText(text);
		// Settles after typing, since changing the text starts the search.
		settle();
	}

	private List<CharSequence> results() {
		ListView list = find(R.id.lv_search_result);
		List<CharSequence> rows = new ArrayList<CharSequence>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row fresh from the adapter with no recycled view. It keeps the name as a
			// CharSequence so the underline spans stay for underlined().
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_drug_name)).getText());
		}
		return rows;
	}

	private void tapResult(int position) throws Exception {
		ListView list = find(R.id.lv_search_result);
		// Clicks a freshly built row at that position, with the position doubling as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/**
	 * Joins the text under every UnderlineSpan in span order, so for "ParacetAMol" it gives "AM",
	 * the part that matched the query.
	 */
	private static String underlined(CharSequence text) {
		Spanned s = (Spanned) text;
		StringBuilder sb = new StringBuilder();
		for (UnderlineSpan u : s.getSpans(0, s.length(), UnderlineSpan.class)) {
			sb.append(s.subSequence(s.getSpanStart(u), s.getSpanEnd(u)));
		}
		return sb.toString();
	}

	private static int imageOf(View image) {
		// Gives the resource id the drawable was created from, which tells the add-to-cart and
		// added-to-cart icons apart.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null once the latest dialog has been dismissed, so a stale message from an
		// earlier search is not mistaken for a new one.
		return d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	/** Fills the customer form with a mobile number and submits it. */
	private void submitCustomer(String mobile) throws Exception {
		// The form must already be on screen: the add tap opens it while no customer is stored.
		assertEquals(View.VISIBLE, find(R.id.layout_cust_detail).getVisibility());
		type(R.id.et_username, "Asha");
		type(R.id.et_mobile_number, mobile);
		click(find(R.id.btn_submit));
	}

	/** The quantity picker: presses + the given times, then the add (or save) button. */
	private void pick(int plus, int button) throws Exception {
		// Each + press adds one package to the count. The popup must close after the final button,
		// which also checks that the action was accepted.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		for (int i = 0; i < plus; i++) {
			click(content.findViewById(R.id.increment));
		}
		click(content.findViewById(button));
		assertTrue(!popup.isShowing());
	}

	private List<NewCustOrder> serverCart() throws Exception {
		// Asks the server for the order whose id is stored locally, so it shows what was really
		// sent and not what the screen holds.
		InputStream is = HttpRequest.getInputStreamFromUrl(server.getBaseUrl() + "/newCustOrder?orderId=" + setting("ORDER ID"));
		return ((NewOrderResponse) Utils.parseResponse(is, NewOrderResponse.class)).getOrder().getcOrders();
	}

	/** The stand-in's own record of a drug, which it sends as it stands. */
	@SuppressWarnings("unchecked")
	private NewDrugDetail serverDrug(int id) {
		// The map is shared with the server, so a test can change a drug in it before searching
		// and the server sends the changed record.
		return ((Map<Integer, NewDrugDetail>) ReflectionHelpers.getField(server, "drugs")).get(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String savedCart() throws Exception {
		// The \A delimiter makes Scanner return the whole file as one token.
		return new Scanner(new FileCache(app, "Pharma Deal", "text").getTextFile("Drugs"), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void searchesTheDrugTableAndShowsTheTappedDrug() throws Exception {
		// started earlier today: this start fills the drugs table
		setting("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		setting("MIN_APP_VERSION", "1.0.0");
		setting("CUR_APP_VERSION", "1.0.0");
		openSearch();
		type(R.id.et_search_text, "am");
		List<CharSequence> rows = results();
		// Rows show the matched letters in capitals wherever they occur, as in "ParacetAMol",
		// while the details below keep the drug's own spelling.
		assertEquals("[AMoxicillin 250mg Capsule, AMoxo \"DT\", 125mg Syrup, ParacetAMol 500mg Tablet]", rows.toString());
		assertEquals("AM", underlined(rows.get(2)));

		tapResult(0);
		assertEquals(View.VISIBLE, find(R.id.layout_details).getVisibility());
		assertEquals(View.GONE, find(R.id.lv_search_result).getVisibility());
		assertEquals("Amoxicillin 250mg Capsule", text(R.id.tv_selected_drug_name));
		// The details come from the tapped drug's record: the package text in brackets and the
		// prices with two decimals. For example a 60.00 MRP and a 54.00 price give a discount of
		// 6.00, which is 10%.
		assertEquals("(Strip of 10 Capsules)", text(R.id.tv_package_desc));
		assertEquals("Acme Pharma Ltd", text(R.id.tv_manufacturer));
		assertEquals("60.00", text(R.id.tv_mrp));
		assertEquals("54.00", text(R.id.tv_our_price));
		assertEquals("6.00 (10%)", text(R.id.tv_discount_price));
		assertEquals("Buy 2 strips or more: 12% off", text(R.id.tv_dsc_remarks));
		assertEquals("10", text(R.id.tv_drug_qty));
		ListView subs = find(R.id.lv_substitutes);
		assertEquals(View.VISIBLE, subs.getVisibility());
		assertEquals(1, subs.getAdapter().getCount());
		View sub = subs.getAdapter().getView(0, null, subs);
		assertEquals("Amoxo \"DT\", 125mg Syrup", ((TextView) sub.findViewById(R.id.tv_sub_drug_name)).getText().toString());
		assertEquals("42.00", ((TextView) sub.findViewById(R.id.tv_sub_our_price)).getText().toString());
	}

	@Test
	public void withAnEmptyTableTheServerIsAskedAndItsErrorsShown() throws Exception {
		openSearch();
		type(R.id.et_search_text, "p");
		// A single letter is too short to search: a toast asks for 2 letters and the list stays
		// empty.
		assertEquals("Please enter atleast 2 letters to search the drug", ShadowToast.getTextOfLatestToast());
		assertTrue(results().isEmpty());

		type(R.id.et_search_text, "500");
		List<CharSequence> rows = results();
		// With no local table the server's answer sets the order. The match can be in the middle
		// of the name, as the underline on "500" shows.
		assertEquals("[Paracetamol 500mg Tablet, Feverex, Advance 500mg Tablet]", rows.toString());
		assertEquals("500", underlined(rows.get(1)));

		type(R.id.et_search_text, "zz");
		assertEquals("No drugs found for \"zz\"", alert());

		type(R.id.et_search_text, "rani");
		tapResult(0);
		// Opening a result the server says is unavailable shows an alert and leaves the details
		// hidden.
		assertEquals("This drug is not available", alert());
		assertEquals(View.GONE, find(R.id.layout_details).getVisibility());
	}

	@Test
	public void addingADrugRegistersTheCustomerThenAddsAndRemovesTheCartLine() throws Exception {
		openSearch();
		type(R.id.et_search_text, "para");
		tapResult(0);
		click(find(R.id.iv_drug_add_to_cart));
		submitCustomer("98765");
		assertEquals("Please enter 10 digit mobile number. It is mandatory", ShadowToast.getTextOfLatestToast());
		// A short number is refused before registering, so no customer id is stored.
		assertEquals("", setting("CUST ID"));

		submitCustomer("9876543210");
		// A valid number registers the customer, stores the id, the number and the customer as
		// JSON containing the name, then hides the form.
		assertEquals("1", setting("CUST ID"));
		assertEquals("9876543210", setting("MOBILE_NUMBER"));
		assertTrue(setting("CUSTOMER").contains("\"Asha\""));
		assertEquals(View.GONE, find(R.id.layout_cust_detail).getVisibility());
		// three packages of 10 reach the quantity discount
		pick(2, R.id.pref_addtocart);
		assertEquals("1001", setting("ORDER ID"));
		assertEquals(30, serverCart().get(0).getQty());
		assertTrue(savedCart(), savedCart().contains("\"packageQty\":\"30\""));
		assertEquals("1", main.badge.getText().toString());
		assertEquals(R.drawable.added_to_cart, imageOf(find(R.id.iv_drug_add_to_cart)));
		assertEquals("30", text(R.id.tv_drug_qty));
		// 30 reaches the quantity discount, so a 20.00 MRP drops by 15% to 17.00, shown as 3.00
		// (15%).
		assertEquals("17.00", text(R.id.tv_our_price));
		assertEquals("3.00 (15%)", text(R.id.tv_discount_price));

		click(find(R.id.iv_drug_add_to_cart));
		// For a drug already in the cart the popup's add button reads Save.
		assertEquals("Save", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pref_addtocart)).getText().toString());
		// Removing the line empties the server order, the saved file (to an empty JSON array),
		// Globals.addedDrugs and the badge, and the icon goes back to add.
		pick(0, R.id.pref_remove);
		assertTrue(serverCart().isEmpty());
		assertEquals("[]", savedCart());
		assertTrue(Globals.addedDrugs.isEmpty());
		assertEquals("0", main.badge.getText().toString());
		assertEquals(R.drawable.add_to_cart, imageOf(find(R.id.iv_drug_add_to_cart)));
	}

	@Test
	public void addingASubstituteRegistersTheCustomerThenAddsIt() throws Exception {
		openSearch();
		type(R.id.et_search_text, "amoxi");
		tapResult(0);
		ListView subs = find(R.id.lv_substitutes);
		click(subs.getAdapter().getView(0, null, subs).findViewById(R.id.iv_sub_add_to_cart));
		submitCustomer("9876543210");
		pick(1, R.id.pref_addtocart);
		NewCustOrder line = serverCart().get(0);
		assertEquals(4, line.getDrugDetail().getDrugId());
		assertEquals(3, line.getSubstituteOf());
		// The line records the substitute's own id plus the id of the drug it replaces. One press
		// takes the count to 2.
		assertEquals(2, line.getQty());
		NewDrugDetail added = Globals.addedDrugs.get(0);
		assertEquals(4, added.getDrugId());
		assertEquals("1", main.badge.getText().toString());
		assertEquals(R.drawable.added_to_cart, imageOf(subs.getAdapter().getView(0, null, subs).findViewById(R.id.iv_sub_add_to_cart)));
		// Only the substitute's icon changes; the main drug was not added.
		assertEquals(R.drawable.add_to_cart, imageOf(find(R.id.iv_drug_add_to_cart)));

		// the next start reads the saved cart back
		resetGlobals();
		launch();
		assertEquals("1", main.badge.getText().toString());
		assertEquals(3, Globals.addedDrugs.get(0).getSubstituteOf());
		assertEquals("2", Globals.addedDrugs.get(0).getPackageQty());
	}

	@Test
	public void drugsSentWithoutQuantityPackageOrPricingShowAndAdd() throws Exception {
		// the cart holds another drug from an earlier start
		new FileCache(app, "Pharma Deal", "text").saveTextFile(new ObjectMapper().writeValueAsString(Arrays.asList(serverDrug(5))), "Drugs");
		// Amoxicillin comes without a quantity, its substitute without a package, Feverex without pricing
		serverDrug(3).setPackageQty(null);
		serverDrug(4).setPackageTypeBean(null);
		serverDrug(4).setPackageQty(null);
		serverDrug(2).setPricing(null);
		openSearch();
		type(R.id.et_search_text, "amoxi");
		tapResult(0);
		// With no quantity sent, the drug still shows 10, and the substitute with neither a
		// package nor a quantity still gets its price.
		assertEquals("10", text(R.id.tv_drug_qty));
		ListView subs = find(R.id.lv_substitutes);
		assertEquals("42.00", text(subs.getAdapter().getView(0, null, subs), R.id.tv_sub_our_price));

		type(R.id.et_search_text, "para");
		tapResult(0);
		View sub = subs.getAdapter().getView(0, null, subs);
		// Feverex has no pricing, so its MRP is left blank but it can still be added, with a
		// quantity of 15.
		assertEquals("", text(sub, R.id.tv_sub_mrp));
		click(sub.findViewById(R.id.iv_sub_add_to_cart));
		submitCustomer("9876543210");
		pick(0, R.id.pref_addtocart);
		assertEquals(2, serverCart().get(0).getDrugDetail().getDrugId());
		assertEquals(15, serverCart().get(0).getQty());
	}

	@Test
	public void aDrugOrSubstituteWithoutDiscountOrMakerShowsNoneOfTheLastOnes() throws Exception {
		// Feverex without a maker; Amoxicillin and its substitute without a discount
		serverDrug(2).setManufacturer(null);
		// A sale price equal to the MRP gives no discount, so the discount text is blank below.
		serverDrug(3).getPricing().setSalePrice(60);
		serverDrug(4).getPricing().setSalePrice(45);
		openSearch();
		type(R.id.et_search_text, "para");
		tapResult(0);
		assertEquals("2.00 (10%)", text(R.id.tv_discount_price));
		ListView subs = find(R.id.lv_substitutes);
		View row = subs.getAdapter().getView(0, null, subs);
		// A null maker hides its text but keeps its space, and a 30.00 MRP against 27.00 still
		// shows 3.00 (10%).
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_sub_manufacturer).getVisibility());
		assertEquals("3.00 (10%)", text(row, R.id.tv_sub_discount_price));

		type(R.id.et_search_text, "amoxi");
		tapResult(0);
		assertEquals("60.00", text(R.id.tv_our_price));
		assertEquals("", text(R.id.tv_discount_price));
		// the list uses the row again for the next drug's substitute
		row = subs.getAdapter().getView(0, row, subs);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_sub_manufacturer).getVisibility());
		assertEquals("Medico Labs", text(row, R.id.tv_sub_manufacturer));
		assertEquals("", text(row, R.id.tv_sub_discount_price));
	}

	@Test
	public void closingTheAppWhileASearchRunsShowsNothingMore() throws Exception {
		// The controller is kept so the test can destroy the activity while the search request
		// waits.
		ActivityController<Pharmadeal> c = Robolectric.buildActivity(Pharmadeal.class).setup();
		main = c.get();
		settle();
		click(root(home()).findViewById(R.id.layout_drug_search));
		EditText search = (EditText) root(home()).findViewById(R.id.et_search_text);
		// the app is closed while the search waits on the server (which answers under its lock)
		synchronized (server) {
			search.setText("zz");
			main.finish();
			c.pause().stop().destroy();
		}
		settle();
		// "zz" normally ends in a no-drugs alert. After the activity is gone the late reply must
		// not show one.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
