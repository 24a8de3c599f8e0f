/*
 * Lets the user search drugs by name, view one drug's prices and substitutes, and add drugs to a
 * cart. Typing two or more characters filters a drug list cached from DbWrapper; when none is
 * cached, or a cache update is running, GetDrugs fetches matches from the server instead. Picking
 * a result runs GetDetails, which fills Globals.drugDetails and Globals.substitutes, and setData
 * then draws them. Adding to the cart needs a customer id: without one the customer form is shown,
 * and CustomerCreation registers the customer before the quantity picker opens. Cart changes go to
 * Globals.addedDrugs, are posted by CartDrugCreationUpdate, written to a file by Save and counted
 * on the parent activity's badge, while the async tasks report errors through the shared
 * Globals.lastErrMsg.
 */
package com.gallebex.pharmadeal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.pharmadeal.DrugsAndPrescription;
import com.gallebex.pharmadeal.Pharmadeal;
import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.GoNextListener;
import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.custom.MyActionItem;
import com.gallebex.pharmadeal.custom.MyQuickAction;
import com.gallebex.pharmadeal.custom.NumberPicker;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.datacache.DbWrapper;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.response.CartDrugResponse;
import com.gallebex.pharmadeal.response.CustomerCreationResponse;
import com.gallebex.pharmadeal.response.NewDrugResponse;
import com.gallebex.pharmadeal.response.NewDrugsResponse;
import com.gallebex.pharmadeal.response.data.CartDrug;
import com.gallebex.pharmadeal.response.data.CustAddress;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.response.data.DrugQtyDisc;
import com.gallebex.pharmadeal.response.data.Manufacturer;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.PackageType;
import com.gallebex.pharmadeal.response.data.Pricing;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * OnRefresh clears the shown drug once Globals.orderPlaced is set. Most state is read from and
 * written to static Globals fields rather than held here, so other screens see the same selection
 * and cart.
 */
public class SearchFragment extends Fragment implements OnRefreshListener {
	
	private View parentView;
	/**
	 * Set by init, or taken from getActivity in onCreateView and checkContext when init gave none.
	 */
	private Context context;
	private int position;
	private EditText searchText, userName, address1, address2;
	private EditText patientName, area, city, directions,  
	zipprCode, phoneNumber, mobileNumber, emailAddress;
	private Button  cancel, submit; 
	private TextView substitutes;
	private GoNextListener goNextListener;
	private ListView subListView, searchListView;
	private TextView drugName, packageTypeDesc, manufacturer, mrp, ourPrice, discount, remarks;
	private RelativeLayout detailsLayout;
	private RelativeLayout customerDetail,remarksLayout;
	
	private TextView drugQty;
	private ImageView addToCartIv;
	private AlertDialog errDlg;
	private DbWrapper dbWrapper = new DbWrapper();
	/**
	 * Backing list of searchAdapter. reloadData and clearList change it in place so the adapter
	 * keeps the same list reference.
	 */
	private ArrayList<NewDrugDetail> drugDetailsList=new ArrayList<NewDrugDetail>();
	/**
	 * Drugs loaded from DbWrapper. checkForData reloads it only while it fails
	 * Utils.isValidArrayList, so later searches filter it in memory.
	 */
	private ArrayList<NewDrugDetail> drugs=new ArrayList<NewDrugDetail>();
	/**
	 * Written by GetDrugs on its background thread and read by its onPostExecute. It is replaced
	 * only when the server returns a non-empty list.
	 */
	private ArrayList<NewDrugDetail> drugsList=new ArrayList<NewDrugDetail>();
	private ArrayList<NewDrugDetail> filteredDrugs=new ArrayList<NewDrugDetail>();
	/**
	 * Backing list of substituteAdapter, filled by reloadSubstituteData.
	 */
	private ArrayList<NewDrugDetail> substitutesList=new ArrayList<NewDrugDetail>();
	private SearchAdapter searchAdapter;
	private SubstituteAdapter substituteAdapter;
	private DrugsAndPrescription home;
	/**
	 * The task handles are kept so onDestroy can cancel them, and getDrugs also lets checkForData
	 * avoid starting a second search while one is running.
	 */
	private AsyncTask<String, Object, Object> getDrugs;
	private AsyncTask<Integer, Object, Object> getDetails;
	private AsyncTask<Object, Object, Object> customerCreation;
	/**
	 * One progress dialog is shared by GetDrugs, GetDetails and CustomerCreation; each
	 * onPreExecute dismisses the previous one before showing its own.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Records whether the last add-to-cart click came from the main drug or a substitute row, so
	 * CustomerCreation.onPostExecute opens the picker on the right anchor.
	 */
	private boolean isSubstitute = false;
	/**
	 * Cart icon of the substitute row that was clicked, kept as the picker anchor while the
	 * customer is being registered.
	 */
	private View substituteView;
	

