/*
 * Checks Order History on the User tab against orders placed straight through HTTP. register()
 * creates a customer and stores its id and mobile number as settings, and order() uses that id to
 * post an order and a reminder. Both must run before launch() so the app finds the customer and
 * its orders. showHistory() swipes the User pager away and back so the list reloads, and row()
 * scrolls a row into view before returning it. The assertions read the list rows, the details
 * panel, the cart badge, the EDIT_ORDER_ID setting and the alert dialogs.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallebex.pharmadeal.common.SearchAdapter;
import com.gallebex.pharmadeal.common.UserAdapter;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.fragments.OrderHistoryFragment;
import com.gallebex.pharmadeal.response.CustomerCreationResponse;
import com.gallebex.pharmadeal.response.NewDrugResponse;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.OrderReminderResponse;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.response.data.NewCustOrder;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.response.data.OrderReminder;
import com.gallebex.pharmadeal.response.data.Reminder;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Order history on the User tab: the list, an order's details, Edit into the cart, the refresh
 * when the page shows again, and the errors on the way.
 */
public class OrderHistoryTest extends AppTest {
	// a 1x1 PNG, the prescription's picture
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
	/**
	 * Serializes the request bodies posted to the server.
	 */
	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Set by register(); order() and submitted() send it, so register() must run first.
	 */
	private int custId;

