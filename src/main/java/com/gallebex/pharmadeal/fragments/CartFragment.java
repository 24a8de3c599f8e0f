/*
 * Keeps a shopping cart of drugs and prescriptions in Globals.addedDrugs and
 * Globals.addedPrescriptions, shows it in two switchable panels, and turns it into a placed order.
 * Every edit follows the same path: change the global list, post the change to the server with
 * CartDrugUpdate (drugs only), write the list to the "Drugs" or "Prescription" text file with
 * Save, then redraw through reloadCartData and setData. Load reads those files back into the
 * globals and redraws the panel whose radio button is checked. PlaceOrder serializes a NewOrder
 * with Jackson, posts it, and on success opens the reminder panel and empties the cart with
 * clearData. The background tasks report failures through the shared Globals.lastErrMsg, which
 * showErrorDialog or showUpdateErrorDialog shows once and then clears.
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
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.fileutils.FileUtils;
import com.gallebex.fileutils.ImageLoader;
import com.gallebex.pharmadeal.DrugsAndPrescription;
import com.gallebex.pharmadeal.Pharmadeal;
import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.custom.ADRadioGroup;
import com.gallebex.pharmadeal.custom.ADZoomImageView;
import com.gallebex.pharmadeal.custom.MyActionItem;
import com.gallebex.pharmadeal.custom.MyQuickAction;
import com.gallebex.pharmadeal.custom.NonScrollableListView;
import com.gallebex.pharmadeal.custom.NumberPicker;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.response.CartDrugResponse;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.OrderReminderResponse;
import com.gallebex.pharmadeal.response.OrderResponse;
import com.gallebex.pharmadeal.response.PromotionResponse;
import com.gallebex.pharmadeal.response.data.CartDrug;
import com.gallebex.pharmadeal.response.data.CustAddress;
import com.gallebex.pharmadeal.response.data.DrugQtyDisc;
import com.gallebex.pharmadeal.response.data.DrugType;
import com.gallebex.pharmadeal.response.data.NewCustOrder;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.response.data.OrderReminder;
import com.gallebex.pharmadeal.response.data.PackageType;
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
 * Implements OnRefreshListener so the host can call OnRefresh to redraw the active panel after the
 * global cart lists change somewhere else.
 */
public class CartFragment extends Fragment implements OnRefreshListener {

	/**
	 * Set by init, or filled from getActivity() in onCreateView and checkContext when the fragment
	 * was created some other way.
	 */
	private Context context;
	private NonScrollableListView cartListView;
	/**
	 * Backing list of cartAdapter. reloadCartData copies Globals.addedDrugs into it in the same
	 * order, which showPicker relies on when it maps a row position back to the global list.
	 */
	private ArrayList<NewDrugDetail> cartList = new ArrayList<NewDrugDetail>();
	private Button placeOrderBtn;
	private CartAdapter cartAdapter;
	private MyAdapter prescAdapter;
	private NonScrollableListView prescriptions;
	/**
	 * Running totals built by setData over all cart drugs. PlaceOrder sends ourpricetotal and
	 * totalDiscount, and applyCouponCode works from the displayed totals.
	 */
	private float totalmrp = 0, ourpricetotal = 0, totalDiscount = 0,
			totalPercentage = 0;
	private TextView cartCount, totalMrpTv, ourPriceTotalTv, discountTv,
			noPrescription, totalPayTv, totalPayLabelTv, maxDscTv,
			couponCodeSavingsTv, enterCouponTv;
	private TextView drugQty;
	private DrugsAndPrescription home;
	private View parentView;
	private ADRadioGroup radioGroup;
	private RadioButton drugsRb, prescriptionsRb;
	private boolean isDrugs = true;
	/**
	 * Backing list of prescAdapter, refilled from Globals.addedPrescriptions by
	 * reloadPrescriptions.
	 */
	private ArrayList<NewCustPrescription> custPrescriptions = new ArrayList<NewCustPrescription>();
	private ProgressDialog dialog = null;
	private ScrollView drugsLayout, prescriptionsLayout;
	/**
	 * The cart entry whose quantity picker is open. showPicker sets it, and saveQuantity and
	 * removecartListener read it, so only one picker at a time can be served correctly.
	 */
	private NewDrugDetail drugDetail;
	private ImageAdapter imageAdapter;
	private AlertDialog errDlg;
	private AsyncTask<Object, Object, Object> placeOrder;
	private Button submitReminder, cancelReminder;
	private RelativeLayout reminderLayout, couponLayout;
	private TextView orderConfMsg;
	private RadioGroup reminderRg;
	private RadioButton oneMonthRb, twoMonthsRb, threeMonthsRb;
	/**
	 * Overlays behind the reminder and coupon panels. touchListener consumes every touch on them,
	 * so taps do not reach the cart views underneath while a panel is open.
	 */
	private View blurView, couponBlurView;
	private Button applyBtn;
	private EditText couponCodeEt;

	/**
	 * Creates the fragment without arguments and keeps the context in a field. If the system
	 * re-creates the fragment this field is null, which is why onCreateView and checkContext fall
	 * back to getActivity().
	 */
	public static CartFragment init(Context context) {
		CartFragment cf = new CartFragment();
		cf.context = context;
		return cf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a DrugsAndPrescription, otherwise this cast throws. Its
		// getParent() is later cast to Pharmadeal to update the cart badge.
		home = (DrugsAndPrescription) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.cart_frag, container, false);
		if (context == null) {
			context = getActivity();
		}

		cartCount = (TextView) parentView.findViewById(R.id.tv_cart_count);
		totalMrpTv = (TextView) parentView.findViewById(R.id.tv_cart_total_mrp);
		ourPriceTotalTv = (TextView) parentView
				.findViewById(R.id.tv_cart_total_our_price);
		discountTv = (TextView) parentView
				.findViewById(R.id.tv_cart_total_discount);
		// listview
		cartListView = (NonScrollableListView) parentView
				.findViewById(R.id.lv_cart_items);
		// The adapter is bound to cartList, not to the global list, so the rows change only when
		// reloadCartData copies the globals in and notifies the adapter.
		cartAdapter = new CartAdapter(context, R.layout.cart_item, cartList);
		cartListView.setAdapter(cartAdapter);

		placeOrderBtn = (Button) parentView
				.findViewById(R.id.btn_place_order);
		// Hidden until setData or setPrescriptions finds something to order.
		placeOrderBtn.setVisibility(View.GONE);
		placeOrderBtn.setOnClickListener(listener);

		// layouts
		drugsLayout = (ScrollView) parentView.findViewById(R.id.layout_drugs);
		prescriptionsLayout = (ScrollView) parentView
				.findViewById(R.id.layout_prescriptions);
		prescriptions = (NonScrollableListView) parentView
				.findViewById(R.id.lv_added_prescriptions);
		noPrescription = (TextView) parentView
				.findViewById(R.id.tv_no_presc);

		radioGroup = (ADRadioGroup) parentView.findViewById(R.id.radiogroup);
		drugsRb = (RadioButton) parentView.findViewById(R.id.rb_drugs);
		prescriptionsRb = (RadioButton) parentView
				.findViewById(R.id.rb_prescriptions);

		couponCodeSavingsTv = (TextView) parentView
				.findViewById(R.id.tv_coupon_code_saving);
		couponCodeSavingsTv.setVisibility(View.GONE);
		totalPayTv = (TextView) parentView
				.findViewById(R.id.tv_cart_total_pay);
		totalPayTv.setVisibility(View.GONE);
		totalPayLabelTv = (TextView) parentView
				.findViewById(R.id.tv_total_pay_label);
		totalPayLabelTv.setVisibility(View.GONE);
		maxDscTv = (TextView) parentView
				.findViewById(R.id.tv_cart_max_discount);
		maxDscTv.setVisibility(View.GONE);