	/**
	 * Sets the fields directly on the new instance. A null context is tolerated because
	 * onCreateView falls back to the activity.
	 */
	public static SearchFragment init(Context context, int pos, GoNextListener goNextListener) 
	{    
		SearchFragment f = new SearchFragment();        
		f.context = context;
		f.position = pos;

		f.goNextListener = goNextListener;        
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
		// The host activity must be a DrugsAndPrescription; any other activity makes this cast
		// throw ClassCastException.
		home = (DrugsAndPrescription) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment, container, false);
		if (context == null) {
			context = getActivity();
		}
		drugName = (TextView) parentView.findViewById(R.id.tv_selected_drug_name);
		packageTypeDesc = (TextView) parentView.findViewById(R.id.tv_package_desc);
		manufacturer = (TextView) parentView.findViewById(R.id.tv_manufacturer);
		mrp = (TextView) parentView.findViewById(R.id.tv_mrp);
		ourPrice = (TextView) parentView.findViewById(R.id.tv_our_price);
		discount = (TextView) parentView.findViewById(R.id.tv_discount_price);
		substitutes = (TextView) parentView.findViewById(R.id.tv_substitutes);
		subListView = (ListView) parentView.findViewById(R.id.lv_substitutes);
		searchListView = (ListView) parentView.findViewById(R.id.lv_search_result);
		cancel = (Button) parentView.findViewById(R.id.btn_cancel_search);
		addToCartIv = (ImageView) parentView.findViewById(R.id.iv_drug_add_to_cart);
		drugQty = (TextView) parentView.findViewById(R.id.tv_drug_qty);
		remarksLayout = (RelativeLayout) parentView.findViewById(R.id.layout_new_details);
        remarks = (TextView) parentView.findViewById(R.id.tv_dsc_remarks);
		detailsLayout = (RelativeLayout) parentView.findViewById(R.id.layout_details);
		// The details block stays hidden until setData has a drug to show.
		detailsLayout.setVisibility(View.GONE);
		cancel.setOnClickListener(listener);
		addToCartIv.setOnClickListener(listener);
		searchText = (EditText) parentView.findViewById(R.id.et_search_text);
		// Gaining focus opens the results overlay and empties the previous result lists.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					show();
				}

			}
		});
		
		searchText.addTextChangedListener(textWatcher);
		searchListView.setOnItemClickListener(itemClickListener);
		// Both adapters are bound to the field lists; later updates change those lists and call
		// notifyDataSetChanged rather than setting new adapters.
		searchAdapter=new SearchAdapter(context, R.layout.drug, drugDetailsList);
		searchListView.setAdapter(searchAdapter);
		substituteAdapter=new SubstituteAdapter(context, R.layout.substitute, substitutesList);
		subListView.setAdapter(substituteAdapter);
		// Restores the view from Globals: details already loaded are drawn at once; otherwise a
		// selected drug with a non-zero id is fetched again. An id of 0 is treated as no drug.
		if (Globals.drugDetails != null) {
			setData();
		}
		else if (Globals.selectedDrug != null){
			int drugId = Globals.selectedDrug.getDrugId();
			if (drugId != 0) {
				getDetails = new GetDetails().execute(drugId);
			}
		}
		// Only notifies the adapter; substitutesList itself is filled by setData through
		// reloadSubstituteData.
		if (Utils.isValidArrayList((ArrayList) Globals.substitutes)) {
			refreshSubstitutes();
		}
		// The focus listener fires only when focus changes, so a click on an already focused,
		// empty field reopens the overlay here.
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchText.getText().toString().length() == 0) 
					show();
			}
		});
		
		
		
		// Customer form, shown by the add-to-cart handlers when Utils.checkCustId leaves
		// Globals.custId at 0 and hidden again by CustomerCreation on success.
		customerDetail = (RelativeLayout) parentView.findViewById(R.id.layout_cust_detail);
		userName = (EditText) parentView.findViewById(R.id.et_username);
		patientName = (EditText) parentView.findViewById(R.id.et_patient_name);
		address1 = (EditText) parentView.findViewById(R.id.et_address1);
		address2 = (EditText) parentView.findViewById(R.id.et_address2);
		area = (EditText) parentView.findViewById(R.id.et_area);
		city = (EditText) parentView.findViewById(R.id.et_city);
		directions = (EditText)parentView.findViewById(R.id.et_directions);
		zipprCode = (EditText) parentView.findViewById(R.id.et_zippr_code);
		phoneNumber = (EditText) parentView.findViewById(R.id.et_phone_number);
		mobileNumber = (EditText) parentView.findViewById(R.id.et_mobile_number);
		emailAddress = (EditText) parentView.findViewById(R.id.et_email_address);
		submit = (Button) parentView.findViewById(R.id.btn_submit);
		submit.setOnClickListener(listener);
		
		return parentView;
	}
	
	// Requests still running when the fragment goes skip their onPostExecute, which needs it
	// attached, so their progress dialog is closed here. The cart tasks show nothing and go on.
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt doInBackground; the request still completes, but
		// onPostExecute is skipped.
		for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] { getDrugs, getDetails, customerCreation }) {
			if (task != null) {
				task.cancel(false);
			}
		}
		dismissDialog();
	}
	
	/**
	 * Shows the overlay with a translucent black background (#88000000 is ARGB with alpha 0x88)
	 * over the details.
	 */
	private void show() 
	{
		cancel.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		searchListView.setBackgroundColor(Color.parseColor("#88000000"));
		drugDetailsList.clear();
		filteredDrugs.clear();
	}
	
	/**
	 * Chooses the data source for a query. With no cache update running, the local list is loaded
	 * once from DbWrapper, stored in Globals.allDrugs and filtered by Utils.filter. When the
	 * database has no drugs, or a cache update is running, a server search is started instead. For
	 * example, "pa" with a filled database is filtered locally without any request.
	 */
	private void checkForData(String searchText)
	{
		if(!Globals.cacheUpdateInProgress)
		{
			if (!Utils.isValidArrayList(drugs))
			{
				drugs = dbWrapper.getAllDrugs(context);
			}
			
			if(Utils.isValidArrayList(drugs))
			{	Globals.allDrugs = drugs;
			    filteredDrugs = (ArrayList<NewDrugDetail>) Utils.filter(drugs, searchText);
				reloadData(filteredDrugs);
				refresh();
				Utils.logD("Filtered Data : " + filteredDrugs);
			}
			else
			{
				// Skips the request while an earlier GetDrugs is still running; the newer text is
				// not searched until a later keystroke.
				if(getDrugs == null || getDrugs.getStatus() != AsyncTask.Status.RUNNING)
				{
					getDrugs = new GetDrugs().execute(searchText);
				}
				
			}
			
		}
		else
		{
			if(getDrugs == null || getDrugs.getStatus() != AsyncTask.Status.RUNNING)
			{
				getDrugs = new GetDrugs().execute(searchText);
			}
		}
	}
	
	private void refresh()
	{
		searchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Empties the search results in place and notifies the adapter.
	 */
	private void clearList()
	{

		if (drugDetailsList != null)
		{
			drugDetailsList.clear();
			
		}
		refresh();
		
	}	
	
	
	
	
	/**
	 * Copies the items into drugDetailsList instead of assigning the list, because searchAdapter
	 * holds a reference to drugDetailsList.
	 */
	public void reloadData(List<NewDrugDetail> results)
	{
		
		clearList();
		for(NewDrugDetail item : results)
		{
			drugDetailsList.add(item);
		}
		refresh();
	}
	
	/**
	 * Only swaps the icon to the added state; the view stays clickable and its click still opens
	 * the picker to edit the quantity.
	 */
	private void disableButton()
	{
		addToCartIv.setImageResource(R.drawable.added_to_cart);	
	}
	
	private void enableButton()
	{
		addToCartIv.setImageResource(R.drawable.add_to_cart);
	}
	
	/**
	 * Returns an empty CartDrug for a null drug. A drug without pricing is sent with no tax, amount
	 * or discount. Order id 0 is sent, and the quantity is set only when packageQty is non-empty.
	 */
	private CartDrug getCartDrug(NewDrugDetail drug, int custId) 
	{ 
		CartDrug cartDrug = new CartDrug();
		if (drug != null) {
			// Utils.checkDeviceId runs before Globals.deviceId is copied into the request.
			Utils.checkDeviceId(context);
			cartDrug.setOrderId(0);
			cartDrug.setDeviceId(Globals.deviceId);
			cartDrug.setCustomerId(custId);
			cartDrug.setDrugId(drug.getDrugId());
			cartDrug.setDrugName(drug.getDrugName());
			cartDrug.setSubstituteOf(drug.getSubstituteOf());
			if(Utils.isValidString(drug.getPackageQty())) {
			    // packageQty is kept as a String on the drug, so it is parsed here; a non-numeric
			    // value would throw NumberFormatException.
			    cartDrug.setQty(Integer.parseInt(drug.getPackageQty()));
			}
			Pricing price = drug.getPricing();
			if (price != null) {
				cartDrug.setTax(price.getTax());
				cartDrug.setAmount(price.getSalePrice());
				cartDrug.setDiscount(price.getDiscount());
			}
			cartDrug.setLatitude(Globals.latitude);
			cartDrug.setLongitude(Globals.longitude);
		}
		return cartDrug;
	}
	
	
	
	/**
	 * Reacts to each edit of the search field. For example, "p" clears the results and shows the
	 * two-letter toast, "pa" runs checkForData("pa"), and "" only clears the results. cancel()
	 * also fires this watcher when it sets the text to "".
	 */
	private TextWatcher textWatcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String query = searchText.getText().toString().trim();
			// The query is trimmed, so "  p " counts as one letter.
			if (query.length() > 1)
			{	checkForData(query);
			}
			if (query.length() <= 1) {
				drugDetailsList.clear();
				filteredDrugs.clear();
				refresh();
			}
			if (query.trim().length() == 1) {
				Utils.showToast(context,"Please enter atleast 2 letters to search the drug");
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
		
	};
	
	private TextWatcher mobileWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s == null || s.length() == 0)
				mobileNumber.setError(context.getString(R.string.blank_field));      
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) 
		{

		}
	};
	
	
	
	/**
	 * Shared click handler for the customer form's submit button, the main drug's add-to-cart icon
	 * and the search cancel button.
	 */
	private View.OnClickListener listener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{

			// Reads and trims every form field. Only the mobile number is required, and it must be
			// exactly 10 characters; every other field is set on the Customer only when
			// Utils.isValidString accepts it.
			case R.id.btn_submit:
				String uName = userName.getText().toString().trim();
				String pName = patientName.getText().toString().trim();
				String add1 =  address1.getText().toString().trim();
				String add2 =  address2.getText().toString().trim();
				String ar =  area.getText().toString().trim();
				String cty = city.getText().toString().trim();
				String direc = directions.getText().toString().trim();
				String zippr = zipprCode.getText().toString().trim();
				String phoneNum = phoneNumber.getText().toString().trim();
				String mobNum = mobileNumber.getText().toString().trim();
				String email = emailAddress.getText().toString().trim();
				if (Utils.isValidString(mobNum) && mobNum.length() == 10) 
				{				
					Customer customer = new Customer();
					customer.setMobileNumber(mobNum);
					if (Utils.isValidString(uName)) {
						customer.setUserName(uName);
					}
					if (Utils.isValidString(pName)) {
						customer.setPatientName(pName);
					}
					// An address is attached only when the key built from address1, address2 and
					// the zippr code is valid; otherwise the customer is sent with no addresses.
					String key =  Utils.getCustAddrUniqueKey(add1, add2, zippr);
					if (Utils.isValidString(key))
					{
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
						// Ids are sent as 0. The id returned in CustomerCreationResponse is what
						// CustomerCreation stores in Globals.custId.
						custAddress.setId(0);
						custAddresses.add(custAddress);
						customer.setAddresses(custAddresses);
					}
					else
					{
						customer.setAddresses(null);
					}
				
				
					if (Utils.isValidString(phoneNum)) {
						customer.setPhoneNumber(phoneNum);
					}
					if (Utils.isValidString(email)) {
						customer.setEmailAddress(email);
					}
					customer.setId(0);
				
					if (customer != null) {
				    	customerCreation = new CustomerCreation().execute(customer);
				    }
				
	            }
				else
				{
					Utils.showToast(context, "Please enter 10 digit mobile number. It is mandatory");
				}
				
			
				// The keyboard is dismissed whether or not the mobile number passed the check.
				Utils.dismissKeyboard(userName);
				
				break;
						
			// The main drug is taken from Globals.drugDetails. With a customer id the picker opens
			// at once; without one the form is shown, and the picker waits until CustomerCreation
			// succeeds.
			case R.id.iv_drug_add_to_cart:
				isSubstitute = false;
				Globals.selectedDrug = Globals.drugDetails;
				if (Globals.selectedDrug != null) {
					Utils.checkCustId(context);
					if (Globals.custId != 0) {
						showPicker(addToCartIv, Globals.selectedDrug, false);
					} else {
						customerDetail.setVisibility(View.VISIBLE);
					}
				}
				
				// Save runs on every click, writing Globals.addedDrugs as it is at that moment,
				// before any quantity has been picked.
				new Save().execute();
				break;
			case R.id.btn_cancel_search:
					cancel();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Selecting a result stores it as Globals.selectedDrug, empties the substitute rows and
	 * fetches the full details. cancel() then hides the overlay and clears the search text, which
	 * makes the text watcher empty the results.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) 
		{
			NewDrugDetail drugDetail = (NewDrugDetail)parent.getAdapter().getItem(position);
			
			
			if (drugDetail != null) {
				Globals.selectedDrug = drugDetail;
				substitutesList.clear();
				int drugId = drugDetail.getDrugId();
				getDetails = new GetDetails().execute(drugId);
			    cancel();
			}
		
			
			
		}
	};
	
	/**
	 * setText("") comes last; the text watcher then sees an empty query and clears both result
	 * lists.
	 */
	private void cancel()
	{
		Utils.dismissKeyboard(searchText);
		searchListView.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		searchText.setText("");
		
	}
	
	/**
	 * Returns true when no error is pending, so callers apply their results only then. Otherwise
	 * it shows the message, clears Globals.lastErrMsg so the same message is not shown twice, and
	 * dismisses the progress dialog.
	 */
	private boolean showErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(context).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = "";
			errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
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
	 * Loads one drug's details and substitutes from the server into Globals; onPostExecute draws
	 * them with setData when no error was recorded.
	 */
	class GetDetails extends AsyncTask<Integer, Object, Object>
	{

		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(Integer... params) {
			// Globals.drugDetails and the substitutes are reset first, so a failed fetch leaves no
			// earlier drug to be drawn. A drug is kept only when it has pricing with a non-zero
			// available value; otherwise "This drug is not available" is recorded.
			try {
				Globals.lastErrMsg = "";
				Globals.drugDetails = null;
				if (Utils.isValidArrayList((ArrayList)Globals.substitutes)) {
					Globals.substitutes.clear();
				}		
				// The id passed to execute, unboxed from the Integer varargs.
				int id = params[0];
				checkContext();
				Utils.checkDeviceId(context);
				String url = PharmaDealUtils.getDrugDetailFromIdNew(Globals.deviceId, id, context);
				InputStream is = HttpRequest.getInputStreamFromUrl(url);
				if (is != null) {
					NewDrugResponse drugDetailResponse = (NewDrugResponse) Utils.parseResponse(is, NewDrugResponse.class);
					if (drugDetailResponse != null) {
						if (drugDetailResponse.isStatus()) {
							// A successful response with no drug records no message and leaves
							// Globals.drugDetails null, so setData draws nothing.
							if (drugDetailResponse.getDrug() != null) {
								if (drugDetailResponse.getDrug().getPricing() != null && drugDetailResponse.getDrug().getPricing().getAvailable() != 0) {
									Globals.drugDetails = drugDetailResponse.getDrug();
									if (Utils.isValidArrayList((ArrayList) drugDetailResponse.getSubstitutes())) {
										Globals.substitutes = drugDetailResponse.getSubstitutes();
									}
								} else {
									Globals.lastErrMsg = "This drug is not available";
								}
							}
						} else {
							Globals.lastErrMsg = drugDetailResponse.getMsg();
						}
					} else {
						Globals.lastErrMsg = "Response is null";
					}
				} else {
					Globals.lastErrMsg = "Server response is null";
				}
			} catch (Exception e) {
				// A message set before the exception is kept; the exception text is used only when
				// none was set.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// showErrorDialog dismisses the progress dialog only on error, so it is dismissed here
			// in either case.
			if (showErrorDialog()) {
				setData();
			}
			dismissDialog();
		 super.onPostExecute(result);
		}
		
		
		
	}
	
	/**
	 * Server search used when checkForData has no local list. Its results replace the overlay rows
	 * through reloadData.
	 */
	class GetDrugs extends AsyncTask<String, Object, Object>
	{

		@Override
		protected void onPreExecute() {
			dismissDialog();
			dialog = Utils.getProgressDialog(getActivity());
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				Globals.lastErrMsg = "";
				
						
				// The query passed to execute; it was already trimmed by the text watcher and is
				// trimmed again here.
				String name = params[0].toString().trim();
				checkContext();
				Utils.checkDeviceId(context);
				String url = PharmaDealUtils.getDrugsFromSearch(Globals.deviceId, name, context);
				InputStream is = HttpRequest.getInputStreamFromUrl(url);
				if (is != null) {
					NewDrugsResponse drugsResponse = (NewDrugsResponse) Utils.parseResponse(is, NewDrugsResponse.class);
					if (drugsResponse != null) {
						if (drugsResponse.isStatus()) {
							if (Utils.isValidArrayList((ArrayList) drugsResponse.getDrugs())) {
								drugsList = (ArrayList<NewDrugDetail>)drugsResponse.getDrugs();
							}
							else {
								// An empty result leaves drugsList as it was and records "No
								// Records Found", so the error dialog shows and reloadData is
								// skipped.
								Globals.lastErrMsg = "No Records Found";
							}
						} else {
							Globals.lastErrMsg = drugsResponse.getMsg();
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
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (showErrorDialog()) {
						reloadData(drugsList);
			}
			dismissDialog();
		 super.onPostExecute(result);
		}

	}
	
	/**
	 * Draws Globals.drugDetails into the details block, and does nothing when it is null.
	 */
	private void setData() {
		if (Globals.drugDetails != null) {
			// When the drug is already in the cart, Globals.drugDetails is swapped for the cart's
			// object, so the shown quantity and later edits apply to the cart entry.
			if (Utils.isValidArrayList((ArrayList) Globals.addedDrugs)) {
				for (NewDrugDetail addedDrug : Globals.addedDrugs) {
					if (addedDrug.getDrugId() == Globals.drugDetails.getDrugId()) {
						Globals.drugDetails = addedDrug;
						break;
					}
				}
			}
			if (!Utils.isDrugAdded(Globals.drugDetails.getDrugId())) {
				// Resets the quantity to one package when the drug is not in the cart. setData reads
				// packageQty as an int further down.
				int pkgUnit = Globals.drugDetails.getPackageTypeBean() != null ? Globals.drugDetails.getPackageTypeBean().getUnits() : 0;
				Globals.drugDetails.setPackageQty(String.valueOf(pkgUnit)); 
			}
			if (Utils.isDrugAdded(Globals.drugDetails.getDrugId())) {
				disableButton();
			} else {
				enableButton();
			}
			detailsLayout.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
			// Keeps the selection pointing at the object being shown, which may be the cart entry
			// picked above.
			Globals.selectedDrug = Globals.drugDetails;
			String name = Globals.drugDetails.getDrugName();
			String pkgTypeDesc = "";
			PackageType packageType = Globals.drugDetails.getPackageTypeBean();
			if (packageType != null) {
				pkgTypeDesc = packageType.getDescription();
			}
		    String manufacturerName = "";
		    Manufacturer manufact = Globals.drugDetails.getManufacturer();
		    if (manufact != null) {
		    	manufacturerName = manufact.getManufacturerName();
		    }
		    // Without pricing every amount stays 0. Otherwise the discount is the list price minus
		    // the sale price; for example, list 100 and sale 85 give a discount of 15 and 15
		    // percent.
		    float ourprice=0, mrpprice=0, discountprice=0, percentage=0;
		    Pricing pricing = Globals.drugDetails.getPricing();
		    if (pricing != null) {
		    	mrpprice = pricing.getListPrice();
		    	ourprice = pricing.getSalePrice();
		    	discountprice = mrpprice - ourprice;
		    	percentage = (discountprice/mrpprice) * 100;
		    }
		    if (Utils.isValidString(name)) {
		    	drugName.setText(name);
		    }
		    if (Utils.isValidString(pkgTypeDesc)) {
		    	packageTypeDesc.setText("("+pkgTypeDesc+")");
		    }
		    if (Utils.isValidString(manufacturerName)) {
		    	manufacturer.setText(manufacturerName);
		    }
		    
		    if (mrpprice != 0) {
		    	mrp.setText(Utils.getFormattedPrice(mrpprice));
		    }
		    
		    // The quantity set above, or the cart quantity, decides whether the quantity discount
		    // below applies.
		    int qty = Integer.parseInt(Globals.drugDetails.getPackageQty());
		    
		    // Only the first quantity-discount entry is used. When the quantity reaches its
		    // threshold, its percent replaces the sale price: list 100, 20 percent, threshold 10
		    // and quantity 10 give a discount of 20 and a price of 80. With quantity 5 the sale
		    // price stays, but the remark is still shown.
		    if (Utils.isValidArrayList((ArrayList) Globals.drugDetails.getDrugQtyDiscs()) && Globals.drugDetails.getDrugQtyDiscs().get(0) != null) {
		           DrugQtyDisc drugQtyDisc = Globals.drugDetails.getDrugQtyDiscs().get(0);
		           float discountPercent = drugQtyDisc.getDiscountPercent();
		           
		           if(Utils.isValidString(drugQtyDisc.getQty())) {
					   int dQty = Integer.parseInt(drugQtyDisc.getQty());
					    if (qty >= dQty) {
					    	discountprice = mrpprice*discountPercent/100;
                            ourprice  = mrpprice - discountprice;
                            percentage = discountPercent;
						}
					}
		           remarks.setText(drugQtyDisc.getRemarks()+" "+Utils.getFormattedPercent(discountPercent)+"% off");
		           remarksLayout.setVisibility(View.VISIBLE);
		       } else {
		        	remarksLayout.setVisibility(View.GONE);
		        }
		    
		    
		    
		    
		    // A zero price is shown as blank instead of a formatted 0.
		    if (ourprice != 0) {
		    	ourPrice.setText(Utils.getFormattedPrice(ourprice));
		    } else {
		    	ourPrice.setText("");
		    }
		    
		    // The discount line is shown only when both the amount and the percent are non-zero.
		    if (discountprice != 0 && percentage != 0) {
		    	discount.setText(Utils.getFormattedPrice(discountprice)+" ("+Utils.getFormattedPercent(percentage)+"%)");
		    } else {
		    	discount.setText("");
		    }
		    
		    if (qty != 0) {
		    	drugQty.setText(String.valueOf(qty));
			} else {
				drugQty.setText("");
			}
		    
		   
		    // Substitute rows are reloaded only when the details fetch returned some.
		    if (Utils.isValidArrayList((ArrayList) Globals.substitutes)) {
		    	reloadSubstituteData(Globals.substitutes);
			}
		}
	}
	
	
	private void refreshSubstitutes()
	{
		substituteAdapter.notifyDataSetChanged();
	}

	/**
	 * Empties substitutesList in place; reloadSubstituteData notifies substituteAdapter
	 * afterwards.
	 */
	private void clearSubstituteList()
	{

		if (substitutesList != null)
		{
			substitutesList.clear();
			
		}
		refresh();
		
	}	
	
	
	
	
	/**
	 * Copies into substitutesList so substituteAdapter keeps its list reference. The header and
	 * list are made visible only when at least one substitute was copied.
	 */
	public void reloadSubstituteData(List<NewDrugDetail> substituteList)
	{
		
		clearSubstituteList();
		for(NewDrugDetail item : substituteList)
		{
			substitutesList.add(item);
		}
		if (Utils.isValidArrayList(substitutesList)) {
			substitutes.setVisibility(View.VISIBLE);
			subListView.setVisibility(View.VISIBLE);
		}
		refreshSubstitutes();
	}
	
	
	/**
	 * Row views stored in each recycled substitute row's tag so getView does not look them up
	 * again.
	 */
	public class SubstituteViewHolder {
		public TextView drug_name;
		public TextView drug_pkg_type_desc;
		public TextView drug_manufacturer;
		public TextView drug_mrp;
		public TextView drug_our_price;
		public TextView drug_discount_price;
		public RelativeLayout new_remarks;
		public TextView new_remarks_tv;
		
		public RelativeLayout sub_add_to_cart;
		public TextView sub_drug_qty;
		public ImageView sub_add_to_cart_iv;
	}
	
	/**
	 * Row view stored in each recycled search row's tag.
	 */
	public class SearchViewHolder {
		public TextView drug_name;
	}
	
	
	/**
	 * Used by the tasks before building URLs; getActivity returns null once the fragment is
	 * detached.
	 */
	private void checkContext()
	{
		if(context == null) {
			context = getActivity();
		}
	}
			
/**
 * Passes 0 as the resource to super because getView inflates layoutId itself.
 */
public class SearchAdapter extends ArrayAdapter<NewDrugDetail> 
	{

		
		private int layoutId = 0;
		private LayoutInflater inflater;
		
		public SearchAdapter(Context context, int layoutId, List<NewDrugDetail> drugs) 
		{
			super(context, 0, drugs);
			this.layoutId = layoutId;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			SearchViewHolder holder;
			
			// A new row is inflated only when no recycled view is offered; a recycled row reuses
			// the holder stored in its tag.
			if(convertView == null)
			{
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new SearchViewHolder();		
				holder.drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
				convertView.setTag(holder);
				
			}
			else
			{
				holder = (SearchViewHolder) convertView.getTag();
			}
			
			NewDrugDetail drugDetail = getItem(position);
				if(drugDetail != null){
		
				// The text is read from the search field at bind time, so rows show the current
				// query highlighted. For example, query "para" and name "Paracetamol" give
				// "<u><font color='#00AEE9'>PARA</font></u>cetamol".
				holder.drug_name.setText(Html.fromHtml(getFormatted(searchText.getText().toString().trim(),drugDetail.getDrugName())));
					
				}
			
			return convertView;
					
	   }

      
	
	}
			
/**
 * Draws substitute rows with their prices, discount remark, quantity and their own add-to-cart
 * icon.
 */
public class SubstituteAdapter extends ArrayAdapter<NewDrugDetail> 
{

	
	private int layoutId = 0;
	private LayoutInflater inflater;
	
	public SubstituteAdapter(Context context, int layoutId, List<NewDrugDetail> drugs) 
	{
		super(context, 0, drugs);
		this.layoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		SubstituteViewHolder holder;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new SubstituteViewHolder();		
			holder.drug_name = (TextView) convertView.findViewById(R.id.tv_sub_drug_name);
			holder.drug_pkg_type_desc = (TextView) convertView.findViewById(R.id.tv_sub_pkg_type_desc);
			holder.drug_manufacturer = (TextView) convertView.findViewById(R.id.tv_sub_manufacturer);
			holder.drug_mrp = (TextView) convertView.findViewById(R.id.tv_sub_mrp);
			holder.drug_our_price = (TextView) convertView.findViewById(R.id.tv_sub_our_price);
			holder.drug_discount_price = (TextView) convertView.findViewById(R.id.tv_sub_discount_price);
			
			holder.new_remarks = (RelativeLayout) convertView.findViewById(R.id.layout_sub_new_details);
	        holder.new_remarks_tv = (TextView) convertView.findViewById(R.id.tv_sub_dsc_remarks);
	        
	        
			holder.sub_add_to_cart = (RelativeLayout) convertView.findViewById(R.id.layout_sub_drug_add_to_cart);
			holder.sub_drug_qty = (TextView) convertView.findViewById(R.id.tv_sub_drug_qty);
			holder.sub_add_to_cart_iv = (ImageView) convertView.findViewById(R.id.iv_sub_add_to_cart);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (SubstituteViewHolder) convertView.getTag();
		}
		
		
		// The position is stored on the icon so the click listener can look up the row's drug
		// after the row is recycled.
		holder.sub_add_to_cart_iv.setTag(position);
		NewDrugDetail drugDetail = getItem(position);
		// Sets packageQty on the bound drug object each time a row is drawn. It uses the cart
		// quantity if the drug is in the cart, else one package (only when units are non-zero or no
		// quantity was sent).
		if(Utils.isDrugAdded(drugDetail.getDrugId())) {
			holder.sub_add_to_cart_iv.setImageResource(R.drawable.added_to_cart);
			// Utils.getPkgQty supplies the cart quantity for a drug that is in the cart.
			drugDetail.setPackageQty(Utils.getPkgQty(drugDetail.getDrugId()));
		} else {
			holder.sub_add_to_cart_iv.setImageResource(R.drawable.add_to_cart);
			int pkgUnit = drugDetail.getPackageTypeBean() != null ? drugDetail.getPackageTypeBean().getUnits() : 0;
			// For example, units 10 give "10"; units 0 keep an existing "5"; units 0 with no
			// quantity give "0".
			if (pkgUnit != 0 || !Utils.isValidString(drugDetail.getPackageQty())) {
		      drugDetail.setPackageQty(String.valueOf(pkgUnit));
			}
		}
		
		if (drugDetail != null) {
		float ourprice=0, mrpprice=0, discountprice=0, percentage=0;
	    
	    holder.drug_name.setText(drugDetail.getDrugName());
	    PackageType packageType = drugDetail.getPackageTypeBean();
	    if (packageType != null) {
		    holder.drug_pkg_type_desc.setText("("+packageType.getDescription()+")");
	    } else {
	    	holder.drug_pkg_type_desc.setText("");
	    }
	    if (drugDetail.getManufacturer() != null && Utils.isValidString(drugDetail.getManufacturer().getManufacturerName())) {
		    holder.drug_manufacturer.setText(drugDetail.getManufacturer().getManufacturerName());
		    holder.drug_manufacturer.setVisibility(View.VISIBLE);
	    } else {
	    	holder.drug_manufacturer.setVisibility(View.INVISIBLE);
	    }
	    Pricing pricing = drugDetail.getPricing();
	    if (pricing != null) {
	    mrpprice = pricing.getListPrice();
	    ourprice = pricing.getSalePrice();
	    
	    holder.drug_mrp.setText(Utils.getFormattedPrice(mrpprice));
	    
	    
	    // Same pricing rule as setData: list minus sale, as a percent of the list price.
	    discountprice = mrpprice - ourprice;
    	percentage = (discountprice/mrpprice) * 100;
	    } else {
	    	holder.drug_mrp.setText("");
	    }
	    // Parsed after packageQty was set above, so the quantity discount test uses the cart
	    // quantity or one package.
	    int qty = Integer.parseInt(drugDetail.getPackageQty());
	    
	    // Same rule as setData: only the first discount entry counts, and its percent replaces the
	    // sale price once the quantity reaches its threshold.
	    if (Utils.isValidArrayList((ArrayList) drugDetail.getDrugQtyDiscs()) && drugDetail.getDrugQtyDiscs().get(0) != null) {
	           DrugQtyDisc drugQtyDisc = drugDetail.getDrugQtyDiscs().get(0);
	           float discountPercent = drugQtyDisc.getDiscountPercent();
	           
	           if(Utils.isValidString(drugQtyDisc.getQty())) {
				   int dQty = Integer.parseInt(drugQtyDisc.getQty());
				    if (qty >= dQty) {
				    	discountprice = mrpprice*discountPercent/100;
	                    ourprice  = mrpprice - discountprice;
	                    percentage = discountPercent;
					}
				}
	           holder.new_remarks_tv.setText(drugQtyDisc.getRemarks()+" "+Utils.getFormattedPercent(discountPercent)+"% off");
	           holder.new_remarks.setVisibility(View.VISIBLE);
	       } else {
	    	holder.new_remarks.setVisibility(View.GONE);
	        }
	    
	    if (ourprice != 0) {
	    	holder.drug_our_price.setText(Utils.getFormattedPrice(ourprice));
	    } else {
	    	holder.drug_our_price.setText("");
	    }
	    
	    if (discountprice != 0 && percentage != 0) {
	    	holder.drug_discount_price.setText(Utils.getFormattedPrice(discountprice)+" ("+Utils.getFormattedPercent(percentage)+"%)");
	    } else {
	    	holder.drug_discount_price.setText("");
	    }
	    
	    if (qty != 0) {
	    	holder.sub_drug_qty.setText(String.valueOf(qty));
		} else {
			holder.sub_drug_qty.setText("");
		}
	    
		}
		
		
		// A new listener is set on each bind; it reads the position from the tag rather than from
		// getView's parameter.
		holder.sub_add_to_cart_iv.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Set before the customer check so CustomerCreation can tell that the picker
				// belongs on a substitute row.
				isSubstitute = true;
				int pos = (Integer) v.getTag();	
				NewDrugDetail drugDetail = getItem(pos);
				if (drugDetail != null) {
					Globals.selectedDrug = drugDetail;
					Utils.checkCustId(context);
					if (Globals.custId != 0) {
						showPicker(v, drugDetail, true);
					} else {
						// The clicked icon is kept as the picker anchor for when CustomerCreation
						// finishes.
						substituteView = v;
						customerDetail.setVisibility(View.VISIBLE);
					}
				}
            }
		});
		    
		    return convertView;
				
					
   }

  
	
}
/**
 * Works in two passes: every case-insensitive match becomes a fixed marker string, and every
 * marker then becomes the highlighted, upper-cased query. Matcher.quoteReplacement keeps "$" or
 * "\" in the query from being read as group references.
 */
