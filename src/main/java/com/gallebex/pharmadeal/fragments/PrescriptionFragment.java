/*
 * Lets the user build prescriptions from captured or chosen images plus a note, list them, add
 * them to the cart and place an order, with an optional coupon and a follow-up reminder. Cart and
 * session state lives in static Globals fields shared with the rest of the app. The Load and Save
 * tasks move Globals.addedPrescriptions to and from a text file cache, and Globals.prescriptions
 * feeds the on-screen list through reloadPrescriptions. Adding to the cart needs a customer id;
 * without one the customer form is shown, and CustomerCreation posts the form and then adds
 * Globals.selectedPrescription. Placing an order runs PlaceOrder, whose success opens the reminder
 * panel that UpdateOrder submits. Each network task clears Globals.lastErrMsg in the background,
 * and its onPostExecute shows any message in a dialog and does its follow-up work only when there
 * was none.
 */
package com.gallebex.pharmadeal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.fileutils.FileUtils;
import com.gallebex.fileutils.ImageLoader;
import com.gallebex.pharmadeal.DrugsAndPrescription;
import com.gallebex.pharmadeal.Pharmadeal;
import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.GoNextListener;
import com.gallebex.pharmadeal.common.ImageResultListener;
import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.custom.ADZoomImageView;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.response.CustomerCreationResponse;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.OrderReminderResponse;
import com.gallebex.pharmadeal.response.PromotionResponse;
import com.gallebex.pharmadeal.response.data.CustAddress;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.response.data.NewCustOrder;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.response.data.OrderReminder;
import com.gallebex.pharmadeal.response.data.Pricing;
import com.gallebex.pharmadeal.response.data.Promotions;
import com.gallebex.pharmadeal.response.data.Reminder;
import com.gallebex.pharmadeal.utils.GatherLocation;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Receives captured images from the host through ImageResult, which appends them to the
 * prescription being composed, and redraws the cart-dependent views through OnRefresh.
 */
public class PrescriptionFragment extends Fragment implements ImageResultListener, OnRefreshListener{
	private RelativeLayout prescription;
	private GoNextListener goNextListener;
	private View parentView;
	private Context context;
	private GridView imageGrid;
	private Button addImages;
	private Button save;
	private Button placeOrderBtn;
	private ImageAdapter imageAdapter;
	/**
	 * Image paths of the prescription being composed in the popup. It is replaced by a new list in
	 * showPrescription and in Load.onPostExecute, and it is null before either runs, so setImage
	 * and the add-images button depend on one of them having run first.
	 */
	private ArrayList<String> imageFilePaths;
	private EditText notes;
	private ListView prescriptionsLv;
	private RelativeLayout details;
	private RelativeLayout customerDetail;
	private Button createPrescription;
	private MyAdapter adapter;
	private static final String EMPTY_STRING = "";
	/**
	 * Backing list of MyAdapter. reloadPrescriptions clears it and refills it from
	 * Globals.prescriptions, so it holds the same objects. The create button keeps it at four
	 * entries at most.
	 */
	private ArrayList<NewCustPrescription> prescList = new ArrayList<NewCustPrescription>();
	private ImageView close;
	/**
	 * Progress dialog shared by all the tasks. Each onPreExecute dismisses one that is still
	 * showing before it creates its own, and the error dialogs dismiss it too.
	 */
	private ProgressDialog dialog = null;
	// Reminder
	private RelativeLayout reminderLayout;
	private TextView orderConfMsg;
	private RadioGroup reminderRg;
	private RadioButton oneMonthRb;
	private RadioButton twoMonthsRb;
	private RadioButton threeMonthsRb;
	private Button submitReminder;
	private Button cancelReminder;
	// Customer details
	private EditText userName;
	private EditText patientName;
	private EditText address1;
	private EditText address2;
	private EditText area;
	private EditText city;
	private EditText directions;
	private EditText zipprCode;
	private EditText phoneNumber;
	private EditText mobileNumber;
	private EditText emailAddress;
	private int position;
	private Button submit;
	private AlertDialog errDlg;
	// blur screen
	private View blurView;
	/**
	 * Host activity, cast in onAttach. It is used to capture images, to return home and, through
	 * getParent, to update the cart badge.
	 */
	private DrugsAndPrescription home;
	/**
	 * Drug totals of the cart. The place-order button rebuilds them from zero, and applyCouponCode
	 * and PlaceOrder read them.
	 */
	private float totalmrp=0;
	private float ourpricetotal=0;
	private float totalDiscount=0;
	private AsyncTask<Object, Object, Object> placeOrder;
	private EditText couponCodeEt;
	private Button applyBtn;
	private RelativeLayout couponLayout;
	private View couponBlurView;
	private TextView enterCouponTv;
	/**
	 * Amount after the coupon discount. It stays 0 when no coupon was applied, and PlaceOrder then
	 * sends ourpricetotal instead.
	 */
	private float total=0;