		enterCouponTv = (TextView) parentView
				.findViewById(R.id.tv_enter_coupon);
		enterCouponTv.setOnClickListener(listener);
		// Lists already in memory are written to their files first. AsyncTask.execute runs tasks
		// one after another on a single background thread on current platform versions, so these
		// saves finish before the Load below reads the same files.
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			new Save().execute("Drugs");
		}
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			new Save().execute("Prescription");
		}

		// Switching tabs shows the panel at once from the current globals. The Load started here
		// redraws it again in onPostExecute once the file has been read.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_drugs:
							new Load().execute("Drugs");
							setDrugs();
							break;
						case R.id.rb_prescriptions:
							new Load().execute("Prescription");
							setPrescriptions();
							break;
						}
					}
				});
		// Picks the first panel from whichever radio button the layout starts checked, using the
		// same Load-then-show order as the listener.
		if (drugsRb.isChecked()) {
			new Load().execute("Drugs");
			setDrugs();
		} else {
			new Load().execute("Prescription");
			setPrescriptions();
		}

		// Reminder
		reminderLayout = (RelativeLayout) parentView
				.findViewById(R.id.layout_reminder);
		orderConfMsg = (TextView) parentView
				.findViewById(R.id.tv_order_conf_msg);
		reminderRg = (RadioGroup) parentView
				.findViewById(R.id.rg_reminder);
		oneMonthRb = (RadioButton) parentView
				.findViewById(R.id.rb_1_month);
		twoMonthsRb = (RadioButton) parentView
				.findViewById(R.id.rb_2_months);
		threeMonthsRb = (RadioButton) parentView
				.findViewById(R.id.rb_3_months);
		// No reminder period is preselected, so submitting needs an explicit choice.
		reminderRg.clearCheck();
		submitReminder = (Button) parentView
				.findViewById(R.id.btn_reminder_submit);
		cancelReminder = (Button) parentView
				.findViewById(R.id.btn_reminder_cancel);
		submitReminder.setOnClickListener(listener);
		cancelReminder.setOnClickListener(listener);
		blurView = parentView.findViewById(R.id.view_blur);
		blurView.setOnTouchListener(touchListener);
		// end of reminders

		// coupon code
		couponLayout = (RelativeLayout) parentView
				.findViewById(R.id.layout_coupon);
		couponCodeEt = (EditText) parentView
				.findViewById(R.id.et_coupon_code);
		applyBtn = (Button) parentView
				.findViewById(R.id.btn_apply);
		applyBtn.setOnClickListener(listener);
		couponBlurView = parentView.findViewById(R.id.view_coupon_blur);
		couponBlurView.setOnTouchListener(touchListener);
		// A code kept in Globals from an earlier visit is validated again. That refreshes
		// Globals.promotions and applies the discount to the totals computed above. Without a code
		// the link to enter one is shown.
		if (Utils.isValidString(Globals.couponCode)) {
			new ValidateCoupon().execute(Globals.couponCode);
		} else {
			enterCouponTv.setVisibility(View.VISIBLE);
		}
		return parentView;
	}

	/**
	 * Shows the drugs panel and recomputes the totals and rows from Globals.addedDrugs.
	 */
	private void setDrugs() {
		isDrugs = true;
		drugsLayout.setVisibility(View.VISIBLE);
		prescriptionsLayout.setVisibility(View.GONE);
		showDrugs();
	}

	/**
	 * Shows the prescriptions panel. A new MyAdapter over custPrescriptions is made on each call,
	 * and reloadPrescriptions attaches it to the list view.
	 */
	private void setPrescriptions() {
		isDrugs = false;
		drugsLayout.setVisibility(View.GONE);
		prescriptionsLayout.setVisibility(View.VISIBLE);
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			prescAdapter = new MyAdapter(context, R.layout.prescription_child,
					custPrescriptions);
			placeOrderBtn.setVisibility(View.VISIBLE);
			reloadPrescriptions(Globals.addedPrescriptions);
		} else {
			prescriptions.setVisibility(View.GONE);
			noPrescription.setVisibility(View.VISIBLE);
			placeOrderBtn.setVisibility(View.GONE);
			// The coupon is dropped only when the cart has neither drugs nor prescriptions, so a
			// code survives while prescriptions alone remain.
			if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
				Globals.couponCode = null;
				enterCouponTv.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Public entry point for recomputing the drug totals and rows.
	 */
	public void showDrugs() {
		setData();
	}

	/**
	 * Recomputes the cart totals from Globals.addedDrugs and redraws the drug list and the order
	 * button. The four totals are reset first because each drug adds into them, and so is the
	 * coupon total, which applyCouponCode() below computes again from them.
	 */
	private void setData() {
		totalmrp = 0;
		ourpricetotal = 0;
		totalDiscount = 0;
		totalPercentage = 0;
		total = 0;

		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			// Singular or plural label for the item count, for example "1 Item" or "3 Items".
			String itemLabel = "Item";
			if (Globals.addedDrugs.size() > 1) {
				itemLabel = "Items";
			}
			cartCount.setText(String.valueOf(Globals.addedDrugs.size())
					+ " " + itemLabel);
			for (NewDrugDetail detail : Globals.addedDrugs) {
				Pricing pricing = detail.getPricing();
				String quant = detail.getPackageQty();
				// packageQty stores a count of units, so dividing by the units per package gives
				// the number of packages priced below. Example: packageQty "30" with 10 units per
				// package gives quantity 3. Integer division drops a partial package, so "25" also
				// gives 2. When packageQty is empty the drug counts as one package.
				int quantity = 1;
				int units = 0;
				if (Utils.isValidString(quant)) {
					quantity = Integer.parseInt(quant);
					quantity = quantity / detail.getPackageTypeBean().getUnits();
				}

				// units stays 0 when there is no package type. The tier branch below then adds
				// nothing to ourpricetotal for this drug.
				if (detail.getPackageTypeBean() != null) {
					units = detail.getPackageTypeBean().getUnits();
				}

				if (pricing != null) {
					// Checking quantity if quantity is greater than 1
					// have to multiply the list price with quantity
					totalmrp += quantity * pricing.getListPrice();
				}
				if (Utils.isValidArrayList((ArrayList<?>) detail
						.getDrugQtyDiscs()) && detail.getDrugQtyDiscs().get(0) != null
						&& Utils.isValidString(detail.getDrugQtyDiscs().get(0).getQty())) {
					// Only the first quantity-discount tier is consulted; any later tiers in the
					// list are ignored. Without a threshold in it the sale price below applies.
					DrugQtyDisc drugQtyDisc = detail.getDrugQtyDiscs().get(0);
					if (drugQtyDisc != null) {
						String dscQty = drugQtyDisc.getQty();
						float dscPercent = drugQtyDisc.getDiscountPercent();
						if (Utils.isValidString(dscQty)) {
							int q = Integer.parseInt(quant);
							// The threshold is compared with the raw unit count, not with the
							// package count. Example: threshold "20", packageQty "30", units 10
							// and 10% off a list price of 50.00 gives q1 = 3 and adds (50 - 5) * 3
							// = 135.00.
							if (q >= Integer.parseInt(dscQty)) {
								if (units != 0) {
									int q1 = q / units;
									// q1 is 0 when fewer units than one package are ordered. The
									// drug then adds nothing to ourpricetotal, though its list
									// price was already added to totalmrp.
									if (q1 != 0) {
										float listPrice = pricing.getListPrice();
										ourpricetotal += (listPrice - (listPrice
												* dscPercent / 100))
												* q1;
									}
									// The discount and percentage are recomputed from the running
									// totals after every drug, so the values left after the loop
									// cover the whole cart. Example: totalmrp 150.00 and
									// ourpricetotal 135.00 give 15.00, which is 10%.
									totalDiscount = totalmrp - ourpricetotal;
									totalPercentage = (totalDiscount / totalmrp) * 100;
								}
							} else {
								// Below the tier threshold the drug is priced at its sale price
								// for each package.
								ourpricetotal += (quantity * pricing
										.getSalePrice());
								totalDiscount = totalmrp - ourpricetotal;
								totalPercentage = (totalDiscount / totalmrp) * 100;
							}
						}
					}

				} else {
					// A drug without a usable first tier is priced at its sale price times its
					// package count.
					ourpricetotal += (quantity * pricing.getSalePrice());
					totalDiscount = totalmrp - ourpricetotal;
					totalPercentage = (totalDiscount / totalmrp) * 100;
				}
			}
			totalMrpTv.setText(Utils.getFormattedPrice(totalmrp));
			ourPriceTotalTv.setText(Utils.getFormattedPrice(ourpricetotal));
			// The discount label reads "(percent%) amount", for example "(10.00%) 15.00" if the
			// utility formats with two decimals.
			discountTv.setText("("
					+ Utils.getFormattedPercent(totalPercentage) + "%) "
					+ Utils.getFormattedPrice(totalDiscount));
			reloadCartData(Globals.addedDrugs);
			placeOrderBtn.setVisibility(View.VISIBLE);
			// The coupon is applied only after the totals are written to the text views, because
			// applyCouponCode reads them back from those views.
			if (Utils.isValidString(Globals.couponCode)) {
				applyCouponCode();
			}
		} else {
			// Empty drug cart: the totals are reset to zero text and the order button is hidden.
			cartCount.setText("0");
			totalMrpTv.setText("0.00");
			ourPriceTotalTv.setText("0.00");
			discountTv.setText("0.00");
			placeOrderBtn.setVisibility(View.GONE);
			// With no prescriptions either, the coupon is dropped and its link hidden. With
			// prescriptions still present and no code yet, the link stays available.
			if (!Utils
					.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
				enterCouponTv.setVisibility(View.GONE);
				Globals.couponCode = null;
			} else if (!Utils.isValidString(Globals.couponCode)) {
				enterCouponTv.setVisibility(View.VISIBLE);
			}
			// The coupon result views are hidden because there are no drug totals to discount.
			couponCodeSavingsTv.setVisibility(View.GONE);
			totalPayTv.setVisibility(View.GONE);
			totalPayLabelTv.setVisibility(View.GONE);
			maxDscTv.setVisibility(View.GONE);
			// Passing an empty or null list just empties the adapter.
			reloadCartData(Globals.addedDrugs);
		}
	}

	private void refreshCart() {
		cartAdapter.notifyDataSetChanged();
	}

	/**
	 * Empties the adapter's list and redraws the rows, so the list view shows no drugs.
	 */
	private void clearCartList() {
		if (cartList != null)
			cartList.clear();
		refreshCart();
	}

	/**
	 * Rebuilds cartList as an ordered copy of drugList. A null or empty drugList leaves the
	 * adapter empty. The cast means drugList must be an ArrayList.
	 */
	public void reloadCartData(List<NewDrugDetail> drugList) {
		clearCartList();
		if (Utils.isValidArrayList((ArrayList<?>) drugList)) {
			for (NewDrugDetail item : drugList) {
				cartList.add(item);
			}
		}
		refreshCart();
	}

	/**
	 * Asks before removing a drug. On "yes" the entry with the same drugId is deleted on the
	 * server, removed from Globals.addedDrugs, saved to file, and the rows, totals and badge count
	 * are redrawn.
	 */
	private void deleteConfirmation(final NewDrugDetail detail) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(context.getString(R.string.confirm));
		builder.setMessage(R.string.delete_drug_conf);
		builder.setPositiveButton(context.getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (detail != null) {
							for (NewDrugDetail d : Globals.addedDrugs) {
								if (detail.getDrugId() == d.getDrugId()) {
									Utils.checkCustId(context);
									CartDrug drug = getCartDrug(detail,
											Globals.custId);
									new CartDrugUpdate().execute(drug, "delete");
									// The loop stops right after the removal. Continuing a
									// for-each over a list that was just modified would throw
									// ConcurrentModificationException.
									Globals.addedDrugs.remove(d);
									break;
								}
							}
							// reloadCartData is followed by setData, which calls it again after
							// recomputing. The Save writes the shortened list, so a later Load
							// does not restore the drug.
							reloadCartData(Globals.addedDrugs);
							new Save().execute("Drugs");
							setData();
							if (home != null) {
								Pharmadeal pharmadeal = (Pharmadeal) home
										.getParent();
								if (pharmadeal != null) {
									// The badge count is the number of drugs plus the number of
									// prescriptions. The badge is then hidden while the cart is on
									// screen.
									int size = 0;
									if (Globals.addedDrugs != null) {
										size = Globals.addedDrugs.size();
									}

									if (Globals.addedPrescriptions != null) {
										size += Globals.addedPrescriptions
												.size();

									}
									pharmadeal.setBadgeData(size);
									if (pharmadeal.badge != null) {
										pharmadeal.badge.setVisibility(View.GONE);
									}
								}
							}
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(context.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds one row per cart drug: name, package, manufacturer, unit prices, discount and
	 * quantity, with delete and quantity controls.
	 */
	public class CartAdapter extends ArrayAdapter<NewDrugDetail> {

		private LayoutInflater inflater;

		private int layoutId;

		public CartAdapter(Context context, int layoutId,
				List<NewDrugDetail> objects) {
			// Passes 0 as the resource because getView inflates layoutId itself.
			super(context, 0, objects);
			this.layoutId = layoutId;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates and looks up the child views only for a new row. Recycled rows reuse the
			// holder stored in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);

				holder = new ViewHolder();
				holder.drug_name = (TextView) convertView
						.findViewById(R.id.tv_cart_drug_name);
				holder.drug_pkg_type_desc = (TextView) convertView
						.findViewById(R.id.tv_cart_pkg_type_desc);
				holder.drug_manufacturer = (TextView) convertView
						.findViewById(R.id.tv_cart_manufacturer);
				holder.drug_mrp = (TextView) convertView
						.findViewById(R.id.tv_cart_mrp);
				holder.drug_our_price = (TextView) convertView
						.findViewById(R.id.tv_cart_our_price);
				holder.drug_discount_price = (TextView) convertView
						.findViewById(R.id.tv_cart_discount);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.iv_delete_item);
				holder.qty = (RelativeLayout) convertView
						.findViewById(R.id.layout_qty);
				holder.drug_qty = (TextView) convertView
						.findViewById(R.id.tv_qty);
				holder.drug_qty_desc = (TextView) convertView
						.findViewById(R.id.tv_qty_desc);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row position goes into the controls' tags on every bind, because a recycled view
			// may now show a different position. The click listeners read it back to find their
			// item.
			holder.delete.setTag(position);
			holder.qty.setTag(position);

			NewDrugDetail drugDetail = getItem(position);

			if (drugDetail != null) {
				// drug name
				holder.drug_name.setText(drugDetail.getDrugName());
				int units = 0;
				int qty = 1;
				PackageType packageType = drugDetail.getPackageTypeBean();
				if (packageType != null) {
					// pkg type desc
					holder.drug_pkg_type_desc.setText(packageType
							.getDescription());
					units = packageType.getUnits();
					// Here qty is the raw stored packageQty, which already counts units, so it is
					// the count in the description, adding "s" when the count is above one.
					qty = Integer.parseInt(drugDetail.getPackageQty());
					int count = qty;
					DrugType drugType = drugDetail.getDrugTypeBean();
					if (drugType != null) {
						String desc = drugType.getDrugTypeDescription();
						if (count > 1) {
							holder.drug_qty_desc.setText(count + " " + desc
									+ "s");
						} else {
							holder.drug_qty_desc.setText(count + " " + desc);
						}
					}
				}
				// manufacturer
				if (drugDetail.getManufacturer() != null
						&& Utils.isValidString(drugDetail.getManufacturer()
								.getManufacturerName())) {
					holder.drug_manufacturer.setText(drugDetail
							.getManufacturer().getManufacturerName());
				} else {
					holder.drug_manufacturer.setVisibility(View.INVISIBLE);
				}

				// These are per-package figures, not line totals. Example: list price 50.00 and
				// sale price 45.00 give a discount of 5.00, which is 10%.
				float mrp = 0;
				float ourprice = 0;
				float discount = 0;
				float percentage = 0;
				float tDsc = 0;
				float tDscPerc = 0;
				Pricing pricing = drugDetail.getPricing();
				if (pricing != null) {
					mrp += pricing.getListPrice();
					ourprice += pricing.getSalePrice();
					discount = mrp + discount - ourprice;
					percentage = (discount / mrp) * 100;
				}
				if (Utils.isValidArrayList((ArrayList<?>) drugDetail
						.getDrugQtyDiscs())) {
					DrugQtyDisc drugQtyDisc = drugDetail.getDrugQtyDiscs().get(
							0);
					if (drugQtyDisc != null) {
						String dscQty = drugQtyDisc.getQty();
						float dscPercent = drugQtyDisc.getDiscountPercent();
						if (Utils.isValidString(dscQty)) {
							// Once the raw unit count reaches the tier threshold, the sale price
							// is replaced by the list price less the tier percent. Example: 10%
							// off 50.00 shows 45.00 with a tier discount of 5.00 (10%). q1 only
							// checks that at least one whole package is ordered.
							if (qty >= Integer.parseInt(dscQty)) {
								ourprice = 0;
								percentage = 0;
								int q1 = qty / units;
								if (q1 != 0) {
									ourprice = mrp - ((mrp * dscPercent) / 100);
								}
								tDsc = mrp - ourprice;
								tDscPerc = (tDsc / mrp) * 100;
							}
						}
					}
				}
				holder.drug_mrp.setText(Utils.getFormattedPrice(mrp));
				holder.drug_our_price.setText(Utils.getFormattedPrice(ourprice));
				// The tier discount is shown only when it is non-zero. Otherwise the sale-price
				// discount computed earlier is shown.
				if (tDsc == 0 || tDscPerc == 0) {
					holder.drug_discount_price
							.setText(Utils.getFormattedPrice(discount) + " ("
									+ Utils.getFormattedPercent(percentage)
									+ "%)");
				} else {
					holder.drug_discount_price
							.setText(Utils.getFormattedPrice(tDsc) + " ("
									+ Utils.getFormattedPercent(tDscPerc) + "%)");
				}
				// The quantity shown is the raw unit count. showPicker reads its starting number
				// from this text.
				holder.drug_qty.setText(String.valueOf(qty));
			}
			// While an existing order is being edited (editOrderId non-zero), deleting the last
			// drug when there are no prescriptions cancels the whole order instead of leaving it
			// empty.
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					NewDrugDetail detail = getItem(pos);
					if (Globals.editOrderId != 0) {
						if (!Utils
								.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)
								&& Globals.addedDrugs.size() == 1)
							cancelConfirmation(Globals.editOrderId);
						else
							deleteConfirmation(detail);
					} else
						deleteConfirmation(detail);

				}
			});
			// Tapping the quantity area opens the number picker anchored to that area.
			holder.qty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					showPicker(v, pos);
				}
			});
			return convertView;
		}

	}

	/**
	 * The quick action currently on screen. Both picker listeners dismiss it and set it back to
	 * null.
	 */
	private MyQuickAction qa = null;

	/**
	 * The picker steps in whole packages. Example: 10 units per package gives a minimum of 10, a
	 * step of 10 and a maximum of 1000 (100 packages). The entry is taken from Globals.addedDrugs
	 * at the row position, which matches because cartList is copied from it in order.
	 */
	private void showPicker(View v, int pos) {
		drugQty = (TextView) v.findViewById(R.id.tv_qty);
		drugDetail = Globals.addedDrugs.get(pos);
		qa = new MyQuickAction(v);
		MyActionItem numberPicker = new MyActionItem();
		int units = drugDetail.getPackageTypeBean().getUnits();
		numberPicker.setStartingNumber(drugQty.getText().toString());
		numberPicker.setIncrementValue(units);
		numberPicker.setMax(units * 100);
		numberPicker.setMin(units);
		numberPicker.setIcon(null);
		numberPicker.setAddtocartTitle(context.getResources().getString(
				R.string.save));

		numberPicker.setRemoveItemInCartListener(removecartListener);
		numberPicker.setAddToCartListener(addtocartListener);
		qa.addActionItem(numberPicker);
		qa.setAnimStyle(MyQuickAction.ANIM_REFLECT);
		qa.show();

	}

	/**
	 * Save button of the picker. It finds the NumberPicker by id in the clicked view's parent and
	 * stores that number as the new unit quantity.
	 */
	private View.OnClickListener addtocartListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NumberPicker numberPicker = (NumberPicker) ((View) v.getParent())
					.findViewById(R.id.pref_num_picker);
			saveQuantity(numberPicker.getNumber());
			qa.dismiss();
			qa = null;
		}
	};

	/**
	 * Remove button of the picker. It deletes the selected drug on the server, resets that entry's
	 * quantity to one package's units, takes it out of the cart, saves the file and redraws.
	 */
	private View.OnClickListener removecartListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Utils.checkCustId(context);
			CartDrug drug = getCartDrug(drugDetail, Globals.custId);
			// The delete request is built and sent before the null check on drugDetail below.
			new CartDrugUpdate().execute(drug, "delete");
			if (drugDetail != null) {
				for (NewDrugDetail d : Globals.addedDrugs) {
					if (drugDetail.getDrugId() == d.getDrugId()) {
						d.setPackageQty(String.valueOf(drugDetail
								.getPackageTypeBean().getUnits()));
						Globals.addedDrugs.remove(d);
						break;
					}
				}
				reloadCartData(Globals.addedDrugs);
				new Save().execute("Drugs");
				setData();
			}
			qa.dismiss();
			qa = null;
		}
	};

	/**
	 * drugDetail is the same object showPicker took from Globals.addedDrugs, so the first setter
	 * already updates the cart. The loop also updates the entry with the same drugId. The server
	 * gets a "create" action carrying the new quantity, then the list is saved and the totals
	 * recomputed.
	 */
	private void saveQuantity(final int qty) {
		drugDetail.setPackageQty(String.valueOf(qty));
		// The row text is updated at once, before the adapter redraw that follows.
		drugQty.setText(String.valueOf(qty));
		if (drugDetail != null) {
			for (NewDrugDetail d : Globals.addedDrugs) {
				if (drugDetail.getDrugId() == d.getDrugId()) {
					d.setPackageQty(String.valueOf(qty));
					break;
				}
			}
			Utils.checkCustId(context);
			CartDrug drug = getCartDrug(drugDetail, Globals.custId);
			new CartDrugUpdate().execute(drug, "create");
			new Save().execute("Drugs");
			reloadCartData(Globals.addedDrugs);
			setData();
		}
	}

	/**
	 * Builds the server payload for one cart line: the current cart order id, device and customer
	 * ids, quantity in units, price fields, and the coordinates last stored in Globals. With a
	 * null detail it returns an empty CartDrug. With an empty packageQty the quantity is left at
	 * its default.
	 */
	private CartDrug getCartDrug(NewDrugDetail detail, int custId) {
		CartDrug cartDrug = new CartDrug();
		if (detail != null) {
			Utils.checkDeviceId(context);
			cartDrug.setOrderId(Globals.orderId);
			cartDrug.setDeviceId(Globals.deviceId);
			cartDrug.setCustomerId(custId);
			cartDrug.setDrugId(detail.getDrugId());
			cartDrug.setDrugName(detail.getDrugName());
			cartDrug.setSubstituteOf(detail.getSubstituteOf());
			if (Utils.isValidString(detail.getPackageQty()))
				cartDrug.setQty(Integer.parseInt(detail.getPackageQty()));
			cartDrug.setTax(detail.getPricing().getTax());
			cartDrug.setAmount(detail.getPricing().getSalePrice());
			cartDrug.setDiscount(detail.getPricing().getDiscount());
			cartDrug.setLatitude(Globals.latitude);
			cartDrug.setLongitude(Globals.longitude);

		}
		return cartDrug;
	}

	/**
	 * Posts one cart line change, either "create" or "delete", as the "action" parameter. It has
	 * no UI. Its only lasting effect here is storing a server-assigned order id.
	 */
	class CartDrugUpdate extends AsyncTask<Object, String, Object> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Nothing shows this task's errors, so it leaves the shared Globals.lastErrMsg of a
				// task that does uncleared. The catch below keeps a message already set in
				// preference to the exception text.
				CartDrugResponse response = null;
				String data = "";
				checkContext();
				String url = PharmaDealUtils.getCartDrugCreationUrl(context);
				// params[0] is the CartDrug and params[1] the action string, in the order the
				// callers pass them.
				String action = params[1].toString();
				CartDrug cartDrug = (CartDrug) params[0];
				ObjectMapper mapper = new ObjectMapper();
				if (cartDrug != null) {
					data = mapper.writeValueAsString(cartDrug);
				}
				response = (CartDrugResponse) HttpRequest.postData(url, data,
						CartDrugResponse.class, "action", action);
				if (response != null) {

					if (response.isStatus()) {
						if (response.getCartDrug() != null) {
							// A non-zero order id from the server becomes the cart's order id and
							// is also kept in preferences under "ORDER ID". Later CartDrug
							// payloads and PlaceOrder then refer to the same server order.
							if (response.getCartDrug().getOrderId() != 0) {
								Globals.orderId = response.getCartDrug()
										.getOrderId();
								SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(
										context);
								dataSource.set("ORDER ID",
										String.valueOf(Globals.orderId));
							}
						}
					} else {
						Globals.lastErrMsg = response.getMsg();
					}
				} else {
					Globals.lastErrMsg = "Response is null";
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
			super.onPostExecute(result);

		}

	}

	/**
	 * Shows one prescription image enlarged in a dialog. Paths containing "/UploadPrescriptions/"
	 * are on the server: spaces become %20 and Globals.baseUrl is prefixed. Any other path is
	 * loaded as a local file.
	 */
	private void showImage(String path) {
		ImageLoader imageLoader = new ImageLoader(context);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.zoom_image, null);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.pb_zoomImage);
		ADZoomImageView imageView = (ADZoomImageView) view
				.findViewById(R.id.adIV_zoomImage);
		if (path.contains("/UploadPrescriptions/")) {
			String imagePath = path.replaceAll(" ", "%20");
			Utils.checkBaseUrl(context);
			imageLoader.DisplayImage(Globals.baseUrl + imagePath, imageView,
					progressBar, false);
		} else {
			imageLoader.DisplayImageFile(path, imageView, progressBar, false);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(context.getString(R.string.image));
		builder.setNegativeButton(context.getString(R.string.close),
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
	 * Builds one row per cart prescription: its notes, a grid of its images, and a delete control.
	 */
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

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			PrescViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);

				holder = new PrescViewHolder();
				holder.notes_tv = (TextView) convertView
						.findViewById(R.id.tv_notes);
				holder.pres_grid = (GridView) convertView
						.findViewById(R.id.gv_pres_images);
				holder.add_to_cart_iv = (ImageView) convertView
						.findViewById(R.id.iv_add_to_cart);
				holder.presc_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete_prescription);
				convertView.setTag(holder);
			} else {
				holder = (PrescViewHolder) convertView.getTag();
			}
			holder.presc_delete.setTag(pos);
			// The grid's tag holds the row position. The item click listener reads it back through
			// parent.getTag() to find the prescription.
			holder.pres_grid.setTag(pos);

			NewCustPrescription prescription = getItem(pos);

			if (prescription != null) {

				if (Utils.isValidArrayList((ArrayList<?>) prescription
						.getImages())) {
					// Each bind gives the grid a new ImageAdapter over a copy of the image path
					// list.
					ArrayList<String> images = new ArrayList<String>();
					for (String s : prescription.getImages()) {
						images.add(s);
					}
					ImageAdapter adapter = new ImageAdapter(context,
							R.layout.gridview_child, images);
					holder.pres_grid.setAdapter(adapter);
				}
				if (Utils.isValidString(prescription.getNotes()))
					// Setting notes
					holder.notes_tv.setText(prescription.getNotes());
			}
			holder.pres_grid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int pos = (Integer) parent.getTag();
							NewCustPrescription prescription = getItem(pos);
							List<String> images = prescription.getImages();
							String image = images.get(position);
							showImage(image);
						}
					});
			// Uses the same edit-order rule as the drug rows: removing the last prescription when
			// there are no drugs cancels the order being edited.
			holder.presc_delete
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int pos = (Integer) v.getTag();
							NewCustPrescription pres = getItem(pos);
							if (Globals.editOrderId != 0) {
								if (!Utils
										.isValidArrayList((ArrayList<?>) Globals.addedDrugs)
										&& Globals.addedPrescriptions.size() == 1)
									cancelConfirmation(Globals.editOrderId);
								else
									deletePrescConfirmation(pres);
							} else
								deletePrescConfirmation(pres);
						}
					});
			// The add-to-cart icon of the shared row layout is hidden because the item is already
			// in the cart.
			holder.add_to_cart_iv.setVisibility(View.GONE);
			return convertView;
		}

	}

	public class ViewHolder {
		public TextView drug_name, drug_manufacturer, drug_our_price,
				drug_mrp, drug_discount_price, drug_pkg_type_desc,
				drug_qty_desc;
		public ImageView delete;
		public RelativeLayout qty;
		public TextView drug_qty;
	}

	public class PrescViewHolder {
		public TextView notes_tv;
		public GridView pres_grid;
		private ImageView add_to_cart_iv;
		public ImageView presc_delete;
	}

	/**
	 * Asks before removing a prescription. On "yes" it is removed from Globals.addedPrescriptions
	 * by object equality, the list is redrawn and saved, and the badge count is updated. Unlike a
	 * drug, nothing is sent to the server.
	 */
	private void deletePrescConfirmation(final NewCustPrescription prescription) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(context.getString(R.string.confirm));
		builder.setMessage(R.string.delete_presc_conf);
		builder.setPositiveButton(context.getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (prescription != null) {
							Globals.addedPrescriptions.remove(prescription);
							reloadPrescriptions(Globals.addedPrescriptions);
							new Save().execute("Prescription");
							if (home != null) {
								Pharmadeal pharmadeal = (Pharmadeal) home
										.getParent();
								if (pharmadeal != null) {
									int size = 0;
									if (Globals.addedDrugs != null) {
										size = Globals.addedDrugs.size();
									}

									if (Globals.addedPrescriptions != null) {
										size += Globals.addedPrescriptions
												.size();

									}
									pharmadeal.setBadgeData(size);
									if (pharmadeal.badge != null) {
										pharmadeal.badge.setVisibility(View.GONE);
									}
								}
							}
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(context.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Visibility follows Globals.addedPrescriptions rather than the adapter's list. The
	 * empty-state text and a hidden order button are shown when the global list is empty.
	 */
	private void refreshPrescriptions() {
		if (prescAdapter != null)
			prescAdapter.notifyDataSetChanged();
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			noPrescription.setVisibility(View.GONE);
			prescriptions.setVisibility(View.VISIBLE);
			placeOrderBtn.setVisibility(View.VISIBLE);
		} else {
			prescriptions.setVisibility(View.GONE);
			noPrescription.setVisibility(View.VISIBLE);
			placeOrderBtn.setVisibility(View.GONE);
		}
	}

	private void clearPresList() {
		if (custPrescriptions != null)
			custPrescriptions.clear();
		refreshPrescriptions();
	}

	/**
	 * Refills custPrescriptions from prescriptionsList and attaches prescAdapter again.
	 * prescriptionsList must not be null because the loop runs without a check.
	 */
	private void reloadPrescriptions(List<NewCustPrescription> prescriptionsList) {
		clearPresList();
		for (NewCustPrescription prescription : prescriptionsList) {
			custPrescriptions.add(prescription);
		}
		prescriptions.setAdapter(prescAdapter);
		prescriptions.setVisibility(View.VISIBLE);
		noPrescription.setVisibility(View.GONE);
		refreshPrescriptions();
	}

	/**
	 * Thumbnail grid for one prescription's images. It uses the theme's gallery item background
	 * and loads server or local images the same way as showImage.
	 */
	private class ImageAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;

		private int layoutId;
		private int mGalleryItemBackground;
		public ImageLoader imageLoader;

		public ImageAdapter(Context context, int layoutId,
				ArrayList<String> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
			TypedArray typedArray = context
					.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = typedArray.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
			imageLoader = new ImageLoader(context, "Pharma Deal");
			// The styled attribute array is recycled once the background resource id has been
			// read.
			typedArray.recycle();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ImageViewHolder holder = null;

			if (convertView == null) {

				convertView = inflater.inflate(layoutId, parent, false);

				holder = new ImageViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_addImg);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.pb_addImg);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}

			String url = getItem(pos);
			holder.imageView.setBackgroundResource(mGalleryItemBackground);

			if (url.contains("/UploadPrescriptions/")) {
				url = url.replaceAll(" ", "%20");
				Utils.checkBaseUrl(context);
				imageLoader.DisplayImage(Globals.baseUrl + url,
						holder.imageView, holder.progressBar, true);
			} else {
				imageLoader.DisplayImageFile(url, holder.imageView,
						holder.progressBar, true);
			}
			return convertView;
		}

	}

	public class ImageViewHolder {
		public ProgressBar progressBar;
		public ImageView imageView;

	}

	public void imageRefresh() {
		imageAdapter.notifyDataSetChanged();

	}

	/**
	 * Click listener shared by the coupon link, the order button, the coupon apply button and both
	 * reminder buttons. It dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_enter_coupon:
				couponLayout.setVisibility(View.VISIBLE);
				// The coupon field is emptied each time the panel opens.
				couponCodeEt.setText("");
				break;
			case R.id.btn_place_order:
				// An order is started only when at least one drug or prescription is in the cart.
				// The running task is kept in placeOrder.
				if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)
						|| Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions))
					placeOrder = new PlaceOrder().execute();
				break;
			case R.id.btn_apply:
				// Apply coupon code
				String code = couponCodeEt.getText().toString().trim();
				if (Utils.isValidString(code)) {
					Utils.dismissKeyboard(couponCodeEt);
					couponLayout.setVisibility(View.GONE);
					new ValidateCoupon().execute(code);
				}
				break;
			case R.id.btn_reminder_submit:
				// Converts the chosen radio button to a month count. Example: "2 months" calls
				// Utils.getReminderDate(2). The reminder is attached to Globals.placedOrderId,
				// which PlaceOrder set on success, and carries the customer's mobile number when
				// known.
				String months = "";
				int check = reminderRg.getCheckedRadioButtonId();
				if (check == R.id.rb_1_month) {
					months = "1";
				} else if (check == R.id.rb_2_months) {
					months = "2";
				} else if (check == R.id.rb_3_months) {
					months = "3";
				}
				if (Utils.isValidString(months)) {
					Date date = Utils.getReminderDate(Integer.parseInt(months));
					Reminder reminder = new Reminder();
					reminder.setDate(date);
					reminder.setRemarks(null);
					if (Globals.customer != null) {
						if (Utils.isValidString(Globals.customer
								.getMobileNumber()))
							reminder.setNumber(Globals.customer
									.getMobileNumber());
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
					// Without a chosen period nothing is sent and the panel stays open.
					Utils.showToast(context,
							"Please select when do you want to be reminded for this order again");
				}
				break;
			// Skipping the reminder closes the panel, forgets Globals.order and returns home.
			case R.id.btn_reminder_cancel:
				Globals.order = null;

				reminderLayout.setVisibility(View.GONE);
				if (home != null) {
					home.goHome();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true to consume every touch on the overlay it is attached to.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Reads the file named by the parameter ("Drugs" or "Prescription") from the "Pharma Deal"
	 * text cache and replaces the matching global list. A missing file leaves the global list as
	 * it was, and read or parse errors are ignored.
	 */
	public class Load extends AsyncTask<String, Object, Object> {

		@Override
		protected void onPreExecute() {
			Utils.logD("Start loading the data");
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				String folderName = "Pharma Deal";
				String fileName = params[0];
				FileCache fileCache = new FileCache(context, folderName,
						"text");
				InputStream is = fileCache.getTextFile(fileName);
				if (is != null) {
					if (fileName.equalsIgnoreCase("Drugs")) {
						Globals.addedDrugs = Utils.getDrugsList(is);
					} else if (fileName
							.equalsIgnoreCase("Prescription")) {
						Globals.addedPrescriptions = Utils
								.getPrescriptionsList(is);
					}
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Redraws whichever panel is checked. Failures while redrawing are ignored, so the
			// badge update below still runs.
			try {
				if (drugsRb.isChecked()) {
					setDrugs();
				} else {
					setPrescriptions();
				}
			} catch (Exception e) {
			}
			if (home != null) {
				Pharmadeal pharmadeal = (Pharmadeal) home.getParent();
				if (pharmadeal != null) {
					// The badge count is the number of drugs plus the number of prescriptions.
					int size = 0;
					if (Globals.addedDrugs != null) {
						size = Globals.addedDrugs.size();
					}

					if (Globals.addedPrescriptions != null) {
						size += Globals.addedPrescriptions.size();

					}
					pharmadeal.setBadgeData(size);
					if (pharmadeal.badge != null) {
						pharmadeal.badge.setVisibility(View.GONE);
					}
				}
			}
			Utils.logD("Loaded data");
			super.onPostExecute(result);
		}

	}

	/**
	 * Writes the global list named by the parameter to its text file as JSON. A null or empty list
	 * writes an empty string, which replaces any earlier content.
	 */
	public class Save extends AsyncTask<String, Object, Object> {

		@Override
		protected void onPreExecute() {
			Utils.logD("Start Saving the data");
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				String fileName = params[0];
				ObjectMapper objectMapper = new ObjectMapper();
				String data = "";
				String folderName = "Pharma Deal";
				FileCache fileCache = new FileCache(context, folderName,
						"text");
				List<NewDrugDetail> cartDrugs = null;
				List<NewCustPrescription> cartPrescriptions = null;
				if (fileName.equalsIgnoreCase("Drugs")) {
					cartDrugs = Globals.addedDrugs;
				} else if (fileName
						.equalsIgnoreCase("Prescription")) {
					cartPrescriptions = Globals.addedPrescriptions;
				}

				try {
					if (fileName.equalsIgnoreCase("Drugs")) {
						if (Utils.isValidArrayList((ArrayList<?>) cartDrugs)) {
							data = objectMapper.writeValueAsString(cartDrugs);
						}
					} else if (fileName
							.equalsIgnoreCase("Prescription")) {
						if (Utils.isValidArrayList((ArrayList<?>) cartPrescriptions)) {
							data = objectMapper
									.writeValueAsString(cartPrescriptions);
						}
					}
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

	/**
	 * Fills context from the attached activity when init did not set it.
	 */
	private void checkContext() {
		if (context == null) {
			context = getActivity();
		}
	}

	/**
	 * Posts the chosen reminder for the placed order with action "add". On success the panel
	 * closes, a toast is shown when the server sent a message, Globals.order is cleared and the
	 * app returns home.
	 */
	class UpdateOrder extends AsyncTask<OrderReminder, Object, Object> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(OrderReminder... params) {
			try {
				// The shared error message is cleared first, so showErrorDialog afterwards
				// reflects only this request.
				Globals.lastErrMsg = "";
				OrderReminderResponse response = null;
				OrderReminder orderReminder = params[0];
				String data = "";
				ObjectMapper mapper = new ObjectMapper();
				data = mapper.writeValueAsString(orderReminder);
				checkContext();
				Utils.checkDeviceId(context);
				if (Utils.isValidString(data)) {
					response = (OrderReminderResponse) HttpRequest.postData(
							PharmaDealUtils.getOrderReminderUrl(
									Globals.deviceId, Globals.placedOrderId,
									context), data, OrderReminderResponse.class,
							"action", "add");
					if (response != null) {
						if (response.isStatus()) {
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
			if (showErrorDialog()) {
				reminderLayout.setVisibility(View.GONE);
				if (Utils.isValidString(Globals.msg)) {
					Utils.showToast(context, "Order updated successfully");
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

	/**
	 * Sends the whole cart as one order and, on success, shows the reminder panel and empties the
	 * cart.
	 */
	class PlaceOrder extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Globals.lastErrMsg = "";
				NewOrderResponse response = null;

				// The location is gathered before the lines are built, so every line carries the
				// current coordinates. If no fix is available, the values already in Globals are
				// used.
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
					for (NewDrugDetail detail : Globals.addedDrugs) {
						NewCustOrder custOrder = new NewCustOrder();
						custOrder.setDrugDetail(detail);
						custOrder.setSubstituteOf(detail.getSubstituteOf());
						// The line quantity is the raw unit count from packageQty.
						custOrder.setQty(Integer.parseInt(detail
								.getPackageQty()));
						custOrder.setTax(detail.getPricing().getTax());
						custOrder.setAmount(detail.getPricing().getSalePrice());
						custOrder.setDiscount(detail.getPricing().getDiscount());
						custOrder.setLatitude(Globals.latitude);
						custOrder.setLongitude(Globals.longitude);
						custOrders.add(custOrder);
					}
				}
				String data = "";
				checkContext();
				Utils.checkDeviceId(context);
				Utils.checkCustId(context);
				Utils.checkCustomer(context);
				Utils.checkEditOrderId(context);

				NewOrder order = new NewOrder();
				// An order being edited keeps its own id. Otherwise the cart's order id from
				// CartDrugUpdate is used, which is 0 when the server has not assigned one.
				if (Globals.editOrderId != 0) {
					order.setOrderId(Globals.editOrderId);
				} else {
					order.setOrderId(Globals.orderId);
				}
				order.setDeviceId(Globals.deviceId);
				order.setCustomerId(Globals.custId);
				order.setOrderStatusId(0);
				// With an active coupon the discounted total from applyCouponCode is sent.
				// Otherwise the cart total from setData is sent. totalDiscount is sent as setData
				// computed it, without the coupon saving.
				if (Utils.isValidString(Globals.couponCode) && total != 0)
					order.setTotalAmount(total);
				else
					order.setTotalAmount(ourpricetotal);
				order.setTotalDiscount(totalDiscount);
				order.setReminders(null);
				order.setcOrders(custOrders);

				if (Utils.isValidString(Globals.couponCode)) {
					order.setPromoCode(Globals.couponCode);
				}

				if (Globals.customer != null) {
					List<CustAddress> addresses = Globals.customer
							.getAddresses();
					if (Utils.isValidArrayList((ArrayList<?>) addresses)) {
						// Only the customer's first address is attached to the order.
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
								String base64 = "";
								// Server-side images are sent by their path. Local files are read
								// and base64-encoded. If reading fails, base64 stays empty and
								// that image is skipped.
								if (s.contains("/UploadPrescriptions/")) {
									base64 = s;
								} else {
									try {
										base64 = FileUtils.getBase64FromFileName(s);
									} catch (Throwable e) {
										Utils.logE(e.toString());
										e.printStackTrace();
									}
								}
								if (Utils.isValidString(base64)) {
									// Each image string is URL-encoded with the one-argument
									// URLEncoder.encode, which uses the platform default charset.
									base64 = URLEncoder.encode(base64);
									base64Images.add(base64);
								}
							}
						}
						// The encoded list goes on a copy made for the order, so the cart entries keep
						// their image paths for the preview and for a retry after a failure.
						NewCustPrescription sent = new NewCustPrescription();
						sent.setId(prescription.getId());
						sent.setNotes(prescription.getNotes());
						sent.setImages(base64Images);
						sentPrescriptions.add(sent);
					}
				}
				order.setcPrescriptions(sentPrescriptions);

				ObjectMapper mapper = new ObjectMapper();
				data = mapper.writeValueAsString(order);
				if (Utils.isValidString(data)) {
					response = (NewOrderResponse) HttpRequest.postData(
							PharmaDealUtils.getPlaceOrderUrlNew(context), data,
							NewOrderResponse.class, "action",
							"submit");
					if (response != null) {
						if (response.isStatus()) {
							if (response.getOrder() != null) {
								Globals.orderStatusId = response.getOrder()
										.getOrderStatusId();
								Globals.placedOrderId = response.getOrder()
										.getOrderId();
								// The coupon is used up once an order is accepted.
								Globals.couponCode = null;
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
			// Reset first and set to true only after a successful order. The error dialog's OK
			// button also resets it.
			Globals.orderPlaced = false;
			if (showErrorDialog()) {
				// On success the reminder panel opens with the order id. The prescription pricing
				// note is added when prescriptions were ordered. That check must come before
				// clearData below empties the lists.
				reminderRg.clearCheck();
				reminderLayout.setVisibility(View.VISIBLE);
				String pres = getString(R.string.pres_pricing);
				Spanned prescSpanned = Html.fromHtml(pres);

				String orderHtml = getString(R.string.order_conf_msg)
						+ "<b> Order Id </b>" + "is ";
				Spanned orderSpanned = Html.fromHtml(orderHtml);

				Spanned orderIdSpanned = Html
						.fromHtml("<b><font color=\"#009900\">"
								+ Globals.placedOrderId + "</font></b>. ");
				if (Utils
						.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
					orderConfMsg.setText(TextUtils.concat(orderSpanned,
							orderIdSpanned, prescSpanned));
				} else {
					orderConfMsg.setText(TextUtils.concat(orderSpanned,
							orderIdSpanned));
				}
				Globals.orderPlaced = true;
				// The edit id is cleared in memory and in preferences, so the next order is a new
				// one.
				Globals.editOrderId = 0;
				new SharedPreferenceDataSource(context)
						.delete("EDIT_ORDER_ID");
				clearData();
			}
			dismissDialog();
			super.onPostExecute(result);
		}

	}

	/**
	 * Empties the cart after an order or a cancellation: deletes both files, clears the global
	 * lists, resets the cart order id in memory and preferences, and redraws. setData runs between
	 * the two parts so the drug totals go back to zero. "SUBMIT_ORDER" is set only when drugs were
	 * present. The badge is recomputed from the now-empty lists.
	 */
	private void clearData() {
		FileCache fileCache = new FileCache(context, "Pharma Deal",
				"text");
		SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(
				context);
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			fileCache.deleteFile("Drugs");
			Globals.addedDrugs.clear();
			dataSource.set("SUBMIT_ORDER", "TRUE");
			clearCartList();
		}
		setData();
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
			fileCache.deleteFile("Prescription");
			Globals.addedPrescriptions.clear();
			if (Utils.isValidArrayList((ArrayList<?>) Globals.prescriptions))
				Globals.prescriptions.clear();
			clearPresList();
			setPrescriptions();
		}
		Globals.orderId = 0;
		dataSource.delete("ORDER ID");
		if (home != null) {
			Pharmadeal pharmadeal = (Pharmadeal) home.getParent();
			if (pharmadeal != null) {
				int size = 0;
				if (Globals.addedDrugs != null) {
					size = Globals.addedDrugs.size();
				}

				if (Globals.addedPrescriptions != null) {
					size += Globals.addedPrescriptions.size();

				}
				pharmadeal.setBadgeData(size);
				if (pharmadeal.badge != null) {
					pharmadeal.badge.setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void showPopUp(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity().getParent());
		builder.setTitle(context.getString(R.string.confirm));
		builder.setMessage("Order Placed successfully. Your order id is : "
				+ id);

		builder.setPositiveButton(context.getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileCache fileCache = new FileCache(context,
								"Pharma Deal", "text");
						if (Utils
								.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
							fileCache.deleteFile("Drugs");
							Globals.addedDrugs.clear();
							clearCartList();
						}
						setData();
						if (Utils
								.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
							fileCache.deleteFile("Prescription");
							Globals.addedPrescriptions.clear();
							if (Utils
									.isValidArrayList((ArrayList<?>) Globals.prescriptions))
								Globals.prescriptions.clear();
							clearPresList();
							setPrescriptions();
						}

						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns true when no error is pending. Otherwise it shows the message in a non-cancelable
	 * dialog, clears it so it is shown only once, closes the progress dialog and returns false.
	 * Its OK button also resets Globals.orderPlaced.
	 */
	private boolean showErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {

			errDlg = new AlertDialog.Builder(getActivity()).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = "";
			errDlg.setButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Globals.orderPlaced = false;
							errDlg.dismiss();
						}
					});
			isNotErr = false;
			dismissDialog();
			errDlg.show();
		}
		return isNotErr;
	}

	/**
	 * Redraws whichever panel is checked and offers the coupon link when no code is set. drugsRb
	 * is null before onCreateView, so nothing is redrawn then.
	 */
	@Override
	public void OnRefresh() {
		if (drugsRb != null) {
			if (drugsRb.isChecked()) {
				setDrugs();
			} else {
				setPrescriptions();
			}
			if (Globals.couponCode == null)
				enterCouponTv.setVisibility(View.VISIBLE);
		}
		if (home != null) {
			Pharmadeal pharmadeal = (Pharmadeal) home.getParent();
			if (pharmadeal.badge != null) {
				pharmadeal.badge.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the shared progress dialog if it is showing. The tasks call this both before creating
	 * a new one and when they finish.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Asks before cancelling the order being edited. On "yes" it runs CancelOrder with the order
	 * id and the status value 10.
	 */
	private void cancelConfirmation(final int orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(context.getString(R.string.confirm));
		builder.setMessage(getString(R.string.cancel_order_conf));
		builder.setPositiveButton(context.getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new CancelOrder().execute(orderId, 10);
					}
				});
		builder.setNegativeButton(context.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Requests a status change for an order through a GET URL and returns true only when the
	 * server reports success. Globals.orderHistory is cleared before the request. On success the
	 * edit id is forgotten and the cart is emptied.
	 */
	class CancelOrder extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			// Falls back to the stored context for the progress dialog when the fragment is not
			// attached to an activity.
			if (getActivity() == null && context != null)
				dialog = Utils.getProgressDialog(context);
			else
				dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				Globals.lastErrMsg = "";
				OrderResponse response = null;
				checkContext();
				Utils.checkDeviceId(context);
				Utils.checkCustId(context);
				if (Utils.isValidArrayList((ArrayList<?>) Globals.orderHistory)) {
					Globals.orderHistory.clear();
				}
				Integer orderId = params[0];
				Integer orderStatusId = params[1];
				String url = PharmaDealUtils.getUpdateOrderUrl(orderId,
						Globals.custId, Globals.deviceId, orderStatusId,
						context);
				InputStream is = HttpRequest
						.getInputStreamFromUrl(url);
				if (is != null) {
					response = (OrderResponse) Utils.parseResponse(is,
							OrderResponse.class);
					if (response != null) {
						if (response.isStatus()) {
							return true;
						} else {
							Globals.lastErrMsg = response.getMsg();
						}
					} else {
						Globals.lastErrMsg = "Response is null";
					}
				} else {
					Globals.lastErrMsg = "Server Response is null";
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is acted on only when no error message is pending. A failed call sets the
			// message and returns false, so it never reaches clearData.
			if (showUpdateErrorDialog()) {
				dismissDialog();
				if (result) {
					Globals.editOrderId = 0;
					new SharedPreferenceDataSource(context)
							.delete("EDIT_ORDER_ID");
					clearData();
				}
			}
			dismissDialog();
			super.onPostExecute(result);
		}

	}

	/**
	 * Same as showErrorDialog, except that its OK button only closes the dialogs and leaves
	 * Globals.orderPlaced unchanged.
	 */
	private boolean showUpdateErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {

			errDlg = new AlertDialog.Builder(getActivity()).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = "";
			errDlg.setButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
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
	 * Asks the server for the promotion behind a coupon code. On success it stores both the code
	 * and the promotion in Globals. onPostExecute then applies it only inside the promotion's date
	 * window.
	 */
	class ValidateCoupon extends AsyncTask<String, Object, Object> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			if (getActivity() == null && context != null)
				dialog = Utils.getProgressDialog(context);
			else
				dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Globals.lastErrMsg = "";
				PromotionResponse response = null;
				checkContext();
				String code = params[0];
				String url = "";
				// A blank code leaves the URL empty, so no request is made and no error is
				// reported.
				if (Utils.isValidString(code)) {
					url = PharmaDealUtils.getCouponCodeUrl(context, code);
				}
				if (Utils.isValidString(url)) {
					InputStream is = HttpRequest
							.getInputStreamFromUrl(url);
					if (is != null) {
						response = (PromotionResponse) Utils.parseResponse(is,
								PromotionResponse.class);
						if (response != null) {
							if (response.isStatus()) {
								Promotions promotions = response
										.getPromotions();
								if (promotions != null) {
									Globals.couponCode = code;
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
			return false;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showUpdateErrorDialog()) {
				dismissDialog();
				if (Globals.promotions != null) {
					Date fromDate = Globals.promotions.getFromDate();
					Date toDate = Globals.promotions.getToDate();
					Date now = new Date();
					// The promotion changes the totals only strictly inside its date window.
					// Outside it the code is dropped, so no redraw or order applies it.
					if (now.before(toDate) && now.after(fromDate))
						applyCouponCode();
					else
						Globals.couponCode = null;
				}
			}
			dismissDialog();
			super.onPostExecute(result);
		}

	}

	/**
	 * Amount payable after the coupon. applyCouponCode sets it, setData resets it to 0, and
	 * PlaceOrder sends it instead of ourpricetotal when a coupon is active and this value is
	 * non-zero.
	 */
	private float total = 0;

	/**
	 * Applies Globals.promotions to the displayed drug totals, reading them back from the text
	 * views without thousands separators. Example: 1,200.00 at 10% gives 120.00, capped to a
	 * maximum of 100.00. That leaves 1100.00 to pay, and against an MRP of 1500.00 the saving
	 * shown is 400.00 (26.67%). The coupon link is hidden even when there are no drugs.
	 */
	private void applyCouponCode() {
		if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
			String ourPriceText = ourPriceTotalTv.getText().toString();
			String mrpText = totalMrpTv.getText().toString();
			Float ourPr = Float.valueOf(ourPriceText.replace(",", ""));
			Float mrp = Float.valueOf(mrpText.replace(",", ""));
			BigDecimal discountPercent = Globals.promotions.getDiscountPercent();

			float discount = ourPr * (discountPercent.floatValue() / 100);
			float cappedDiscount = Math.min(discount, (Globals.promotions.getMaxDiscount()
					.floatValue()));
			total = ourPr - cappedDiscount;
			float percent = (mrp - total) / mrp * 100;
			float saving = mrp - total;
			discountTv.setText("(" + Utils.getFormattedPercent(percent) + "%) "
					+ Utils.getFormattedPrice(saving));
			maxDscTv.setText(Utils.getFormattedPrice(cappedDiscount));
			totalPayTv.setText(Utils.getFormattedPrice(total));
			couponCodeSavingsTv.setVisibility(View.VISIBLE);
			totalPayTv.setVisibility(View.VISIBLE);
			totalPayLabelTv.setVisibility(View.VISIBLE);
			maxDscTv.setVisibility(View.VISIBLE);
		}
		enterCouponTv.setVisibility(View.GONE);
	}
}