private String getFormatted(String match, String original) 
{   
	// Search text is matched literally, ignoring case
	String patternStr = "(?i)"+ Pattern.quote(match);  
	
	String marker = "REVA";

	original = original.replaceAll(patternStr, marker);
		
	original = original.replaceAll(marker, Matcher.quoteReplacement(getFindFormattedText(match.toUpperCase())));
	return original;
}
/**
 * Wraps the text in underline and font-colour tags for Html.fromHtml to render.
 */
private String getFindFormattedText(String find) 
{
	
	return "<u><font color='#00AEE9'>"+find+"</font></u>";
}

/**
 * Posts one cart change. params[0] is the CartDrug and params[1] the action ("create" or "delete"
 * in this file), sent as the "action" parameter. A non-zero order id in the reply is stored in
 * Globals.orderId and saved under "ORDER ID"; errors are only recorded in Globals.lastErrMsg,
 * since onPostExecute just logs.
 */
class CartDrugCreationUpdate extends AsyncTask<Object, String, Object>
{

	@Override
	protected void onPreExecute() {
	
	}

	@Override
	protected Object doInBackground(Object...  params) {
		try {

            String url;
            String jsonProductString;
            String action;
			Globals.lastErrMsg = "";
			jsonProductString = "";
			checkContext();  
			url = PharmaDealUtils.getCartDrugCreationUrl(context);

			CartDrug cartDrug =(CartDrug) params[0];
			action = params[1].toString();
			ObjectMapper mapper = new ObjectMapper();
			if (cartDrug != null) {
				// A null cart drug is posted with an empty body.
				jsonProductString = mapper.writeValueAsString(cartDrug);
			}
			CartDrugResponse response = (CartDrugResponse)HttpRequest.postData(url, jsonProductString, CartDrugResponse.class, "action", action);
			
			if (response != null) {
				if (response.isStatus()) {
					if (response.getCartDrug() != null) {
						if (response.getCartDrug().getOrderId() != 0) {
							Globals.orderId = response.getCartDrug().getOrderId();
							SharedPreferenceDataSource datasource = new SharedPreferenceDataSource(context);
							datasource.set("ORDER ID",String.valueOf(Globals.orderId));
						}
					}
				} else {
					Globals.lastErrMsg = response.getMsg(); 
				}
			} else {
				 Globals.lastErrMsg ="Response is null";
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
	    Utils.logD("Order Id : " + Globals.orderId);
		super.onPostExecute(result);
	}

}

/**
 * Registers the customer from the form. On success with a non-zero creation id, the returned
 * customer goes into Globals.customer and is saved in shared preferences as JSON with its id and
 * mobile number; Globals.custId changes only when that id is non-zero.
 */
class CustomerCreation extends AsyncTask<Object, Object, Object>
{

	@Override
	protected void onPreExecute() {
		dismissDialog();
		dialog = Utils.getProgressDialog(getActivity());
	}

	@Override
	protected Object doInBackground(Object...  params) {
		try {

            String url;
            String jsonProductString;
			Globals.lastErrMsg = "";
			jsonProductString = "";
			checkContext();  
			url = PharmaDealUtils.getCustRegUrl(context);

			Customer customer =(Customer) params[0];
			
			ObjectMapper mapper = new ObjectMapper();
			if (customer != null) {
				jsonProductString = mapper.writeValueAsString(customer);
			}
			Utils.checkDeviceId(context);
			CustomerCreationResponse response = (CustomerCreationResponse)HttpRequest.postData(url, jsonProductString, CustomerCreationResponse.class, "deviceId", String.valueOf(Globals.deviceId));
			
			if (response != null) {
				if (response.isStatus()) {
					if (response.getCustomerCreation() != null) {
						if (response.getCustomerCreation().getId() != 0) {
							Customer c = response.getCustomerCreation().getCustomer();
							if (c != null) {
								if (c.getId() != 0) {
									Globals.custId = c.getId();
								}
								Globals.customer = c;
								String cust = mapper.writeValueAsString(c);
								SharedPreferenceDataSource datasource = new SharedPreferenceDataSource(context);
								datasource.set("CUSTOMER",cust);
								datasource.set("CUST ID",String.valueOf(Globals.custId));
								datasource.set("MOBILE_NUMBER",c.getMobileNumber());
								
							}
						}
					}
				} else {
					Globals.lastErrMsg = response.getMsg(); 
				}
			} else {
				 Globals.lastErrMsg ="Response is null";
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

		// Only with no error: the form is hidden, the picker opens on the anchor recorded by the
		// click, and a create request is sent at once with the selected drug's current quantity
		// and Globals.custId.
		if (showErrorDialog()) {
				customerDetail.setVisibility(View.GONE);
			if (!isSubstitute) {
				showPicker(addToCartIv, Globals.selectedDrug, false);
			}else if(substituteView != null) {
				showPicker(substituteView, Globals.selectedDrug, true);
			}
			CartDrug cartDrug = getCartDrug(Globals.selectedDrug, Globals.custId);
			new CartDrugCreationUpdate().execute(cartDrug, "create");
		}
		dismissDialog();
		super.onPostExecute(result);
	}

}
	
	/**
	 * Closes the shared progress dialog only when it is on screen.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
		    dialog.dismiss();	
	}
	
	/**
	 * Acts only after an order is placed. setData draws nothing with drugDetails null, so the
	 * details block is hidden explicitly; clearing orderPlaced makes later calls do nothing. The
	 * badge counts drugs plus prescriptions.
	 */
	@Override
	public void OnRefresh() {
		if (Globals.addedDrugs != null && Globals.orderPlaced) {
			Globals.drugDetails = null;
			Globals.selectedDrug = null;
			if (Utils.isValidArrayList((ArrayList) Globals.substitutes)) {
				Globals.substitutes.clear();
			}
			setData();
			detailsLayout.setVisibility(View.GONE);
			Globals.orderPlaced = false;
			
			if (home != null) {
				// The parent of the host activity must be a Pharmadeal for this cast to succeed.
				Pharmadeal pharmDeal = (Pharmadeal)home.getParent();
				
				if (pharmDeal != null) {
					int count = 0;
					if (Globals.addedDrugs != null) {
						count = Globals.addedDrugs.size();
				}
				if (Globals.addedPrescriptions != null) {
					count += Globals.addedPrescriptions.size();
				}
				pharmDeal.setBadgeData(count);
				}
			}
		}
	}
	
	
	
	//QA Picker
	
	private MyQuickAction qa = null;
	
	/**
	 * Opens a quantity picker that steps in whole packages. For example, units 10 with quantity
	 * "10" give start 10, step 10, min 10 and max 1000; with units 0 the step, min and max are all
	 * 0.
	 */
	private void showPicker(View v, final NewDrugDetail drugDetail, final boolean isSub) {
		qa = new MyQuickAction(v);

		MyActionItem numberPicker = new MyActionItem();

		String startingQty;
		startingQty = drugDetail.getPackageQty();
		int pkgUnit = drugDetail.getPackageTypeBean() != null ? drugDetail.getPackageTypeBean().getUnits() : 0; // Get the package unit
		numberPicker.setStartingNumber(startingQty); //Starting value - String
		numberPicker.setIncrementValue(pkgUnit); //Incremented Value- int
		numberPicker.setMax(pkgUnit*100); // max that can be increased to - int
		numberPicker.setMin(pkgUnit); // min that can be decreased to - int
		numberPicker.setIcon(null); // action item icon

		Resources res = context.getResources(); // extract data from resource file
		String edit = res.getString(R.string.save);
		String add = res.getString(R.string.add);
		
		// Set the add to cart title depend upon drug is added or not.
		if (Utils.isDrugAdded(drugDetail.getDrugId())) { 
			numberPicker.setAddtocartTitle(edit); 
		} else {
			numberPicker.setAddtocartTitle(add);
		}

		numberPicker.setRemoveItemInCartListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) { // remove the drug from cart 
				// Posts a delete for the drug, resets the cart entry's quantity to one package and
				// removes it from Globals.addedDrugs, then redraws, saves the file and updates the
				// badge. The break right after remove ends the loop, so the list is not iterated
				// further after it changes.
				Utils.checkCustId(context);
				CartDrug cartDrug = getCartDrug(drugDetail, Globals.custId);
				new CartDrugCreationUpdate().execute(cartDrug, "delete");
				if (drugDetail != null) { 
					for (NewDrugDetail drug : Globals.addedDrugs) {
						if (drugDetail.getDrugId() == drug.getDrugId()) {
							// reset package quantity to package unit while removing drug from cart.
							drug.setPackageQty(String.valueOf(drugDetail.getPackageTypeBean() != null ? drugDetail.getPackageTypeBean().getUnits() : 0));
							Globals.addedDrugs.remove(drug); //remove the drug 
							break;
						}
					}
					if (isSub) { // refresh substitutes adapter if drug is sub
						refreshSubstitutes();
					} else {
						setData(); // refresh views 
					}
					new Save().execute(); //Save data into file 
					updateBadge();
				} 
				qa.dismiss(); // Dismiss the picker
				qa = null;
			}
		});

		numberPicker.setAddToCartListener(new View.OnClickListener() { //Listener for add to cart
			@Override
			public void onClick(View v) {
				// The NumberPicker is looked up in the button's parent view, so the picker layout
				// must hold pref_num_picker beside the button.
				NumberPicker np = (NumberPicker) ((View)v.getParent()).findViewById(R.id.pref_num_picker);
				int pickedQty = np.getNumber(); //get the quantity that user selected
				addPickedQtyToCart(pickedQty, drugDetail, isSub);
				qa.dismiss();
				qa = null;
			}
		});

		qa.addActionItem(numberPicker);
		qa.setAnimStyle(MyQuickAction.ANIM_REFLECT);

		qa.show();

	}
	