	/**
	 * Sets the fields directly on the new instance. onCreateView and checkContext fall back to the
	 * activity when context is still null.
	 */
	public static PrescriptionFragment init(Context context,
			int position, GoNextListener goNextListener) {
		PrescriptionFragment fragment = new PrescriptionFragment();
		fragment.context = context;
		fragment.position = position;
		fragment.goNextListener = goNextListener;
		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a DrugsAndPrescription; attaching to any other activity throws
		// ClassCastException here.
		home = (DrugsAndPrescription) activity;
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.upload_prescription,
				container, false);
		if (context == null) {
			context = getActivity();
		}
		createPrescription = (Button) parentView.findViewById(R.id.btn_create_new_prescription);
		createPrescription.setOnClickListener(listener);
		prescriptionsLv = (ListView) parentView.findViewById(R.id.lv_prescriptions);
		details = (RelativeLayout) parentView.findViewById(R.id.layout_pres_details);
		prescription = (RelativeLayout) parentView.findViewById(R.id.layout_presc_main);
		notes = (EditText) parentView.findViewById(R.id.et_notes);
		imageGrid = (GridView) parentView.findViewById(R.id.gv_prescription);
		close = (ImageView) parentView.findViewById(R.id.iv_close_popup);
		close.setOnClickListener(listener);
		addImages = (Button) parentView.findViewById(R.id.btn_add_images);
		addImages.setOnClickListener(listener);
		save = (Button) parentView.findViewById(R.id.btn_save);
		save.setOnClickListener(listener);
		placeOrderBtn = (Button) parentView.findViewById(R.id.btn_pres_place_order);
		// Stays hidden until refresh or Load.onPostExecute finds prescriptions in the cart.
		placeOrderBtn.setVisibility(View.GONE);
		placeOrderBtn.setOnClickListener(listener);
		adapter = new MyAdapter(context, R.layout.prescription_child, prescList);
		prescriptionsLv.setAdapter(adapter);
		imageGrid.setOnItemClickListener(galleryListener);
		imageGrid.setOnItemLongClickListener(longClickListener);
		// Customer details
		customerDetail = (RelativeLayout) parentView.findViewById(R.id.layout_cust_detail);
		userName = (EditText) parentView.findViewById(R.id.et_username);
		patientName = (EditText) parentView.findViewById(R.id.et_patient_name);
		address1 = (EditText) parentView.findViewById(R.id.et_address1);
		address2 = (EditText) parentView.findViewById(R.id.et_address2);
		area = (EditText) parentView.findViewById(R.id.et_area);
		city = (EditText) parentView.findViewById(R.id.et_city);
		directions = (EditText) parentView.findViewById(R.id.et_directions);
		zipprCode = (EditText) parentView.findViewById(R.id.et_zippr_code);
		phoneNumber = (EditText) parentView.findViewById(R.id.et_phone_number);
		mobileNumber = (EditText) parentView.findViewById(R.id.et_mobile_number);
		emailAddress = (EditText) parentView.findViewById(R.id.et_email_address);
		submit = (Button) parentView.findViewById(R.id.btn_submit);
		submit.setOnClickListener(listener);
		blurView = parentView.findViewById(R.id.view_blur);
		// The overlay consumes every touch, so touches on it never reach the views beneath.
		// couponBlurView does the same.
		blurView.setOnTouchListener(touchListener);
		reminderLayout = (RelativeLayout) parentView.findViewById(R.id.layout_reminder);
		orderConfMsg = (TextView) parentView.findViewById(R.id.tv_order_conf_msg);
		reminderRg = (RadioGroup) parentView.findViewById(R.id.rg_reminder);
		oneMonthRb = (RadioButton) parentView.findViewById(R.id.rb_1_month);
		twoMonthsRb = (RadioButton) parentView.findViewById(R.id.rb_2_months);
		threeMonthsRb = (RadioButton) parentView.findViewById(R.id.rb_3_months);
		// No interval is preselected, so the submit handler can tell when the user has not chosen
		// one.
		reminderRg.clearCheck();
		submitReminder = (Button) parentView.findViewById(R.id.btn_reminder_submit);
		cancelReminder = (Button) parentView.findViewById(R.id.btn_reminder_cancel);
		submitReminder.setOnClickListener(listener);
		cancelReminder.setOnClickListener(listener);
		enterCouponTv = (TextView) parentView.findViewById(R.id.tv_enter_coupon_code_pres);
		enterCouponTv.setOnClickListener(listener);
		couponLayout = (RelativeLayout) parentView.findViewById(R.id.layout_coupon);
		couponCodeEt = (EditText) parentView.findViewById(R.id.et_coupon_code);
		applyBtn = (Button) parentView.findViewById(R.id.btn_apply);
		applyBtn.setOnClickListener(listener);
		couponBlurView = parentView.findViewById(R.id.view_coupon_blur);
		couponBlurView.setOnTouchListener(touchListener);
		// One Load runs per cache file. Drugs fills Globals.addedDrugs, and Prescription fills
		// Globals.addedPrescriptions, which then drives the list.
		new Load().execute("Drugs");
		new Load().execute("Prescription");
		return parentView;
	}
	/**
	 * pos indexes imageFilePaths. Removing that entry shifts every later image down by one before
	 * the grid is redrawn.
	 */
	private void removeImage(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(context.getString(R.string.confirm));
		builder.setMessage(context.getString(R.string.confirm_delete));
		builder.setPositiveButton(context.getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageFilePaths.remove(pos);
						imageRefresh();
						dialog.dismiss();
					}
				}).setNegativeButton(context.getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	/**
	 * The chosen index goes to the host: 0 takes a picture and 1 chooses an image. The host
	 * returns the result through ImageResult.
	 */
	private void showImageChooserPopUp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] options = { "Take Picture", "Choose Image" };
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				home.captureImage(which);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Each new prescription gets a fresh path list and grid adapter, so images of an earlier saved
	 * prescription do not appear in the popup. The note field is emptied as well.
	 */
	private void showPrescription() {
		prescription.setVisibility(View.VISIBLE);
		imageFilePaths = new ArrayList<String>();
		notes.setText(EMPTY_STRING);
		imageAdapter = new ImageAdapter(context,
				R.layout.gridview_child, imageFilePaths);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setVisibility(View.VISIBLE);
		imageGrid.setVerticalScrollBarEnabled(false);
	}
	/**
	 * A tap opens the image full size. A long press asks for confirmation before removing it.
	 */
	private AdapterView.OnItemClickListener galleryListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			showImage(position);
		}
	};
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
				long id) {
			removeImage(position);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	/**
	 * Loads the path at pos as a local file, unlike showImage(String), which also handles server
	 * paths.
	 */
	private void showImage(int pos) {
		ImageLoader imageLoader = new ImageLoader(context);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View view = factory.inflate(R.layout.zoom_image, null);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_zoomImage);
		ADZoomImageView imageView = (ADZoomImageView) view.findViewById(R.id.adIV_zoomImage);
		imageLoader.DisplayImageFile(imageFilePaths.get(pos), imageView, progressBar, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(context.getString(R.string.image));
		builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	private void showImage(String path) {
		ImageLoader imageLoader = new ImageLoader(context);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View view = factory.inflate(R.layout.zoom_image, null);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_zoomImage);
		ADZoomImageView imageView = (ADZoomImageView) view.findViewById(R.id.adIV_zoomImage);
		// A path containing /UploadPrescriptions/ is treated as relative to the server. Spaces
		// become %20 and Globals.baseUrl is prefixed, so /UploadPrescriptions/a b.jpg loads from
		// the base URL plus /UploadPrescriptions/a%20b.jpg. Utils.checkBaseUrl runs before
		// Globals.baseUrl is read.
		if (path.contains("/UploadPrescriptions/")) {
			String escapedPath = path.replaceAll(" ", "%20");
			Utils.checkBaseUrl(context);
			imageLoader.DisplayImage(Globals.baseUrl+escapedPath, imageView, progressBar,
					false);
		} else {
			imageLoader.DisplayImageFile(path, imageView, progressBar, false);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(context.getString(R.string.image));
		builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	/**
	 * Redraws the list. The place-order button and the coupon entry show only while the cart holds
	 * prescriptions.
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MyAdapter(context, R.layout.prescription_child, prescList);
			adapter.notifyDataSetChanged();
		}
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			placeOrderBtn.setVisibility(View.VISIBLE);
			enterCouponTv.setVisibility(View.VISIBLE);
		} else {
			placeOrderBtn.setVisibility(View.GONE);
			enterCouponTv.setVisibility(View.GONE);
			// The coupon code is cleared only when the cart has neither prescriptions nor drugs,
			// so a coupon survives while drugs remain.
			if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
				Globals.couponCode = null;
			}
		}
		
	}
	/**
	 * Empties prescList in place, so the adapter stays bound to the same list object, then
	 * redraws.
	 */
	private void clearList() {
		if (prescList != null) {
			prescList.clear();
		}
		refresh();
	}
	private TextWatcher mobileWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s == null || s.length() == 0) {
				mobileNumber.setError(context.getString(R.string.blank_field));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	//************************************************//
	// Reload the prescriptions list from the given prescriptions
	//***********************************************//
	private void reloadPrescriptions(List<NewCustPrescription> prescriptionsList) {
		// The list is emptied first, so repeated reloads do not duplicate entries. The entries are
		// the same objects as in the argument, so a change made through one list is seen in the
		// other.
		clearList();
		if (Utils.isValidArrayList((ArrayList<?>) prescriptionsList)) {
			for (NewCustPrescription prescription : prescriptionsList) {
				prescList.add(prescription);
			}
		}
		imageRefresh();
		refresh();
	}
	public void imageRefresh() {
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
	}
	// Show dialog for error message returned from backend service
	private boolean showErrorDialog()  {
		// Returns true when no error is pending. Resetting Globals.lastErrMsg consumes the
		// message, so it is shown only once, and any progress dialog is dismissed before the alert
		// appears.
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(context).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = EMPTY_STRING;
			errDlg.setButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							errDlg.dismiss();
						}
					});
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isNotErr = false;
			errDlg.show();
		}
		return isNotErr;
	}
	public void setImage(String originalImage, String thumbImage) {
		// Appends the original image path to the prescription being composed. imageFilePaths must
		// already exist (see showPrescription).
		imageFilePaths.add(originalImage);
		imageRefresh();
	}
	@Override
	public void ImageResult(String originalImage, String thumbImage) {
		setImage(originalImage, thumbImage);
	}
	@Override
	public void OnRefresh() {
		// After a successful order, when Globals.orderPlaced is set and the cart list is not null,
		// the list is rebuilt from Globals.prescriptions, which clearData has emptied. The flag is
		// then cleared, so later calls only redraw.
		if (Globals.addedPrescriptions != null && Globals.orderPlaced) {
			reloadPrescriptions(Globals.prescriptions);
			Globals.orderPlaced = false;
		} else {
			refresh();
		}
	}
	private void checkContext() {
		if (context == null) {
			context = getActivity();
		}
	}
	// On placing an prescription order, show dialog with error message if any returned from the service
	private boolean showOrderErrorDialog()  {
		// Works like showErrorDialog, but it builds the alert on the activity, and its OK button
		// also clears Globals.orderPlaced.
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(getActivity()).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = EMPTY_STRING;
			errDlg.setButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Globals.orderPlaced = false;
							errDlg.dismiss();
						}
					});
			dismissDialog();
			isNotErr = false;
			errDlg.show();
		}
		return isNotErr;
	}
	/**
	 * Runs after a successful order. Each cart list that holds items has its cache file deleted
	 * and is emptied, and SUBMIT_ORDER is set to TRUE only when drugs were present. The order id
	 * is reset in memory and in preferences. The badge is then set to the combined size of both
	 * lists after clearing.
	 */
	private void clearData()  {
		FileCache fileCache = new FileCache(context, "Pharma Deal", "text");
		SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(context);
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			fileCache.deleteFile("Drugs");
			Globals.addedDrugs.clear();
			dataSource.set("SUBMIT_ORDER", "TRUE");
		}
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			fileCache.deleteFile("Prescription");
			Globals.addedPrescriptions.clear();
			if (Utils.isValidArrayList((ArrayList<?>) Globals.prescriptions)) {
				Globals.prescriptions.clear();
			}
			clearList();
		}
		Globals.orderId = 0;
		dataSource.delete("ORDER ID");
		if (home != null) {
			Pharmadeal pharmadeal = (Pharmadeal) home.getParent();
			if (pharmadeal != null) {
				int size =0;
				if (Globals.addedDrugs != null) {
					size = Globals.addedDrugs.size();
				}
				if (Globals.addedPrescriptions != null) {
					size = size + Globals.addedPrescriptions.size();
				}
				pharmadeal.setBadgeData(size);
			}
		}
	}
	/**
	 * Only drugs are discounted. With no drugs in the cart, total keeps its value and only the
	 * coupon entry is hidden.
	 */
	private void applyCouponCode() {
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			BigDecimal discountPercent = Globals.promotions.getDiscountPercent();
			// The discount is a percentage of the drug sale total, capped by the promotion's
			// maximum. With a sale total of 500 and 10 percent, discount is 50; with a maximum of 30,
			// cappedDiscount is 30 and total becomes 470.
			float discount = ourpricetotal * (discountPercent.floatValue() / 100.0f);
			float cappedDiscount = Math.min(discount, Globals.promotions.getMaxDiscount().floatValue());
			total = ourpricetotal - cappedDiscount;
			Utils.showToast(context,"Coupon Code Applied");
		}
		enterCouponTv.setVisibility(View.GONE);
	}
	// Listeners
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// The mobile number is the only required field and must be exactly 10 characters after
			// trimming; only its length is checked. Empty optional fields stay unset on the
			// Customer.
			case R.id.btn_submit:
				String uName = userName.getText().toString().trim();
				String pName = patientName.getText().toString().trim();
				String add1 = address1.getText().toString().trim();
				String add2 = address2.getText().toString().trim();
				String ar = area.getText().toString().trim();
				String cty = city.getText().toString().trim();
				String direc = directions.getText().toString().trim();
				String zippr = zipprCode.getText().toString().trim();
				String phoneNum = phoneNumber.getText().toString().trim();
				String mobNum = mobileNumber.getText().toString().trim();
				String email = emailAddress.getText().toString().trim();
				if (Utils.isValidString(mobNum) && mobNum.length() == 10) {
					Customer customer = new Customer();
					customer.setMobileNumber(mobNum);
					if (Utils.isValidString(uName)) {
						customer.setUserName(uName);
					}
					if (Utils.isValidString(pName)) {
						customer.setPatientName(pName);
					}
					// An address is attached only when Utils.getCustAddrUniqueKey returns a valid
					// key from address1, address2 and the zippr code. Otherwise addresses is set
					// to null.
					String key = Utils.getCustAddrUniqueKey(add1,add2,zippr);
					if (Utils.isValidString(key)) {
						List<CustAddress> custAddresses = new ArrayList<CustAddress>();
						CustAddress custAddress = new CustAddress();
						if (Utils.isValidString(add1)) {
							custAddress.setAddress1(add1);
						}
						if (Utils.isValidString(add2)) {
							custAddress.setAddress2(add2);
						}
						if (Utils.isValidString(zippr)) {
							custAddress.setZipprCode(zippr);
						}
						if (Utils.isValidString(ar)) {
							custAddress.setArea(ar);
						}
						if (Utils.isValidString(cty)) {
							custAddress.setCity(cty);
						}
						if (Utils.isValidString(direc)) {
							custAddress.setDirections(direc);
						}
						custAddress.setId(0);
						custAddresses.add(custAddress);
						customer.setAddresses(custAddresses);
					} else {
						customer.setAddresses(null);
					}
					if (Utils.isValidString(phoneNum)) {
						customer.setPhoneNumber(phoneNum);
					}
					if (Utils.isValidString(email)) {
						customer.setEmailAddress(email);
					}
					customer.setId(0);
					Utils.dismissKeyboard(mobileNumber);
					if (customer != null) {
						// CustomerCreation posts the customer and, on success, adds
						// Globals.selectedPrescription to the cart.
						new CustomerCreation().execute(customer);
					}
				} else {
					Utils.showToast(context, "Please enter 10 digit mobile number. It is mandatory");
				}
				break;
			case R.id.btn_pres_place_order:
				// The totals are reset on every press, so a repeated press does not add to the
				// earlier sums.
				totalmrp=0;
				ourpricetotal = 0;
				totalDiscount=0;
				total=0;
				// Nothing happens unless the cart holds prescriptions. When it does, any drugs in
				// the cart are priced and sent with the same order.
				if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
					if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
						for (NewDrugDetail drug : Globals.addedDrugs) {
							Pricing pricing = drug.getPricing();
							String quant = drug.getPackageQty();
							int quantity = 1;
							if (Utils.isValidString(quant)) {
								quantity = Integer.parseInt(quant);
								// The quantity is the package quantity divided by the units per
								// package, using integer division. With 10 units, 30 gives 3 and
								// 25 gives 2. An empty package quantity counts as 1.
								quantity = quantity / drug.getPackageTypeBean().getUnits();
							}
							if (pricing != null) {
								totalmrp = totalmrp + (quantity * pricing.getListPrice());
								ourpricetotal = ourpricetotal + (quantity * pricing.getSalePrice());
								// Reassigned on each pass, so after the loop it equals total list
								// price minus total sale price. For one drug with list price 100,
								// sale price 90 and quantity 2, it is 200 - 180 = 20.
								totalDiscount = (totalmrp - ourpricetotal);
							}

						}
					}
					// The coupon is applied to the drug totals just computed.
					if (Utils.isValidString(Globals.couponCode)) {
						applyCouponCode();
					}
					placeOrder = new PlaceOrder().execute();
				}
				break;
			case R.id.btn_apply:
				// An empty code is ignored. Otherwise the coupon popup closes before
				// ValidateCoupon runs.
				String couponCode = couponCodeEt.getText().toString().trim();
				if (Utils.isValidString(couponCode)) {
					Utils.dismissKeyboard(couponCodeEt);
					couponLayout.setVisibility(View.GONE);
					new ValidateCoupon().execute(couponCode);
				}
				break;
			case R.id.btn_reminder_submit:
				String selectedRadioValue = EMPTY_STRING;
				// The checked button maps to 1, 2 or 3 months. With none checked the value stays
				// empty and a toast asks for a choice.
				int id = reminderRg.getCheckedRadioButtonId();
				if (id == R.id.rb_1_month) {
					selectedRadioValue = "1";
				} else if (id == R.id.rb_2_months) {
					selectedRadioValue = "2";
				} else if (id == R.id.rb_3_months) {
					selectedRadioValue = "3";
				}
				if (Utils.isValidString(selectedRadioValue)) {
					Date date = Utils.getReminderDate(Integer.parseInt(selectedRadioValue));
					Reminder reminder = new Reminder();
					reminder.setDate(date);
					reminder.setRemarks(null);
					// The reminder carries the customer's mobile number when one is known. It is
					// tied to Globals.placedOrderId, which PlaceOrder sets.
					if (Globals.customer != null && Utils.isValidString(Globals.customer.getMobileNumber())) {
						reminder.setNumber(Globals.customer.getMobileNumber());
					}
					OrderReminder orderReminder = new OrderReminder();
					if (reminder != null) {
						List<Reminder> reminders = new ArrayList<Reminder>();
						reminders.add(reminder);
						orderReminder.setReminders(reminders);
						orderReminder.setOrderId(Globals.placedOrderId);
					}
					new UpdateOrder().execute(orderReminder);
				} else {
					Utils.showToast(context,"Please select when do you want to be reminded for this order again");
				}
				break;
			case R.id.btn_reminder_cancel:
				// Skipping the reminder clears the current order and returns home.
				Globals.order = null;
				reminderLayout.setVisibility(View.GONE);
				if (home != null) {
					home.goHome();
				}
				break;
			case R.id.btn_create_new_prescription:
				if (prescList.size() < 4) { // Maximum of 4 prescriptions can be created
					showPrescription();
				} else {
					Utils.showToast(context, "Maximum of 4 Prescripitons can be created");
				}
				break;
			case R.id.iv_close_popup:
				prescription.setVisibility(View.GONE);
				break;
			case R.id.btn_add_images:
				if (imageFilePaths.size() < 4) { // Maximum of 4 images can be added in prescription
					showImageChooserPopUp();
				} else {
					Utils.showToast(context,"Maximum of 4 images can be captured in a prescription");
				}
				break;
			case R.id.btn_save:
				String note = notes.getText().toString().trim();
				// A prescription needs at least one image; the note may be empty.
				if (!Utils.isValidArrayList(imageFilePaths)) {
					Utils.showToast(context, "Please capture some images to save");
					break;
				}
				NewCustPrescription custPrescription = new NewCustPrescription();
				custPrescription.setImages(imageFilePaths);
				custPrescription.setNotes(note);
				custPrescription.setId(0);
				// Globals.prescriptions is recreated whenever Utils.isValidArrayList rejects it.
				// The new prescription is then appended, and the list is rebuilt from it.
				if (!Utils.isValidArrayList((ArrayList<?>) Globals.prescriptions)) {
					Globals.prescriptions = new ArrayList<NewCustPrescription>();
				}
				Globals.prescriptions.add(custPrescription);
				prescription.setVisibility(View.GONE);
				Utils.dismissKeyboard(notes);
				reloadPrescriptions(Globals.prescriptions);
				refresh();
				break;
			case R.id.tv_enter_coupon_code_pres:
				couponLayout.setVisibility(View.VISIBLE);
				// The field is cleared each time the coupon popup opens.
				couponCodeEt.setText("");
				break;
			}
		}
	};
	//*******************************************************//
	// Adapter to hold the list of prescription details
	//*******************************************************//
	public class MyAdapter extends ArrayAdapter<NewCustPrescription> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId,
				List<NewCustPrescription> objects) {
			super(context, 0, objects);
			this.layoutId = layoutId;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Each row shows a note, an image grid, a cart icon and a delete icon. The icons and the
		 * grid carry the row position as a tag, and each listener reads the position back from the
		 * tag at click time, not from the captured argument.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and then reused through the ViewHolder kept in the row's
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.notes_tv = (TextView) convertView.findViewById(R.id.tv_notes);
				holder.pres_grid = (GridView) convertView.findViewById(R.id.gv_pres_images);
				holder.add_to_cart_iv = (ImageView) convertView.findViewById(R.id.iv_add_to_cart);
				holder.presc_delete = (ImageView) convertView.findViewById(R.id.iv_delete_prescription);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A prescription already in the cart shows the added icon and cannot be deleted;
			// otherwise clicking the cart icon adds it to the cart.
			holder.presc_delete.setTag(position);
			holder.add_to_cart_iv.setTag(position);
			holder.pres_grid.setTag(position);
			final NewCustPrescription prescription = getItem(position);
			final ArrayList<String> images = new ArrayList<String>();
			// Built on each call over a new list, which is filled below from the prescription's
			// images, so each row's grid has its own adapter and list.
			final ImageAdapter gridAdapter = new ImageAdapter(context,R.layout.gridview_child, images);
			if (prescription != null && Utils.isPrescAdded(prescription)) {
				holder.add_to_cart_iv.setImageResource(R.drawable.added_to_cart);
				holder.add_to_cart_iv.setOnClickListener(null);
				holder.presc_delete.setVisibility(View.INVISIBLE);
			} else {
				holder.add_to_cart_iv.setImageResource(R.drawable.add_to_cart);
				holder.presc_delete.setVisibility(View.VISIBLE);
				holder.add_to_cart_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is removed at once, so a second tap cannot add the same
						// prescription twice. getView sets a new one when the row is drawn again
						// and is not in the added state.
						v.setOnClickListener(null);
						int pos = (Integer) v.getTag();
						NewCustPrescription prescription = getItem(pos);
						if (prescription != null) {
							Globals.selectedPrescription = prescription;
						}
						// Globals.selectedPrescription is set before this check because, when the
						// customer id is 0, the customer form is shown and CustomerCreation adds
						// the prescription once the customer exists.
						Utils.checkCustId(context);
						if (Globals.custId == 0) {
							refresh();
							gridAdapter.notifyDataSetChanged();
							customerDetail.setVisibility(View.VISIBLE);
						} else {
							// With a known customer the prescription is added at once. Save
							// rewrites the cart file, and the badge becomes the number of drugs
							// plus prescriptions.
							if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
								Globals.addedPrescriptions = new ArrayList<NewCustPrescription>();
							}
							Globals.addedPrescriptions.add(prescription);
							new Save().execute();
							if (home != null) {
								Pharmadeal pharmadeal = (Pharmadeal) home.getParent();
								if (pharmadeal != null) {
									int size =0;
									if (Globals.addedDrugs != null) {
										size = Globals.addedDrugs.size();
									}
									if (Globals.addedPrescriptions != null) {
										size = size + Globals.addedPrescriptions.size();
									}
									pharmadeal.setBadgeData(size);
								}
							}
						}
						if (prescription != null) {
							Globals.selectedPrescription = prescription;
						}
						refresh();
					}
				});
			}
			// Adapter for the grid view
			// As same grid view gets added for each prescription inflated in the list view
			// it needs to be held separately for a particular prescription
			if (Utils.isValidArrayList((ArrayList<?>) prescription.getImages())) {
				for (String s : prescription.getImages()) {
					images.add(s);
				}
				holder.pres_grid.setAdapter(gridAdapter);
			}
			// If notes is not added while capturing images notes textview will be disappeared
			if (Utils.isValidString(prescription.getNotes())) {
				holder.notes_tv.setText(prescription.getNotes());
				holder.notes_tv.setVisibility(View.VISIBLE);
			} else {
				holder.notes_tv.setVisibility(View.GONE);
			}
			// Delete the selected prescription 
			holder.presc_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prescription is removed from the global list, the on-screen list and the
					// cart. The list is then rebuilt from Globals.prescriptions.
					int pos = (Integer) v.getTag();
					NewCustPrescription pres = getItem(pos);
					if (pres != null) {
						if (Globals.prescriptions != null) {
							Globals.prescriptions.remove(pres);
						}
						prescList.remove(pres);
						if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
							Globals.addedPrescriptions.remove(pres);
						}
						reloadPrescriptions(Globals.prescriptions);
						gridAdapter.notifyDataSetChanged();
						refresh();
					}
				}
			});
			// Show the clicked image of the prescription
			holder.pres_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// parent tags are set to list item position and hence 
					// are used to show the images for the corresponding prescription 
					int pos = (Integer) parent.getTag();
					NewCustPrescription prescription = getItem(pos);
					// The clicked cell index is looked up in the prescription's own image list,
					// from which the grid's copy was filled.
					List<String> images = prescription.getImages();
					String image = images.get(position);
					showImage(image);
				}
			});
			holder.pres_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {
					// parent tags are set to list item position and hence 
					// are used to show the images for the corresponding prescription 
					int pos = (Integer) parent.getTag();
					final NewCustPrescription prescription = getItem(pos);
					final List<String> images = prescription.getImages();
					final String image = images.get(position);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(context.getString(R.string.confirm));
					builder.setMessage(context.getString(R.string.confirm_delete));
					builder.setPositiveButton(context.getString(R.string.ok_btn),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing the last image removes the whole prescription from
							// Globals.prescriptions and prescList. The image is removed from the
							// prescription's own list, not from the row's copy, and refresh then
							// redraws the rows.
							if (images.size() == 1) {
								Globals.prescriptions.remove(prescription);
								prescList.remove(prescription);
							}
							images.remove(image);
							imageRefresh();
							refresh();
							dialog.dismiss();
						}
					}).setNegativeButton(context.getString(R.string.cancel_btn),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.setCancelable(true);
					alertDialog.show();
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Views of one prescription row, kept in the row's tag so getView can reuse them without
	 * looking them up again.
	 */
	public class ViewHolder {
		public TextView notes_tv;
		public ImageView add_to_cart_iv;
		public GridView pres_grid;
		public ImageView presc_delete;
	}
	// Load the saved drugs or prescriptions from the file cache
	public class Load extends AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
			Utils.logD("Start loading the data");
		}

		/**
		 * Reads the file named by the single argument from the Pharma Deal text cache. A missing
		 * file, or a parse that throws, leaves the global lists unchanged.
		 */
		@Override
		protected Object doInBackground(String... fileNames) {
			try {
				String folderName = "Pharma Deal";
				String fileName = fileNames[0];
				FileCache fileCache = new FileCache(context,folderName, "text");
				InputStream is = fileCache.getTextFile(fileName);
				if (is != null) {
					if (fileName.equalsIgnoreCase("Drugs")) {
						Globals.addedDrugs = Utils.getDrugsList(is);
					} else if (fileName.equalsIgnoreCase("Prescription")) {
						Globals.addedPrescriptions = Utils.getPrescriptionsList(is);
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Acts only when the cart has prescriptions. A new Globals.prescriptions is filled
				// with the same objects, so the displayed list and the cart are separate lists
				// that share entries, and the list is rebuilt from it.
				if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
					// Gives the popup an empty path list and adapter, as showPrescription does.
					imageFilePaths = new ArrayList<String>();
					imageAdapter = new ImageAdapter(context,
							R.layout.gridview_child, imageFilePaths);
					Globals.prescriptions = new ArrayList<NewCustPrescription>(); 
					for (NewCustPrescription p : Globals.addedPrescriptions) {
						Globals.prescriptions.add(p);
					}
					reloadPrescriptions(Globals.prescriptions);
					if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
						enterCouponTv.setVisibility(View.VISIBLE);
						placeOrderBtn.setVisibility(View.VISIBLE);
					} else {
						placeOrderBtn.setVisibility(View.GONE);
						enterCouponTv.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
			Utils.logD("Loaded data");
			super.onPostExecute(result);
		}
	}
	//************************************************************
	// Save list of prescriptions to file system 
	//************************************************************
	public class Save extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			Utils.logD("Start Saving the data");
		}

		/**
		 * Writes Globals.addedPrescriptions as JSON with Jackson to the Prescription file that
		 * Load reads back. Serialization and write errors are logged.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				List<NewCustPrescription> cartPrescriptions = Globals.addedPrescriptions;
				String folderName = "Pharma Deal";
				String fileName = "Prescription";
				FileCache fileCache = new FileCache(context,folderName, "text");
				ObjectMapper mapper = new ObjectMapper();
				try {
					String data = mapper.writeValueAsString(cartPrescriptions);
					fileCache.saveTextFile(data, fileName);
				} catch (JsonGenerationException e) {
					Utils.logD(e.toString());
				} catch (JsonMappingException e) {
					Utils.logD(e.toString());
				} catch (IOException e) {
					Utils.logD(e.toString());
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Utils.logD("Saved the data");
			super.onPostExecute(result);
		}
	}

	// Adapter to hold the grid view of prescription images
	private class ImageAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		public ImageLoader imageLoader;
		private int layoutId;

		/**
		 * One instance serves the popup grid, and a separate instance is created for each
		 * prescription row.
		 */
		public ImageAdapter(Context context, int layoutId,
				ArrayList<String> imagePaths) {
			super(context, 0, imagePaths);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
			TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
			imageLoader = new ImageLoader(context);
			a.recycle();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ImageViewHolder holder;
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
				holder = new ImageViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.iv_addImg);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_addImg);
				view.setTag(holder);
			} else {
				holder = (ImageViewHolder) view.getTag();
			}
			String imageFilePath = getItem(position);
			// Uses the same server-path rule as showImage(String): paths containing
			// /UploadPrescriptions/ get %20 for spaces and the Globals.baseUrl prefix, and any
			// other path loads from a local file.
			if (imageFilePath.contains("/UploadPrescriptions/")) {
				imageFilePath = imageFilePath.replaceAll(" ", "%20");
				Utils.checkBaseUrl(context);
				imageLoader.DisplayImage(Globals.baseUrl+ imageFilePath,
						holder.imageView, holder.progressBar, true);
			} else {
				imageLoader.DisplayImageFile(imageFilePath, holder.imageView, holder.progressBar, true);
			}
			return view;
		}
	}
	/**
	 * Views of one grid cell, kept in the cell's tag for reuse.
	 */
	public class ImageViewHolder {
		public ProgressBar progressBar;
		public ImageView imageView;
	}
	// Create the customer before adding the selected prescription to the cart
	class CustomerCreation extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(Object... customers) {
			try {
				Globals.lastErrMsg = EMPTY_STRING;
				String data = EMPTY_STRING;
				checkContext();
				String url = PharmaDealUtils.getCustRegUrl(context);
				Customer customer = (Customer) customers[0];
				ObjectMapper mapper = new ObjectMapper();
				if (customer != null) {
					// A null customer is sent as an empty body.
					data = mapper.writeValueAsString(customer);
				}
				Utils.checkDeviceId(context);
				// Utils.checkDeviceId runs first, and Globals.deviceId is then sent with the
				// customer JSON as the deviceId pair.
				CustomerCreationResponse response = (CustomerCreationResponse) HttpRequest
						.postData(url, data, CustomerCreationResponse.class,
								"deviceId", String.valueOf(Globals.deviceId));
				if (response != null) {
					if (response.isStatus()) {
						// The customer counts as created only with status true and a non-zero
						// creation id. The returned customer is then kept in Globals and stored in
						// shared preferences as JSON, together with its id and mobile number,
						// under CUSTOMER, CUST ID and MOBILE_NUMBER.
						if (response.getCustomerCreation() != null && response.getCustomerCreation().getId() != 0) {
							Customer createdCustomer = response.getCustomerCreation().getCustomer();
							if (createdCustomer != null) {
								if (createdCustomer.getId() != 0) {
									Globals.custId = createdCustomer.getId();
								}
								Globals.customer = createdCustomer;
								String customerJson = mapper.writeValueAsString(createdCustomer);
								SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(context);
								dataSource.set("CUSTOMER",customerJson);
								dataSource.set("CUST ID",String.valueOf(Globals.custId));
								dataSource.set("MOBILE_NUMBER", createdCustomer.getMobileNumber());
							}
						}
					} else {
						Globals.lastErrMsg = response.getMsg();
					}
				} else {
					Globals.lastErrMsg = "Response is null";
				}
			} catch (Exception e) {
				// A message from the server is kept. The exception text is used only when no
				// message was set.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// With no error the form closes and Globals.selectedPrescription goes into the cart.
			// It is saved to file and counted in the badge, as in the row's cart-icon handler.
			if (showErrorDialog()) {
				customerDetail.setVisibility(View.GONE);
				if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
					Globals.addedPrescriptions = new ArrayList<NewCustPrescription>();
				}
				Globals.addedPrescriptions.add(Globals.selectedPrescription);
				new Save().execute();
				if (home != null) {
					Pharmadeal pharmadeal = (Pharmadeal) home.getParent();
					if (pharmadeal != null) {
						int size =0;
						if (Globals.addedDrugs != null) {
							size = Globals.addedDrugs.size();
						}
						if (Globals.addedPrescriptions != null) {
							size = size + Globals.addedPrescriptions.size();
						}
						pharmadeal.setBadgeData(size);
					}
				}
				refresh();
			}
			// Closes the progress dialog on both paths; on the error path showErrorDialog has
			// already closed it.
			dismissDialog();
			super.onPostExecute(result);
		}
	}
	//*********************************************************************//
	// Place Prescription order 
	//*********************************************************************//
	class PlaceOrder extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				Globals.lastErrMsg = EMPTY_STRING;
				// When GatherLocation returns a location, its coordinates are stored in Globals
				// and stamped on every drug line.
				GatherLocation location = new GatherLocation();
				if (location != null) {
					Location l = location.getLocation(context);
					if (l != null) {
						Globals.latitude = l.getLatitude();
						Globals.longitude = l.getLongitude();
					}
				}
				List<NewCustOrder> custOrders = new ArrayList<NewCustOrder>();
				if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
					for (NewDrugDetail addedDrug : Globals.addedDrugs) {
						NewCustOrder custOrder = new NewCustOrder();
						custOrder.setDrugDetail(addedDrug);
						custOrder.setSubstituteOf(addedDrug.getSubstituteOf());
						// The raw package quantity is sent here, not the pack count used for the
						// totals. A non-numeric value throws and ends up as the error message.
						custOrder.setQty(Integer.parseInt(addedDrug.getPackageQty()));
						custOrder.setTax(addedDrug.getPricing().getTax());
						custOrder.setAmount(addedDrug.getPricing().getSalePrice());
						custOrder.setDiscount(addedDrug.getPricing().getDiscount());
						custOrder.setLatitude(Globals.latitude);
						custOrder.setLongitude(Globals.longitude);
						custOrders.add(custOrder);
					}
				}
				checkContext();
				Utils.checkDeviceId(context);
				Utils.checkCustId(context);
				Utils.checkCustomer(context);
				Utils.checkEditOrderId(context);		
				NewOrder order = new NewOrder();
				// An order being edited keeps its id through Globals.editOrderId. Otherwise
				// Globals.orderId is used.
				if (Globals.editOrderId != 0) {
					order.setOrderId(Globals.editOrderId);	
				} else {
					order.setOrderId(Globals.orderId);	
				}
				order.setDeviceId(Globals.deviceId);
				order.setCustomerId(Globals.custId);
				order.setOrderStatusId(0);
				// The coupon total is sent only when a code is set and total is non-zero;
				// otherwise the sale total is sent. So a coupon on a cart without drugs sends
				// ourpricetotal, which is then 0.
				if(Utils.isValidString(Globals.couponCode)&& total!= 0){
					order.setTotalAmount(total);
				}else{
					order.setTotalAmount(ourpricetotal);
				}
				order.setTotalDiscount(totalDiscount);
				// Reminders are left null here; UpdateOrder sends them separately once the order
				// exists.
				order.setReminders(null);
				order.setcOrders(custOrders);
				if (Utils.isValidString(Globals.couponCode)) {
					order.setPromoCode(Globals.couponCode);
				}
				if (Globals.customer != null)  {
					List<CustAddress> addresses = Globals.customer.getAddresses();
					if (Utils.isValidArrayList((ArrayList<?>) addresses)) {
						// The first of the customer's addresses is used as the order address.
						order.setCustAddress(addresses.get(0));
					}
				}
				List<NewCustPrescription> sentPrescriptions = new ArrayList<NewCustPrescription>();
				if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
					for (NewCustPrescription prescription : Globals.addedPrescriptions) {
						List<String> images = prescription.getImages();
						List<String> base64Images = new ArrayList<String>();
						if (Utils.isValidArrayList((ArrayList<?>) images)) {
							for (String s : images) {
								String base64 = EMPTY_STRING;
								try {
									// Images already on the server (an edited order) are sent as their path
									base64 = s.contains("/UploadPrescriptions/") ? s : FileUtils.getBase64FromFileName(s);
								} catch (Throwable e1) {
									Utils.logE(e1.toString());
									e1.printStackTrace();
								}
								if (Utils.isValidString(base64)) {
									// URLEncoder.encode without a charset uses the platform
									// default encoding.
									base64 = URLEncoder.encode(base64);
									base64Images.add(base64);
								}
							}
						}
						// The URL-encoded base64 strings or server paths go on a copy made for the
						// order, so the cart prescriptions keep their image paths for a retry. An
						// image that cannot be read, or that encodes to an empty string, is left out.
						NewCustPrescription sent = new NewCustPrescription();
						sent.setId(prescription.getId());
						sent.setNotes(prescription.getNotes());
						sent.setImages(base64Images);
						sentPrescriptions.add(sent);
					}	
				}
				order.setcPrescriptions(sentPrescriptions);
				ObjectMapper mapper = new ObjectMapper();
				String data = mapper.writeValueAsString(order);
				if (Utils.isValidString(data)) {
					NewOrderResponse response = (NewOrderResponse) HttpRequest
							.postData(PharmaDealUtils.getPlaceOrderUrlNew(context), data,
									NewOrderResponse.class, "action", "submit");
					if (response != null) {
						if (response.isStatus()) {
							// On success the placed order id and status are kept for the reminder.
							// The coupon is cleared so it is not carried into the next order.
							if (response.getOrder() != null) {
								Globals.orderStatusId = response.getOrder().getOrderStatusId();
								Globals.placedOrderId = response.getOrder().getOrderId();
								Globals.couponCode =null;
							}
						} else {
							Globals.lastErrMsg = response.getMsg();
						}
					} else {
						Globals.lastErrMsg = "Response is null";
					}
				}

			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The flag stays false on failure and is set true only after the confirmation is
			// built. OnRefresh therefore reloads the list only after an order has been placed.
			Globals.orderPlaced = false;
			if (showOrderErrorDialog()) {
				reminderRg.clearCheck();
				reminderLayout.setVisibility(View.VISIBLE);
				Spanned pricingNote = Html.fromHtml(getString(R.string.pres_pricing));
				Spanned confirmation = Html.fromHtml(getString(R.string.order_conf_msg) + "<b> Order Id </b>" + "is ");
				Spanned orderIdText = Html.fromHtml("<b><font color=\"#009900\">"+Globals.placedOrderId+"</font></b>. ");
				// The pricing note is chosen before clearData empties the cart, because after that
				// the check would see an emptied cart.
				if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
					orderConfMsg.setText(TextUtils.concat(confirmation,orderIdText,pricingNote));
				} else {
					orderConfMsg.setText(TextUtils.concat(confirmation,orderIdText));
				}
				// Reset the edit order id once the order is placed
				Globals.editOrderId = 0;
				SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(context);
				dataSource.delete("EDIT_ORDER_ID");
				Globals.orderPlaced = true;
				clearData();
				placeOrderBtn.setVisibility(View.GONE);
			}
			dismissDialog();
			super.onPostExecute(result);
		}
	}
	// Dismiss the dialog if progress is running
	private void dismissDialog() {
		// Does nothing when no progress dialog exists or when it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	//******************************************************//
	// Update order 
	//******************************************************//
	class UpdateOrder extends AsyncTask<OrderReminder, Object, Object> {
		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(OrderReminder... params) {
			try {
				Globals.lastErrMsg = EMPTY_STRING;
				OrderReminder orderReminder = params[0];
				ObjectMapper mapper = new ObjectMapper();
				String data = mapper.writeValueAsString(orderReminder);
				checkContext();
				Utils.checkDeviceId(context);
				if (Utils.isValidString(data)) {
					// service to update the order reminder with order Id and reminder date corresponding to mobile number
					OrderReminderResponse response = (OrderReminderResponse) HttpRequest
							.postData(PharmaDealUtils.getOrderReminderUrl(Globals.deviceId, Globals.placedOrderId,context),
									data, OrderReminderResponse.class, "action","add");
					if (response != null) {
						if (response.isStatus()) {
							// Globals.msg is set only when the response holds a reminder, and the
							// success toast depends on it.
							if (response.getoReminder() != null) {
								Globals.msg = response.getMsg();
							}
						} else {
							Globals.lastErrMsg = response.getMsg();
						}
					} else {
						Globals.lastErrMsg = "Response is null";
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showOrderErrorDialog()) {
				// With no error the reminder panel closes, the current order is cleared and the
				// user returns home, as the cancel button does.
				reminderLayout.setVisibility(View.GONE);
				if (Utils.isValidString(Globals.msg)) {
					Utils.showToast(context,"Order updated successfully");
				}
				Globals.order = null;
				if (home != null) {
					home.goHome();
				}
			}
			dismissDialog();
			super.onPostExecute(result);
		}
	}
	// Validate the coupon code
	class ValidateCoupon extends AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
			dismissDialog();
			// Uses the stored context for the progress dialog when the fragment has no activity.
			if (getActivity() == null && context != null) {
				dialog = Utils.getProgressDialog(context);
			} else {
				dialog = Utils.getProgressDialog(getActivity());
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Globals.lastErrMsg = EMPTY_STRING;
				checkContext();
				String couponCode = params[0];
				String url = EMPTY_STRING;
				if (Utils.isValidString(couponCode)) {
					url = PharmaDealUtils.getCouponCodeUrl(context, couponCode);
				}
				if (Utils.isValidString(url)) {
					InputStream is = HttpRequest.getInputStreamFromUrl(url);
					if (is != null) {
						PromotionResponse response = (PromotionResponse) Utils
								.parseResponse(is, PromotionResponse.class);
						if (response != null) {
							if (response.isStatus()) {
								Promotions promotions = response.getPromotions();
								if (promotions != null) {
									// The code and the promotion are stored only when the status
									// is true and promotions are present.
									Globals.couponCode = couponCode;
									Globals.promotions = promotions;
								}
							} else {
								Globals.lastErrMsg = response.getMsg();
							}
						} else {
							Globals.lastErrMsg = "Response is null";
						}
					} else {
						Globals.lastErrMsg = "Server Response is null";
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			// The result is always false, and onPostExecute does not read it; the outcome travels
			// through Globals.
			return false;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showErrorDialog()) {
				dismissDialog();
				if (Globals.promotions != null) { 
					Date fromDate = Globals.promotions.getFromDate();
					Date toDate = Globals.promotions.getToDate();
					Date now = new Date();
					// before() and after() are strict, so the coupon is applied only strictly
					// inside the promotion period. The exact from and to instants do not count;
					// outside it the code is dropped.
					if (now.before(toDate) && now.after(fromDate)) {
						// The total set here is not final. The place-order button recomputes the
						// drug totals and applies the coupon again before PlaceOrder sends the
						// amount.
						applyCouponCode();
					} else {
						Globals.couponCode = null;
					}
				}
			}
			dismissDialog();
			super.onPostExecute(result);
		}
	}
}
