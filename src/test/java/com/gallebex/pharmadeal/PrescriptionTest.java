/*
 * Tests the prescription page of the Home pager, from making a prescription to ordering it.
 * addImage answers the chooser as the camera or the gallery would and hands the result to the Home
 * activity. newPrescription adds images and notes and saves. register fills the customer form and
 * submits it. Orders are read back from the server with order(id), and uploaded images are
 * downloaded with upload() and compared with CartTest.PNG. Confirmation messages are turned into
 * order ids by stripping every non-digit.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.common.SearchAdapter;
import com.gallebex.pharmadeal.common.UserAdapter;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.response.NewDrugResponse;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Prescriptions: made with camera and gallery images, put in the cart, ordered with a coupon and a reminder. */
public class PrescriptionTest extends AppTest {

	private View page(int position) {
		// The view of the fragment the Home adapter returns for that position.
		return ((SearchAdapter) home().viewPager.getAdapter()).getItem(position).getView();
	}

	private View prescriptions() throws Exception {
		// Asks the Home activity to open the prescription page, then settles before reading its
		// view.
		home().goToPrescription();
		settle();
		return page(SearchAdapter.prescPosition);
	}

	private static View row(View parent, int listId, int index) {
		return ((ListView) parent.findViewById(listId)).getChildAt(index);
	}

	/** Adds an image through the chooser, 0 the camera and 1 the gallery, as the picture app answers. */
	private void addImage(View presc, int which) throws Exception {
		click(presc.findViewById(R.id.btn_add_images));
		// Item 0 of the chooser dialog is the camera, item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		settle();
		ShadowActivity.IntentForResult started = shadowOf(home()).getNextStartedActivityForResult();
		Intent data = new Intent();
		if (which == 0) {
			// For the camera, the image bytes are written to the file the app named in
			// EXTRA_OUTPUT, and the result intent carries no data.
			Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			FileOutputStream os = new FileOutputStream(new File(out.getPath()));
			os.write(CartTest.PNG);
			os.close();
		} else {
			assertEquals(Intent.ACTION_PICK, started.intent.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// For the gallery, the content resolver serves the PNG for a picked URI, and that URI
			// is returned as the result's data.
			shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(CartTest.PNG));
			data.setData(picked);
		}
		// The result goes to the Home activity with the intent it started, as the picture app
		// would return it.
		shadowOf(home()).receiveResult(started.intent, Activity.RESULT_OK, data);
		settle();
	}

