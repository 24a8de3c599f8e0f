/*
 * Drives the Profile page of the User tab through a running activity and checks both the widgets
 * and what the server holds afterwards. Each test launches, moves to the profile page with
 * showProfile, fills fields by id and submits. The view, field and type helpers all search
 * root(user()) of the current main, so they only work after showProfile has run against that
 * activity. The stored helper fetches a customer by mobile number through the app's own request
 * code, so the checks reach the saved record and not just the screen. Stored settings such as the
 * mobile number and customer id are read back to tie local state to the server's.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.gallebex.pharmadeal.common.UserAdapter;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.response.CustomerDetailsResponse;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Profile page on the User tab: register, show the stored customer, edit it. */
public class ProfileTest extends AppTest {

	@Test
	public void registerThenEdit() throws Exception {
		// A first start with nothing stored: the form is open for a new customer, so Submit is
		// shown and the mobile number can still be typed.
		launch();
		showProfile();
		assertEquals(View.VISIBLE, view(R.id.btn_submit_profile).getVisibility());
		assertTrue(field(R.id.et_profile_mobile_number).isEnabled());
		type(R.id.et_profile_username, "Asha Rao");
		type(R.id.et_profile_address1, "12 Lake Road");
		type(R.id.et_profile_city, "Pune");
		type(R.id.et_profile_mobile_number, "9876543210");
		click(view(R.id.btn_submit_profile));
		// A successful registration shows the success toast and then locks the form, which the
		// next assertion checks through the disabled name field.
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertFalse(field(R.id.et_profile_username).isEnabled());
		assertEquals("9876543210", setting("MOBILE_NUMBER"));
		Customer c = stored("9876543210");
		// The locally stored customer id must equal the id the server gave the record for this
		// number, so later edits target the same customer.
		assertEquals(setting("CUST ID"), String.valueOf(c.getId()));
		assertEquals("Pune", c.getAddresses().get(0).getCity());

		// a new start: /customer fills the locked form; Edit, then Submit saves
		main.finish();
		// Relaunching with the stored mobile number makes the page load the customer from the
		// server and show it read-only until Edit is pressed.
		launch();
		showProfile();
		assertEquals("Asha Rao", field(R.id.et_profile_username).getText().toString());
		assertEquals("12 Lake Road", field(R.id.et_profile_address1).getText().toString());
		assertFalse(field(R.id.et_profile_username).isEnabled());
		click(view(R.id.btn_edit_profile));
		type(R.id.et_profile_username, "Asha R");
		type(R.id.et_profile_email_address, "asha@example.com");
		click(view(R.id.btn_submit_profile));
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// After the edit is saved the page goes back to its locked state, with the Edit button
		// visible again.
		assertEquals(View.VISIBLE, view(R.id.btn_edit_profile).getVisibility());
		c = stored("9876543210");
		assertEquals("Asha R", c.getUserName());
		assertEquals("asha@example.com", c.getEmailAddress());
		// The id is unchanged, which shows that the edit updated the existing record and did not
		// register a second customer.
		assertEquals(setting("CUST ID"), String.valueOf(c.getId()));
	}

	@Test
	public void mobileNumberRules() throws Exception {
		launch();
		showProfile();
		type(R.id.et_profile_username, "Ravi");
		type(R.id.et_profile_mobile_number, "98765");
		click(view(R.id.btn_submit_profile));
		// A 5-digit number is rejected before any request is sent: the toast appears, the form
		// stays editable and no mobile number is stored.
		assertEquals("Please enter 10 digit mobile number. It is mandatory", ShadowToast.getTextOfLatestToast());
		assertTrue(field(R.id.et_profile_username).isEnabled());
		assertEquals("", setting("MOBILE_NUMBER"));

		type(R.id.et_profile_mobile_number, "9000000001");
		click(view(R.id.btn_submit_profile));
		// The id of the first registration is kept so it can be compared once the number has
		// changed.
		String first = setting("CUST ID");
		// another number registers another customer, not an edit of the first
		click(view(R.id.btn_edit_profile));
		// Changing the mobile number in edit mode is treated as a different customer, because
		// customers are looked up by number.
		type(R.id.et_profile_mobile_number, "9000000002");
		click(view(R.id.btn_submit_profile));
		assertEquals("Ravi", stored("9000000002").getUserName());
		assertEquals(String.valueOf(stored("9000000002").getId()), setting("CUST ID"));
		assertFalse(first.equals(setting("CUST ID")));
		// The first customer still exists under its own id, so switching numbers only moved the
		// stored id to the new record.
		assertEquals(Integer.parseInt(first), stored("9000000001").getId());
	}

	@Test
	public void unknownStoredNumber() throws Exception {
		// A stored number that the server has no customer for, set before launch so the profile
		// load uses it.
		setting("MOBILE_NUMBER", "9111111111");
		launch();
		showProfile();
		// The server's "Customer not found" reply is shown as an alert, and the number field is
		// left empty and locked rather than opened for registration.
		assertEquals("Customer not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", field(R.id.et_profile_mobile_number).getText().toString());
		assertFalse(field(R.id.et_profile_mobile_number).isEnabled());
	}

	@Test
	public void leavingWhileTheServerRegistersKeepsTheProfile() throws Exception {
		// The controller is built here instead of with launch() so the test keeps it and can drive
		// pause, stop and destroy itself.
		ActivityController<Pharmadeal> c = Robolectric.buildActivity(Pharmadeal.class).setup();
		// The helpers read main, so it must point to this activity before showProfile.
		main = c.get();
		settle();
		showProfile();
		type(R.id.et_profile_username, "Asha Rao");
		type(R.id.et_profile_mobile_number, "9876543210");
		// the app is closed while the registration waits on the server (which answers under its lock)
		synchronized (server) {
			// performClick only starts the submit and returns whether a click listener ran.
			// Nothing here waits for the request while the lock is held.
			assertTrue(view(R.id.btn_submit_profile).performClick());
			main.finish();
			c.pause().stop().destroy();
		}
		// Lets the delayed registration finish. The relaunch below then shows the customer as
		// registered and locked, so the result was saved even though the page that asked for it no
		// longer exists.
		settle();
		launch();
		showProfile();
		assertEquals("Asha Rao", field(R.id.et_profile_username).getText().toString());
		assertFalse(field(R.id.et_profile_username).isEnabled());
	}

	private void showProfile() throws Exception {
		// Tab 1 is the User tab, and the profile sits at UserAdapter.profilePosition inside its
		// pager. settle() lets the page load its data before the test reads fields.
		click(main.mTabHost.getTabWidget().getChildTabViewAt(1));
		((ViewPager) root(user()).findViewById(R.id.view_pager)).setCurrentItem(UserAdapter.profilePosition);
		settle();
	}

	private View view(int id) {
		return root(user()).findViewById(id);
	}

	private EditText field(int id) {
		return (EditText) view(id);
	}

	private void type(int id, String text) {
		field(id).setText(text);
	}

	/** The customer as the server keeps it, through the app's own /customer request. */
	private Customer stored(String mobile) throws Exception {
		// Makes a blocking HTTP call on the test thread with the same URL builder and parser the
		// app uses. The customer therefore comes back exactly as the app would see it.
		CustomerDetailsResponse r = (CustomerDetailsResponse) Utils.parseResponse(HttpRequest.getInputStreamFromUrl(
				PharmaDealUtils.getCustomerDetailsUrl(0, mobile, 1, app)), CustomerDetailsResponse.class);
		return r.getCustomer();
	}
}