	/**
	 * addToCartDrug reads Globals.selectedDrug rather than drugDetail; every showPicker call in
	 * this file passes the object that is Globals.selectedDrug at that time.
	 */
	private void addPickedQtyToCart(int qty,final NewDrugDetail drugDetail,final boolean isSub) {
		drugDetail.setPackageQty(String.valueOf(qty)); // set user entered quantity
		addToCartDrug(qty, isSub);
	}
	
	/**
	 * A list failing Utils.isValidArrayList is replaced. An entry with the same id only gets the
	 * new quantity; otherwise the selected drug object itself is added, so later edits to it
	 * change the cart entry. The create request, the file save and the badge follow every add.
	 */
	private void addToCartDrug(int qty, boolean isSub) {
		Utils.checkOrder(context);
		if (!Utils.isValidArrayList((ArrayList)Globals.addedDrugs)) {
			Globals.addedDrugs = new ArrayList<NewDrugDetail>(); // Initialize the added drugs list
		}
		boolean isNew = true;
		if (Globals.addedDrugs.size() > 0) { // Update quantity in added drugs list if drug is already exist.
			for (NewDrugDetail addedDrug : Globals.addedDrugs) {
				if (addedDrug != null && addedDrug.getDrugId() == Globals.selectedDrug.getDrugId()) {
					isNew = false;
					addedDrug.setPackageQty(String.valueOf(qty));
					break;
				}
			}
		}
		if (isNew) {
			Globals.addedDrugs.add(Globals.selectedDrug);
		}
		CartDrug cartDrug = getCartDrug(Globals.selectedDrug, Globals.custId); // get cart drug
		new CartDrugCreationUpdate().execute(cartDrug, "create"); // call cart drug creation service
		new Save().execute(); // save into file
		updateBadge();
		// The main drug is redrawn through setData; a substitute only needs its adapter refreshed.
		if (!isSub) {
			disableButton();
			setData();
		} else {
			refreshSubstitutes();
		}
	}
	