	private void newPrescription(View presc, String notes, int... images) throws Exception {
		click(presc.findViewById(R.id.btn_create_new_prescription));
		for (int which : images) {
			addImage(presc, which);
		}
		((EditText) presc.findViewById(R.id.et_notes)).setText(notes);
		settle();
		// Save shows whole on the host's default screen (320x470 dp): as tall as it asks to be
		View save = presc.findViewById(R.id.btn_save);
		int height = save.getHeight();
		// Measures Save at its laid-out width with no height limit, so the measured height is what
		// it asks for. The real height must be at least that.
		save.measure(View.MeasureSpec.makeMeasureSpec(save.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertTrue(height > 0 && height >= save.getMeasuredHeight());
		click(save);
	}

	private static void register(View presc, String mobile) throws Exception {
		((EditText) presc.findViewById(R.id.et_mobile_number)).setText(mobile);
		((EditText) presc.findViewById(R.id.et_address1)).setText("4 Lake View");
		// performClick without settle; callers settle afterwards.
		presc.findViewById(R.id.btn_submit).performClick();
	}

	private NewOrder order(int id) throws Exception {
		return ((NewOrderResponse) Utils.parseResponse(HttpRequest.getInputStreamFromUrl(
				PharmaDealUtils.getOrderDetailsUrlNew(id, app)), NewOrderResponse.class)).getOrder();
	}

	private byte[] upload(String path) throws Exception {
		// Downloads the uploaded image from its server path for a byte-for-byte comparison.
		return CartTest.download(server.getBaseUrl(), path);
	}

	/** Makes a prescription with one camera image, puts it in the cart (registering) and orders it. */
	private int orderPrescription(View presc) throws Exception {
		newPrescription(presc, "Twice a day", 0);
		click(row(presc, R.id.lv_prescriptions, 0).findViewById(R.id.iv_add_to_cart));
		// Adding to the cart with no customer yet shows the customer form.
		assertEquals(View.VISIBLE, presc.findViewById(R.id.layout_cust_detail).getVisibility());
		register(presc, "9123456780");
		settle();
		// One prescription in the cart shows as 1 on the badge.
		assertEquals("1", main.badge.getText().toString());
		click(presc.findViewById(R.id.btn_pres_place_order));
		String confirmation = ((TextView) presc.findViewById(R.id.tv_order_conf_msg)).getText().toString();
		// The message must end with the pricing text, and its only digits must be the order id for
		// the parse below.
		assertTrue(confirmation, confirmation.endsWith(app.getString(R.string.pres_pricing)));
		return Integer.parseInt(confirmation.replaceAll("\\D", ""));
	}

	@Test
	public void prescriptionIsMadeAddedToTheCartAndOrderedWithACouponAndAReminder() throws Exception {
		launch();
		View presc = prescriptions();
		// One camera image and one gallery image.
		newPrescription(presc, "Twice a day", 0, 1);
		View row = row(presc, R.id.lv_prescriptions, 0);
		assertEquals("Twice a day", ((TextView) row.findViewById(R.id.tv_notes)).getText().toString());
		final GridView images = (GridView) row.findViewById(R.id.gv_pres_images);
		assertEquals(2, images.getAdapter().getCount());
		// The gallery image loads later, so this polls until its ImageView has a drawable.
		waitFor(() -> ((ImageView) images.getChildAt(1).findViewById(R.id.iv_addImg)).getDrawable() != null);

		click(row.findViewById(R.id.iv_add_to_cart));
		register(presc, "9123456780");
		settle();
		// After a valid registration, the customer form is hidden and the prescription is in the
		// cart.
		assertEquals(View.GONE, presc.findViewById(R.id.layout_cust_detail).getVisibility());
		assertEquals("1", main.badge.getText().toString());
		// The delete icon is hidden once the prescription is in the cart.
		assertEquals(View.INVISIBLE, row(presc, R.id.lv_prescriptions, 0).findViewById(R.id.iv_delete_prescription).getVisibility());

		click(presc.findViewById(R.id.tv_enter_coupon_code_pres));
		((EditText) presc.findViewById(R.id.et_coupon_code)).setText("SAVE10");
		click(presc.findViewById(R.id.btn_apply));
		// An accepted code hides the link for entering one.
		assertEquals(View.GONE, presc.findViewById(R.id.tv_enter_coupon_code_pres).getVisibility());

		click(presc.findViewById(R.id.btn_pres_place_order));
		String confirmation = ((TextView) presc.findViewById(R.id.tv_order_conf_msg)).getText().toString();
		int id = Integer.parseInt(confirmation.replaceAll("\\D", ""));
		NewOrder o = order(id);
		assertEquals("SAVE10", o.getPromoCode());
		assertEquals("4 Lake View", o.getCustAddress().getAddress1());
		NewCustPrescription sent = o.getcPrescriptions().get(0);
		assertEquals("Twice a day", sent.getNotes());
		assertEquals(2, sent.getImages().size());
		// Each uploaded image on the server matches the bytes written for the camera and the
		// gallery.
		assertArrayEquals(CartTest.PNG, upload(sent.getImages().get(0)));
		assertArrayEquals(CartTest.PNG, upload(sent.getImages().get(1)));
		// Placing the order empties the cart and hides the order button.
		assertEquals("0", main.badge.getText().toString());
		assertEquals(View.GONE, presc.findViewById(R.id.btn_pres_place_order).getVisibility());

		presc.findViewById(R.id.rb_1_month).performClick();
		click(presc.findViewById(R.id.btn_reminder_submit));
		Calendar in1 = Calendar.getInstance();
		in1.add(Calendar.MONTH, 1);
		// One month from now, within 60000 ms, since the app and the test each read the clock.
		assertEquals(in1.getTimeInMillis(), order(id).getReminders().get(0).getDate().getTime(), 60000);
		assertEquals(View.GONE, presc.findViewById(R.id.layout_reminder).getVisibility());
		// Submitting the reminder hides it and returns the Home pager to its home item.
		assertEquals(SearchAdapter.homePosition, home().viewPager.getCurrentItem());
	}

	@Test
	public void editedOrderShowsItsImagesFromTheServerAndKeepsThemWhenPlacedAgain() throws Exception {
		launch();
		int id = orderPrescription(prescriptions());
		// Cancelling the reminder leaves the prescription page.
		click(prescriptions().findViewById(R.id.btn_reminder_cancel));

		main.mTabHost.setCurrentTab(1);
		settle();
		ViewPager pager = (ViewPager) root(user()).findViewById(R.id.view_pager);
		View history = ((UserAdapter) pager.getAdapter()).getItem(UserAdapter.historyPosition).getView();
		click(row(history, R.id.lv_history, 0).findViewById(R.id.btn_edit));
		View cart = page(SearchAdapter.cartPosition);
		cart.findViewById(R.id.rb_prescriptions).performClick();
		settle();
		final GridView images = (GridView) row(cart, R.id.lv_added_prescriptions, 0).findViewById(R.id.gv_pres_images);
		// After Edit, the cart's prescription images are paths on the server, not local files, and
		// they still load.
		assertTrue(Globals.addedPrescriptions.get(0).getImages().get(0).startsWith("/UploadPrescriptions/"));
		waitFor(() -> ((ImageView) images.getChildAt(0).findViewById(R.id.iv_addImg)).getDrawable() != null);

		// placed again from the prescription page
		View presc = prescriptions();
		click(presc.findViewById(R.id.btn_pres_place_order));
		// Placing the edited order again shows the reminder, as a new order does.
		assertEquals(View.VISIBLE, presc.findViewById(R.id.layout_reminder).getVisibility());
		NewCustPrescription again = order(id).getcPrescriptions().get(0);
		// The edited order still has its single image, and it is the same bytes.
		assertEquals(1, again.getImages().size());
		assertArrayEquals(CartTest.PNG, upload(again.getImages().get(0)));
	}

	@Test
	public void cartFromBeforeWithACouponIsRefusedThenOrderedAfterRegisteringWithItsImages() throws Exception {
		// A prescription and a drug stored before launch make a cart from an earlier run.
		CartTest.seedPrescription(app);
		NewDrugDetail drug = ((NewDrugResponse) Utils.parseResponse(HttpRequest.getInputStreamFromUrl(
				PharmaDealUtils.getDrugDetailFromIdNew(0, 1, app)), NewDrugResponse.class)).getDrug();
		new FileCache(app, "Pharma Deal", "text").saveTextFile(
				new ObjectMapper().writeValueAsString(Collections.singletonList(drug)), "Drugs");
		launch();
		View presc = prescriptions();
		click(presc.findViewById(R.id.tv_enter_coupon_code_pres));
		((EditText) presc.findViewById(R.id.et_coupon_code)).setText("SAVE10");
		click(presc.findViewById(R.id.btn_apply));
		// no customer yet: the server refuses the order
		click(presc.findViewById(R.id.btn_pres_place_order));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Customer not found", shadowOf(refused).getMessage().toString());
		click(refused.getButton(AlertDialog.BUTTON_POSITIVE));

		// registering with a new prescription only puts it in the cart
		newPrescription(presc, "At night", 0);
		// Row 0 is the seeded prescription, so the new one is row 1.
		click(row(presc, R.id.lv_prescriptions, 1).findViewById(R.id.iv_add_to_cart));
		register(presc, "912345678");
		settle();
		// A nine-digit number is refused with no dialog shown, and the form stays.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		register(presc, "9123456780");
		settle();
		// One drug line plus two prescriptions gives 3 on the badge.
		assertEquals("3", main.badge.getText().toString());
		// Registering only adds to the cart; no order is placed, so no reminder appears.
		assertEquals(View.GONE, presc.findViewById(R.id.layout_reminder).getVisibility());

		click(presc.findViewById(R.id.btn_pres_place_order));
		int id = Integer.parseInt(((TextView) presc.findViewById(R.id.tv_order_conf_msg)).getText().toString().replaceAll("\\D", ""));
		NewOrder o = order(id);
		// 18.00 for the drug, less 10%
		assertEquals(16.2f, o.getTotalAmount(), 0.001);
		assertEquals(2, o.getcPrescriptions().size());
		for (NewCustPrescription p : o.getcPrescriptions()) {
			assertArrayEquals(CartTest.PNG, upload(p.getImages().get(0)));
		}
	}

	@Test
	public void imagesAndTheMobileNumberAreRequiredAndAnExpiredCouponIsDropped() throws Exception {
		launch();
		View presc = prescriptions();
		click(presc.findViewById(R.id.btn_create_new_prescription));
		click(presc.findViewById(R.id.btn_save));
		// Saving with no images is refused with a toast.
		assertEquals("Please capture some images to save", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			addImage(presc, 0);
		}
		click(presc.findViewById(R.id.btn_add_images));
		// After four images, Add is refused, and Save keeps the four.
		assertEquals("Maximum of 4 images can be captured in a prescription", ShadowToast.getTextOfLatestToast());
		click(presc.findViewById(R.id.btn_save));
		assertEquals(4, ((GridView) row(presc, R.id.lv_prescriptions, 0).findViewById(R.id.gv_pres_images)).getAdapter().getCount());

		click(row(presc, R.id.lv_prescriptions, 0).findViewById(R.id.iv_add_to_cart));
		register(presc, "912345678");
		settle();
		assertEquals("Please enter 10 digit mobile number. It is mandatory", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, presc.findViewById(R.id.layout_cust_detail).getVisibility());
		// The refused number stores no customer id.
		assertEquals("", setting("CUST ID"));
		register(presc, "9123456780");
		settle();
		assertEquals("1", main.badge.getText().toString());

		// a code past its dates is not kept for the order
		click(presc.findViewById(R.id.tv_enter_coupon_code_pres));
		((EditText) presc.findViewById(R.id.et_coupon_code)).setText("OLD20");
		click(presc.findViewById(R.id.btn_apply));
		click(presc.findViewById(R.id.btn_pres_place_order));
		int id = Integer.parseInt(((TextView) presc.findViewById(R.id.tv_order_conf_msg)).getText().toString().replaceAll("\\D", ""));
		// The order goes through without the expired code; its promo code is null.
		assertNull(order(id).getPromoCode());
	}
}
