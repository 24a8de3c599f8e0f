/*
 * Drives the cart page through the real UI and checks both the screen and the server's copy of the
 * order. Helpers either seed the cart files before launch or add a drug through search, open the
 * cart through the main activity, and read orders back with the app's own URL builders and parser.
 * Each UI helper settles, so its effects are visible to the next assertion.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.common.SearchAdapter;
import com.gallebex.pharmadeal.common.UserAdapter;
import com.gallebex.pharmadeal.custom.ADZoomImageView;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.response.NewDrugResponse;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.data.NewCustOrder;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart page: totals, tabs, quantities, deletes, coupon, placing the order and its reminder. */
public class CartTest extends AppTest {

	/**
	 * Image bytes decoded once from Base64; seedPrescription writes them to a file and tests
	 * compare the server's stored copy with them byte for byte.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	// Fragment views are made again when the pager comes back to a page, so they are looked up anew.
	private View page(int position) {
		// Fragment.getView is null for a page whose view hasn't been created, so callers open the
		// page before reading it.
		return ((SearchAdapter) home().viewPager.getAdapter()).getItem(position).getView();
	}

	private View cart() throws Exception {
		// goToCart switches the pager, and settle lets the cart fragment build and load before its
		// view is read.
		main.goToCart();
		settle();
		return page(SearchAdapter.cartPosition);
	}

	private static String text(View parent, int id) {
		// The id must name a TextView inside parent; otherwise the lookup or cast fails and the
		// test errors.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(View parent, int listId, int index) {
		ListView list = (ListView) parent.findViewById(listId);
		// getChildAt counts only laid-out rows, so index 0 is the first row on screen and a row
		// not laid out gives null.
		return list.getChildAt(index);
	}

	private static void answer(int button) throws Exception {
		// The latest dialog must still be showing; button is an AlertDialog constant such as
		// BUTTON_POSITIVE. No settle follows the click, so callers settle when the answer starts
		// work.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
	}

	/** Adds a drug as a user does: search, tap the first result, register if asked, pick packs. */
	private void addDrug(String search, int packs) throws Exception {
		home().goToSearch();
		settle();
		final View page = page(SearchAdapter.searchPosition);
		((EditText) page.findViewById(R.id.et_search_text)).setText(search);
		final ListView results = (ListView) page.findViewById(R.id.lv_search_result);
		// Search results come from background work, so the test waits for a first row and then
		// passes a fresh row view for position 0 as the tapped item.
		waitFor(() -> results.getAdapter().getCount() > 0);
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		// The details panel shows only once the drug detail has loaded.
		waitFor(() -> page.findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
		click(page.findViewById(R.id.iv_drug_add_to_cart));
		// The form is filled only when it is showing, so the helper works both before and after
		// registration; the address typed here is the one a placed order later carries.
		if (page.findViewById(R.id.layout_cust_detail).getVisibility() == View.VISIBLE) {
			((EditText) page.findViewById(R.id.et_mobile_number)).setText("9876543210");
			((EditText) page.findViewById(R.id.et_address1)).setText("12 Main Road");
			((EditText) page.findViewById(R.id.et_zippr_code)).setText("ZP1234");
			click(page.findViewById(R.id.btn_submit));
		}
		pick(packs);
	}

	/** In the open quantity picker, steps up to the given packs and saves. */
	private void pick(int packs) throws Exception {
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		// The picker opens at one pack, so increment is clicked packs - 1 times: pick(1) saves at
		// once and pick(3) clicks twice, giving 10 and 30 units of a 10-tablet strip.
		for (int i = 1; i < packs; i++) {
			click(picker.getContentView().findViewById(R.id.increment));
		}
		click(picker.getContentView().findViewById(R.id.pref_addtocart));
	}

	/** The cart file as the app saves it: the drug as /newDrug returns it, with a quantity in units. */
	private void seedCart(int drugId, int units) throws Exception {
		// The drug is fetched through the app's own URL and parser, so the seeded entry has the
		// fields the app stores; packageQty takes units, not packs, and 10 is one 10-tablet strip.
		NewDrugResponse r = (NewDrugResponse) Utils.parseResponse(HttpRequest.getInputStreamFromUrl(
				PharmaDealUtils.getDrugDetailFromIdNew(0, drugId, app)), NewDrugResponse.class);
		NewDrugDetail drug = r.getDrug();
		drug.setPackageQty(String.valueOf(units));
		// Saved before launch so the app reads it as an existing cart; seedCart(1, 10) shows the
		// same 18.00 total as adding one strip through search.
		new FileCache(app, "Pharma Deal", "text").saveTextFile(
				new ObjectMapper().writeValueAsString(Collections.singletonList(drug)), "Drugs");
	}

	/** The order as the server keeps it, read through the app's own order details request. */
	private NewOrder order(int id) throws Exception {
		// Read through the app's order details URL, this is the server's record, not what the
		// screen shows.
		return ((NewOrderResponse) Utils.parseResponse(HttpRequest.getInputStreamFromUrl(
				PharmaDealUtils.getOrderDetailsUrlNew(id, app)), NewOrderResponse.class)).getOrder();
	}

	// A radio button has no click listener of its own; checking it is what the tap does.
	private void check(View radio) throws Exception {
		radio.performClick();
		settle();
	}

	/** An image the server keeps, fetched the way the app shows it. */
	static byte[] download(String baseUrl, String path) throws Exception {
		// The seeded image was a path on the device, so a path under /UploadPrescriptions/ shows
		// the server stored its own copy instead of echoing the local path.
		assertTrue(path, path.startsWith("/UploadPrescriptions/"));
		InputStream in = HttpRequest.getInputStreamFromUrl(baseUrl + path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reading a byte at a time costs little here since the body is already in memory.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	private void applyCoupon(View cart, String code) throws Exception {
		click(cart.findViewById(R.id.tv_enter_coupon));
		// The code field is only reachable after tapping the coupon prompt, hence the check before
		// typing.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_coupon).getVisibility());
		((EditText) cart.findViewById(R.id.et_coupon_code)).setText(code);
		click(cart.findViewById(R.id.btn_apply));
	}

	private void placeOrder(View cart) throws Exception {
		click(cart.findViewById(R.id.btn_place_order));
		// The reminder layout appears only after the server accepts the order, so its visibility
		// marks success; a refused order leaves it GONE.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_reminder).getVisibility());
	}

	@Test
	public void headerCartIconAndBadgeHideOnTheCartPageOnly() throws Exception {
		// Seeded before launch so the badge count comes from the saved file.
		seedCart(1, 10);
		launch();
		View icon = root(main).findViewById(R.id.iv_cart_icon);
		click(icon);
		// On the cart page the header cart icon and badge are hidden; the logo goes home and
		// brings both back, with the badge counting one item.
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(View.GONE, main.badge.getVisibility());
		click(root(main).findViewById(R.id.iv_logo_home));
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.VISIBLE, main.badge.getVisibility());
		assertEquals("1", main.badge.getText().toString());
	}

	@Test
	public void cartShowsTotalsChangesQuantityAndDeletesADrug() throws Exception {
		launch();
		addDrug("Paracetamol", 1);
		View cart = cart();
		String shown = texts(cart);
		// texts lists visible text depth-first, so the count, drug name and pack line must appear
		// in this order.
		assertTrue(shown, shown.contains("1 Item\nParacetamol 500mg Tablet\nStrip of 10 Tablets\n"));
		// one strip of 10 tablets
		assertEquals("10", text(cart, R.id.tv_qty));
		assertEquals("10 Tablets", text(cart, R.id.tv_qty_desc));
		// MRP 20.00 at 2.00 a tablet, our price 18.00 after 10%, so the discount line reads "(10%)
		// 2.00".
		assertEquals("20.00", text(cart, R.id.tv_cart_total_mrp));
		assertEquals("18.00", text(cart, R.id.tv_cart_total_our_price));
		assertEquals("(10%) 2.00", text(cart, R.id.tv_cart_total_discount));

		// three strips reach the first quantity discount (15% from 30 tablets)
		click(row(cart, R.id.lv_cart_items, 0).findViewById(R.id.layout_qty));
		pick(3);
		assertEquals("30 Tablets", text(cart, R.id.tv_qty_desc));
		// Thirty tablets: MRP 3 x 20.00 = 60.00, 15% off gives 51.00 and a 9.00 discount, and the
		// per-strip price falls to 17.00.
		assertEquals("60.00", text(cart, R.id.tv_cart_total_mrp));
		assertEquals("51.00", text(cart, R.id.tv_cart_total_our_price));
		assertEquals("(15%) 9.00", text(cart, R.id.tv_cart_total_discount));
		assertEquals("17.00", text(cart, R.id.tv_cart_our_price));
		// ORDER ID names the server-side order that holds the cart; changing the quantity updates
		// that order, which now holds 30 units.
		int orderId = Integer.parseInt(setting("ORDER ID"));
		assertEquals(30, order(orderId).getcOrders().get(0).getQty());

		click(row(cart, R.id.lv_cart_items, 0).findViewById(R.id.iv_delete_item));
		assertEquals(app.getString(R.string.delete_drug_conf),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the delete empties the cart: the count reads "0", the place order button
		// hides, the badge drops and the server's order loses its line.
		answer(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals("0", text(cart, R.id.tv_cart_count));
		assertEquals(View.GONE, cart.findViewById(R.id.btn_place_order).getVisibility());
		assertEquals("0", main.badge.getText().toString());
		assertTrue(order(orderId).getcOrders().isEmpty());
	}

	/** The cart's prescription file as the app saves it, with one image file. */
	static void seedPrescription(Application app) throws Exception {
		// A real image file is written and its path stored in the prescription, which is saved as
		// the "Prescription" file the app reads at launch.
		File image = new File(app.getFilesDir(), "presc.png");
		FileOutputStream out = new FileOutputStream(image);
		out.write(PNG);
		out.close();
		NewCustPrescription p = new NewCustPrescription();
		p.setNotes("Before meals");
		p.setImages(Arrays.asList(image.getPath()));
		new FileCache(app, "Pharma Deal", "text").saveTextFile(
				new ObjectMapper().writeValueAsString(Collections.singletonList(p)), "Prescription");
	}

	@Test
	public void cartPrescriptionsTabShowsZoomsAndDeletes() throws Exception {
		seedPrescription(app);
		launch();
		// A prescription on its own counts as one cart item in the badge.
		assertEquals("1", main.badge.getText().toString());
		View cart = cart();
		check(cart.findViewById(R.id.rb_prescriptions));
		// The tabs swap the drugs and prescriptions layouts, with only one visible at a time.
		assertEquals(View.GONE, cart.findViewById(R.id.layout_drugs).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_prescriptions).getVisibility());
		View row = row(cart, R.id.lv_added_prescriptions, 0);
		assertEquals("Before meals", text(row, R.id.tv_notes));

		GridView images = (GridView) row.findViewById(R.id.gv_pres_images);
		// Tapping an image opens a zoom dialog whose image loads in the background, so the test
		// waits for a drawable before closing it with the negative button.
		images.performItemClick(images.getChildAt(0), 0, 0);
		AlertDialog zoom = ShadowAlertDialog.getLatestAlertDialog();
		final ADZoomImageView full = (ADZoomImageView) zoom.findViewById(R.id.adIV_zoomImage);
		waitFor(() -> full.getDrawable() != null);
		answer(AlertDialog.BUTTON_NEGATIVE);

		click(row.findViewById(R.id.iv_delete_prescription));
		assertEquals(app.getString(R.string.delete_presc_conf),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		settle();
		// With its only prescription deleted the tab shows its empty message, nothing is left to
		// order and the badge drops to 0; switching back shows the drugs layout again.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_no_presc).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.btn_place_order).getVisibility());
		assertEquals("0", main.badge.getText().toString());
		check(cart.findViewById(R.id.rb_drugs));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_drugs).getVisibility());
	}

	@Test
	public void couponTakesItsPercentageOffTheTotal() throws Exception {
		seedCart(1, 10);
		launch();
		View cart = cart();
		applyCoupon(cart, "SAVE10");
		// On one strip, 10% of our price 18.00 is 1.80, leaving 16.20 to pay. The total discount
		// adds 2.00 + 1.80 = 3.80, shown as 19% of the 20.00 MRP, and once a coupon is applied its
		// prompt hides.
		assertEquals("1.80", text(cart, R.id.tv_cart_max_discount));
		assertEquals("16.20", text(cart, R.id.tv_cart_total_pay));
		assertEquals("(19%) 3.80", text(cart, R.id.tv_cart_total_discount));
		assertEquals(View.GONE, cart.findViewById(R.id.tv_enter_coupon).getVisibility());
	}

	@Test
	public void couponIsCappedRefusedWhenUnknownAndIgnoredOutsideItsDates() throws Exception {
		seedCart(1, 1000);
		launch();
		View cart = cart();
		// 1000 tablets at 15% off the 2,000.00 MRP come to 1,700.00, shown with a thousands
		// separator.
		assertEquals("1,700.00", text(cart, R.id.tv_cart_total_our_price));

		applyCoupon(cart, "NOSUCH");
		// An unknown code gets an error dialog and no amount to pay.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid promotion code", shadowOf(error).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, cart.findViewById(R.id.tv_cart_total_pay).getVisibility());

		// For OLD20 no dialog is asserted, only that the pay line stays hidden.
		applyCoupon(cart, "OLD20");
		assertEquals(View.GONE, cart.findViewById(R.id.tv_cart_total_pay).getVisibility());
		// nor when the cart is drawn again
		cart = cart();
		assertEquals(View.GONE, cart.findViewById(R.id.tv_cart_total_pay).getVisibility());

		// 10% of 1,700.00 is 170.00, capped at 50.00
		applyCoupon(cart, "SAVE10");
		assertEquals("50.00", text(cart, R.id.tv_cart_max_discount));
		// The pay line is 1,700.00 - 50.00 = 1,650.00.
		assertEquals("1,650.00", text(cart, R.id.tv_cart_total_pay));
	}

	@Test
	public void placeOrderClearsTheCartAndSendsAReminder() throws Exception {
		seedPrescription(app);
		launch();
		// The seeded prescription and one searched strip make a mixed cart; adding through search
		// also registers the customer whose address the order carries.
		addDrug("Paracetamol", 1);
		View cart = cart();
		applyCoupon(cart, "SAVE10");
		placeOrder(cart);
		String confirmation = text(cart, R.id.tv_order_conf_msg);
		assertTrue(confirmation, confirmation.matches("Thank you! Your order has been placed. Order Id is \\d+\\. The prices .*"));
		// Stripping every non-digit yields the id as long as it is the only number in the message.
		int id = Integer.parseInt(confirmation.replaceAll("\\D", ""));
		NewOrder o = order(id);
		NewCustOrder line = o.getcOrders().get(0);
		assertEquals(1, line.getDrugDetail().getDrugId());
		assertEquals(10, line.getQty());
		// The server total is 18.00 - 1.80 = 16.20, but its total discount is 2.00, the price
		// discount alone, where the cart's 3.80 also counted the coupon.
		assertEquals(16.2f, o.getTotalAmount(), 0.001);
		assertEquals(2f, o.getTotalDiscount(), 0.001);
		assertEquals("SAVE10", o.getPromoCode());
		assertEquals("12 Main Road", o.getCustAddress().getAddress1());
		// the image went as Base64 and the server keeps it
		String image = o.getcPrescriptions().get(0).getImages().get(0);
		assertArrayEquals(PNG, download(server.getBaseUrl(), image));
		assertEquals("0", main.badge.getText().toString());
		assertEquals("0", text(cart, R.id.tv_cart_count));
		// A placed order empties the badge and count, deletes both cart files and blanks ORDER ID.
		assertNull(new FileCache(app, "Pharma Deal", "text").getTextFile("Drugs"));
		assertNull(new FileCache(app, "Pharma Deal", "text").getTextFile("Prescription"));
		assertEquals("", setting("ORDER ID"));

		// Submitting the reminder with no choice only shows a toast and sends nothing, so the
		// order still has no reminders.
		click(cart.findViewById(R.id.btn_reminder_submit));
		assertEquals("Please select when do you want to be reminded for this order again",
				ShadowToast.getTextOfLatestToast());
		assertNull(order(id).getReminders());
		check(cart.findViewById(R.id.rb_2_months));
		click(cart.findViewById(R.id.btn_reminder_submit));
		assertEquals("Order updated successfully", ShadowToast.getTextOfLatestToast());
		Calendar in2 = Calendar.getInstance();
		in2.add(Calendar.MONTH, 2);
		// Two months from now, within a minute to allow for the time the test takes.
		assertEquals(in2.getTimeInMillis(), order(id).getReminders().get(0).getDate().getTime(), 60000);
		// A saved reminder closes the reminder layout and returns the pager to the home page.
		assertEquals(View.GONE, cart.findViewById(R.id.layout_reminder).getVisibility());
		assertEquals(SearchAdapter.homePosition, home().viewPager.getCurrentItem());
	}

	@Test
	public void placeOrderRefusedByTheServerKeepsTheCart() throws Exception {
		seedCart(1, 10);
		// A customer id the server doesn't know makes it refuse the order with "Customer not
		// found".
		setting("CUST ID", "99");
		launch();
		View cart = cart();
		click(cart.findViewById(R.id.btn_place_order));
		assertEquals("Customer not found",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, cart.findViewById(R.id.layout_reminder).getVisibility());
		assertEquals("1 Item", text(cart, R.id.tv_cart_count));
		assertNotNull(new FileCache(app, "Pharma Deal", "text").getTextFile("Drugs"));

		// so too when the Prescriptions tab is tapped before the answer comes
		answer(AlertDialog.BUTTON_POSITIVE);
		// performClick without settle leaves the order request pending; check then settles, so the
		// tab switch lands before the reply, and the refusal must still show.
		cart.findViewById(R.id.btn_place_order).performClick();
		check(cart.findViewById(R.id.rb_prescriptions));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, cart.findViewById(R.id.layout_reminder).getVisibility());
		assertNotNull(new FileCache(app, "Pharma Deal", "text").getTextFile("Drugs"));
	}

	@Test
	public void aDeletedDrugTakesItsCouponTotalAlongAndAFailedOrderKeepsItsImages() throws Exception {
		seedPrescription(app);
		launch();
		addDrug("Paracetamol", 1);
		View cart = cart();
		applyCoupon(cart, "SAVE10");
		click(row(cart, R.id.lv_cart_items, 0).findViewById(R.id.iv_delete_item));
		answer(AlertDialog.BUTTON_POSITIVE);
		settle();
		// Only the prescription is left after the delete.
		check(cart.findViewById(R.id.rb_prescriptions));
		// the network fails, comes back, and the order is placed again
		String baseUrl = Globals.baseUrl;
		Globals.baseUrl = "http://127.0.0.1:1";
		click(cart.findViewById(R.id.btn_place_order));
		answer(AlertDialog.BUTTON_POSITIVE);
		Globals.baseUrl = baseUrl;
		placeOrder(cart);
		NewOrder o = order(Integer.parseInt(text(cart, R.id.tv_order_conf_msg).replaceAll("\\D", "")));
		// A total of 0 shows neither the deleted drug's price nor its coupon lingered, and the
		// image still downloads, so the failed attempt left the prescription file intact.
		assertEquals(0f, o.getTotalAmount(), 0.001);
		assertArrayEquals(PNG, download(server.getBaseUrl(), o.getcPrescriptions().get(0).getImages().get(0)));
	}

	@Test
	public void deletingTheLastItemOfAnEditedOrderCancelsIt() throws Exception {
		launch();
		addDrug("Paracetamol", 1);
		View cart = cart();
		placeOrder(cart);
		int id = Integer.parseInt(text(cart, R.id.tv_order_conf_msg).replaceAll("\\D", ""));
		// Cancelling the reminder still returns home and saves no reminder.
		click(cart.findViewById(R.id.btn_reminder_cancel));
		assertEquals(SearchAdapter.homePosition, home().viewPager.getCurrentItem());
		assertNull(order(id).getReminders());

		// Edit in the order history puts the order in the cart
		main.mTabHost.setCurrentTab(1);
		settle();
		ViewPager pager = (ViewPager) root(user()).findViewById(R.id.view_pager);
		View history = ((UserAdapter) pager.getAdapter()).getItem(UserAdapter.historyPosition).getView();
		click(row(history, R.id.lv_history, 0).findViewById(R.id.btn_edit));
		// Edit records the order under EDIT_ORDER_ID and loads its line into the cart.
		assertEquals(String.valueOf(id), setting("EDIT_ORDER_ID"));
		cart = page(SearchAdapter.cartPosition);
		assertEquals("1 Item", text(cart, R.id.tv_cart_count));

		click(row(cart, R.id.lv_cart_items, 0).findViewById(R.id.iv_delete_item));
		// Deleting an edited order's last line asks to cancel the whole order instead of asking to
		// delete the drug.
		assertEquals(app.getString(R.string.cancel_order_conf),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		settle();
		// After confirming, the server's status id for the order is 10, EDIT_ORDER_ID is blanked,
		// the cart and badge read 0 and the Drugs file in the "Pharma Deal" folder is gone.
		assertEquals(10, order(id).getOrderStatusId());
		assertEquals("", setting("EDIT_ORDER_ID"));
		assertEquals("0", text(cart, R.id.tv_cart_count));
		assertEquals("0", main.badge.getText().toString());
		assertFalse(new File(new File(app.getFilesDir(), "Pharma Deal"), "Drugs").exists());
	}
}