	/**
	 * Badge count is the number of cart drugs plus prescriptions; either list may be null and then
	 * counts as 0.
	 */
	private void updateBadge() {
		if (home != null) {
			Pharmadeal pharmDeal = (Pharmadeal)home.getParent();
			if (pharmDeal != null) {
				int count = 0;
				if (Globals.addedDrugs != null) {
					count = Globals.addedDrugs.size();
			}
			if (Globals.addedPrescriptions != null) {
				count += Globals.addedPrescriptions.size();
			}
			pharmDeal.setBadgeData(count);
			}
		}
	}
/**
 * Writes Globals.addedDrugs as JSON to the "Drugs" file in the "Pharma Deal" folder through
 * FileCache. Jackson and I/O errors are logged; any other exception is dropped.
 */
public class Save extends AsyncTask<Object, Object, Object>
{

	@Override
	protected void onPreExecute() {
		Utils.logD("Start Saving the data");
	}

	@Override
	protected Object doInBackground(Object...  params) {
		
		try {
			// Also clears the Globals.lastErrMsg shared with the other tasks.
			Globals.lastErrMsg = "";
			
			List<NewDrugDetail> cartDrugs = Globals.addedDrugs;	
			String folderName = "Pharma Deal";
			String fileName = "Drugs";
	        FileCache file = new FileCache(context, folderName,"text");
			ObjectMapper mapper = new ObjectMapper();
			String data= null;
			try {
				// A null cart list is written as the JSON text null.
				data = mapper.writeValueAsString(cartDrugs);
				file.saveTextFile(data, fileName);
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

}