	@Test
	public void listDetailsAndEdit() throws Exception {
		register();
		// Two packs of drug 1 at 18.00 each give the 36.00 total shown in the row.
		int id = order(1, 2, "Twice a day", true);
		launch();
		ListView list = showHistory();
		assertEquals(1, list.getCount());
		String shown = texts(row(list, 0));
		// The row shows the order id, the total and today's date in dd/MM/yyyy.
		assertTrue(shown, shown.contains(String.valueOf(id)) && shown.contains("36.00")
				&& shown.contains(Utils.getFormattedDate(new Date(), "dd/MM/yyyy")));

		click(row(list, 0));
		View page = page();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_order_details).getVisibility());
		String details = texts(page.findViewById(R.id.layout_order_details));
		assertTrue(details, details.contains("Paracetamol 500mg Tablet") && details.contains("Submitted")
				&& details.contains("Twice a day"));
		// Switches the details panel from the drugs ordered to the prescriptions.
		page.findViewById(R.id.rb_prescriptions_ordered).performClick();
		settle();
		ListView prescriptions = (ListView) page.findViewById(R.id.lv_ordered_prescriptions);
		assertTrue(texts(prescriptions).contains("Morning dose"));
		final ImageView image = (ImageView) ((GridView) prescriptions.getChildAt(0)
				.findViewById(R.id.gv_ordered_pres_images)).getChildAt(0).findViewById(R.id.iv_pres);
		// The prescription image loads after the list is drawn, so this polls until the ImageView
		// has a drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		click(page.findViewById(R.id.iv_close_details_popup));
		assertEquals(View.GONE, page.findViewById(R.id.layout_order_details).getVisibility());

		// Edit: status 11 on the server, the order in the cart, the Cart page shown
		click(row(list, 0).findViewById(R.id.btn_edit));
		assertEquals(0, main.mTabHost.getCurrentTab());
		assertEquals(SearchAdapter.cartPosition, home().viewPager.getCurrentItem());
		// The badge counts drug lines plus prescriptions: one line and one prescription give 2.
		assertEquals("2", main.badge.getText().toString());
		assertEquals(String.valueOf(id), setting("EDIT_ORDER_ID"));
		assertTrue(texts(root(home()).findViewById(R.id.view_pager)).contains("Paracetamol 500mg Tablet"));

		// shown again, the page reloads: the order is now being edited
		list = showHistory();
		Button edit = (Button) row(list, 0).findViewById(R.id.btn_edit);
		// After the reload, the order being edited shows a disabled Editing button.
		assertEquals("Editing", edit.getText().toString());
		assertFalse(edit.isEnabled());
	}

	@Test
	public void editIntoAFullCartAndOneAtATime() throws Exception {
		register();
		int first = order(1, 1, "a", false);
		int second = order(3, 1, "b", true);
		int third = order(5, 1, "c", false);
		launch();
		ListView list = showHistory();
		// rows newest first: Cetirizine, Amoxicillin, Paracetamol
		click(row(list, 2).findViewById(R.id.btn_edit));
		assertEquals("1", main.badge.getText().toString());

		// the User tab shown again: the order is being edited, and another can't be
		click(main.mTabHost.getTabWidget().getChildTabViewAt(1));
		assertEquals("Editing", ((Button) row(list, 2).findViewById(R.id.btn_edit)).getText().toString());
		click(row(list, 1).findViewById(R.id.btn_edit));
		// While an order is being edited, Edit on another is refused and the User tab stays shown.
		assertEquals("Multiple orders cant be edited at a time", ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.mTabHost.getCurrentTab());
		// The first order is still the one recorded as being edited.
		assertEquals(String.valueOf(first), setting("EDIT_ORDER_ID"));

		// once it is submitted again, the next Edit asks to combine or clear the cart
		submitted(first);
		list = showHistory();
		click(row(list, 1).findViewById(R.id.btn_edit));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.clear_cart_conf), shadowOf(ask).getMessage().toString());
		// Combine adds the second order to the cart: 1 line, plus 1 line and 1 prescription, gives
		// 3.
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE)); // Combine
		assertEquals("3", main.badge.getText().toString());
		String cart = texts(root(home()).findViewById(R.id.view_pager));
		assertTrue(cart, cart.contains("Paracetamol") && cart.contains("Amoxicillin"));

		submitted(second);
		click(main.mTabHost.getTabWidget().getChildTabViewAt(1));
		click(row(list, 0).findViewById(R.id.btn_edit));
		// Clear Cart empties the cart first, so only the third order's single line remains.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // Clear Cart
		assertEquals("1", main.badge.getText().toString());
		cart = texts(root(home()).findViewById(R.id.view_pager));
		assertTrue(cart, cart.contains("Cetirizine") && !cart.contains("Paracetamol"));
		assertEquals(String.valueOf(third), setting("EDIT_ORDER_ID"));
	}

	@Test
	public void detailsShowTheShownOrdersReminderAndAPageMadeAgainShowsTheList() throws Exception {
		register();
		order(1, 1, "Twice a day", false);
		// The second order's reminder has empty remarks, so its details must not show the first
		// order's text.
		int second = order(3, 1, "", false);
		launch();
		ListView list = showHistory();
		click(row(list, 1));
		assertTrue(texts(page().findViewById(R.id.layout_order_details)).contains("Twice a day"));
		click(page().findViewById(R.id.iv_close_details_popup));
		click(row(list, 0));
		// Row 0 is the newer order; its details must not keep the reminder of the order shown
		// before.
		assertFalse(texts(page().findViewById(R.id.layout_order_details)).contains("Twice a day"));

		// the page as the system makes it again after a rotation or a restore: from its class, no init
		Fragment again = Fragment.instantiate(user(), OrderHistoryFragment.class.getName());
		user().getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commit();
		settle();
		assertTrue(texts(again.getView()).contains(String.valueOf(second)));
	}

	@Test
	public void noOrders() throws Exception {
		register();
		launch();
		showHistory();
		// An empty history shows a dialog, and the page swaps the list for the no-orders text.
		assertEquals("No Records found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, page().findViewById(R.id.tv_no_orders).getVisibility());
		assertEquals(View.GONE, page().findViewById(R.id.lv_history).getVisibility());
	}

	@Test
	public void serverGone() throws Exception {
		register();
		order(1, 1, "a", false);
		launch();
		ListView list = showHistory();
		// With the server stopped, requests fail with a connection error whose message contains
		// "refused".
		server.stop();
		// details: an error, the list stays
		click(row(list, 0));
		AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(err).getMessage().toString().contains("refused"));
		click(err.getButton(AlertDialog.BUTTON_POSITIVE));
		// The details panel stays hidden and the loaded list is kept.
		assertEquals(View.GONE, page().findViewById(R.id.layout_order_details).getVisibility());
		assertEquals(1, list.getCount());
		// edit: an error whose OK reloads the list, which fails too
		click(row(list, 0).findViewById(R.id.btn_edit));
		err = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(err).getMessage().toString().contains("refused"));
		click(err.getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The OK of the Edit error starts a reload. That reload also fails, shows a new dialog and
		// leaves the list empty.
		assertTrue(again != err && again.isShowing() && shadowOf(again).getMessage().toString().contains("refused"));
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, page().findViewById(R.id.tv_no_orders).getVisibility());
		assertEquals(1, main.mTabHost.getCurrentTab());
	}

	/** Row i of the list, scrolled into view. */
	private View row(ListView list, int i) throws Exception {
		// Scrolls row i into view, settles, then takes its child at the offset from the first
		// visible row.
		list.setSelection(i);
		settle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private View page() {
		return root(user());
	}

	/** The User tab, with the Order History page shown (again). */
	private ListView showHistory() throws Exception {
		click(main.mTabHost.getTabWidget().getChildTabViewAt(1));
		// a swipe away and back
		ViewPager pager = (ViewPager) page().findViewById(R.id.view_pager);
		// Moving to Most Used and back to History makes the page show again, which reloads the
		// list.
		pager.setCurrentItem(UserAdapter.mostUsedPosition);
		settle();
		pager.setCurrentItem(UserAdapter.historyPosition);
		settle();
		return (ListView) page().findViewById(R.id.lv_history);
	}

	/** The order back in status 2, as the server has it once an edited order is placed again. */
	private void submitted(int orderId) throws Exception {
		// Sets the order's status to 2 on the server, ending its editing.
		HttpRequest.getInputStreamFromUrl(PharmaDealUtils.getUpdateOrderUrl(orderId, custId, 0, 2, app)).close();
	}

	private void register() throws Exception {
		Customer c = new Customer();
		c.setMobileNumber("9876543210");
		c.setUserName("Asha");
		CustomerCreationResponse r = (CustomerCreationResponse) HttpRequest.postData(PharmaDealUtils.getCustRegUrl(app),
				mapper.writeValueAsString(c), CustomerCreationResponse.class, "deviceId", "0");
		// The id comes from the server's reply; the settings below let the app act as this
		// customer.
		custId = r.getCustomerCreation().getId();
		setting("CUST ID", String.valueOf(custId));
		setting("MOBILE_NUMBER", "9876543210");
	}

	/** Places an order of packs of a seed drug, with a reminder and maybe a prescription. */
	private int order(int drugId, int packs, String remarks, boolean prescription) throws Exception {
		// Reads the drug's details from the server so price and pack units match what the app
		// shows.
		NewDrugResponse d = (NewDrugResponse) Utils.parseResponse(
				HttpRequest.getInputStreamFromUrl(PharmaDealUtils.getDrugDetailFromIdNew(0, drugId, app)), NewDrugResponse.class);
		NewDrugDetail drug = d.getDrug();
		// The quantity is counted in units, so 2 packs of a pack of 10 would be 20; the totals
		// below are per pack.
		int qty = packs * drug.getPackageTypeBean().getUnits();
		drug.setPackageQty(String.valueOf(qty));
		NewCustOrder line = new NewCustOrder();
		line.setDrugDetail(drug);
		line.setQty(qty);
		// The line's amount and discount are for one pack; the order totals multiply them by
		// packs.
		line.setAmount(drug.getPricing().getSalePrice());
		line.setDiscount(drug.getPricing().getDiscount());
		NewOrder o = new NewOrder();
		o.setCustomerId(custId);
		o.setTotalAmount(packs * drug.getPricing().getSalePrice());
		o.setTotalDiscount(packs * drug.getPricing().getDiscount());
		o.setcOrders(new ArrayList<NewCustOrder>(Arrays.asList(line)));
		if (prescription) {
			NewCustPrescription p = new NewCustPrescription();
			p.setNotes("Morning dose");
			// The image is sent URL-encoded as text inside the order.
			p.setImages(new ArrayList<String>(Arrays.asList(URLEncoder.encode(PNG, "UTF-8"))));
			o.setcPrescriptions(new ArrayList<NewCustPrescription>(Arrays.asList(p)));
		}
		NewOrderResponse r = (NewOrderResponse) HttpRequest.postData(PharmaDealUtils.getPlaceOrderUrlNew(app),
				mapper.writeValueAsString(o), NewOrderResponse.class, "action", "submit");
		// The order id comes from the server's reply and is used for the reminder and returned to
		// the test.
		int id = r.getOrder().getOrderId();
		Reminder reminder = new Reminder();
		// The reminder is posted separately against the new order id.
		reminder.setDate(Utils.getReminderDate(1));
		reminder.setRemarks(remarks);
		OrderReminder or = new OrderReminder();
		or.setReminders(new ArrayList<Reminder>(Arrays.asList(reminder)));
		HttpRequest.postData(PharmaDealUtils.getOrderReminderUrl(0, id, app), mapper.writeValueAsString(or),
				OrderReminderResponse.class, "action", "add");
		return id;
	}
}
