/*
 * Shows and edits one customer's profile in a form of eleven text fields, which is either locked
 * for viewing or unlocked for entry. On creation it loads the customer for the stored mobile
 * number, or opens the form empty for a first entry. Submit then sends either an edit or a new
 * registration. Three AsyncTasks do the network work: each clears Globals.lastErrMsg in the
 * background and sets it on failure. In onPostExecute each calls showErrorDialog, which shows and
 * clears that message and decides whether the success path runs. The tasks share the single
 * progress dialog field and the Globals values for device id, mobile number, customer id and
 * customer.
 */
package com.gallebex.pharmadeal.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.response.CustomerCreationResponse;
import com.gallebex.pharmadeal.response.CustomerDetailsResponse;
import com.gallebex.pharmadeal.response.data.CustAddress;
import com.gallebex.pharmadeal.response.data.Customer;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class ProfileFragment extends Fragment implements OnRefreshListener {

	/**
	 * The one progress dialog shared by all three tasks. Each onPreExecute closes the old one
	 * before replacing it, and dismissDialog closes it again after an error or a result.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Set by init or, when still null, by checkContext from getActivity. It is a plain field and
	 * is not kept in the fragment arguments.
	 */
	private Context context;
	private View parentView;
	
	private EditText userNameEt, patientNameEt, address1Et, address2Et, areaEt,
					 cityEt, directionsEt, zipprCodeEt, phoneNumberEt, mobileNumberEt, 
					 emailAddressEt;
	private Button editBtn, submitBtn;
	
	/**
	 * Handles to the latest run of each task, so OnRefresh can check for a running load and
	 * onDestroy can cancel them. Each is null until its task is first started.
	 */
	private AsyncTask<Object, Object, Object> getCustomerDetails, custCreation, custEdit;
	private AlertDialog errDlg;
	 
	
	/**
	 * The context is held only in the field, so it is not carried over when the system rebuilds
	 * the fragment.
	 */
	public static ProfileFragment init(Context context) {
		ProfileFragment profileFragment = new ProfileFragment();
		profileFragment.context = context;
		return profileFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.profile_fragment, container, false);
		userNameEt = (EditText) parentView.findViewById(R.id.et_profile_username);
		patientNameEt = (EditText) parentView.findViewById(R.id.et_profile_patient_name);
		address1Et = (EditText) parentView.findViewById(R.id.et_profile_address1);
		address2Et = (EditText) parentView.findViewById(R.id.et_profile_address2);
		areaEt = (EditText) parentView.findViewById(R.id.et_profile_area);
		cityEt = (EditText) parentView.findViewById(R.id.et_profile_city);
		directionsEt = (EditText) parentView.findViewById(R.id.et_profile_directions);
		zipprCodeEt = (EditText) parentView.findViewById(R.id.et_profile_zippr_code);
		phoneNumberEt = (EditText) parentView.findViewById(R.id.et_profile_phone_number);
		mobileNumberEt = (EditText) parentView.findViewById(R.id.et_profile_mobile_number);
		emailAddressEt = (EditText) parentView.findViewById(R.id.et_profile_email_address);
		
		editBtn = (Button) parentView.findViewById(R.id.btn_edit_profile);
		editBtn.setOnClickListener(listener);
		submitBtn = (Button) parentView.findViewById(R.id.btn_submit_profile);
		submitBtn.setOnClickListener(listener);
		// Submit stays hidden until enableAll runs. enableAll and disableAll swap which of the two
		// buttons is visible.
		submitBtn.setVisibility(View.GONE);
		
		// Both checks run before Globals.mobileNumber is read. A known number loads the details
		// and locks the form. With no number, the form opens ready for first entry. context is null
		// when the system made the fragment again instead of init.
		checkContext();
		Utils.checkMobileNum(context);
		Utils.checkDeviceId(context);
		if (Utils.isValidString(Globals.mobileNumber)) {
			getCustomerDetails = new GetCustomerDetails().execute();
			disableAll();
		} else {
			enableAll();
		}
		return parentView;
	}
	
	// Requests still running when the fragment goes skip their onPostExecute, which needs it
	// attached, so their progress dialog is closed here.
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] { getCustomerDetails, custCreation, custEdit }) {
			if (task != null) {
				task.cancel(false);
			}
		}
		dismissDialog();
	}
	
	/**
	 * Edit mode unlocks all eleven fields and shows Submit in place of Edit. The click listener
	 * treats mobileNumberEt being enabled as the sign of this mode.
	 */
	private void enableAll() {
		submitBtn.setVisibility(View.VISIBLE);
		editBtn.setVisibility(View.GONE);
		userNameEt.setEnabled(true);
		patientNameEt.setEnabled(true);
		address1Et.setEnabled(true);
		address2Et.setEnabled(true);
		areaEt.setEnabled(true);
		cityEt.setEnabled(true);
		directionsEt.setEnabled(true);
		zipprCodeEt.setEnabled(true);
		phoneNumberEt.setEnabled(true);
		mobileNumberEt.setEnabled(true);
		emailAddressEt.setEnabled(true);
	}
	
	/**
	 * View mode, the reverse of enableAll. It is used when a load starts and after a successful
	 * submit.
	 */
	private void disableAll() {
		submitBtn.setVisibility(View.GONE);
		editBtn.setVisibility(View.VISIBLE);
		userNameEt.setEnabled(false);
		patientNameEt.setEnabled(false);
		address1Et.setEnabled(false);
		address2Et.setEnabled(false);
		areaEt.setEnabled(false);
		cityEt.setEnabled(false);
		directionsEt.setEnabled(false);
		zipprCodeEt.setEnabled(false);
		phoneNumberEt.setEnabled(false);
		mobileNumberEt.setEnabled(false);
		emailAddressEt.setEnabled(false);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit_profile:
				enableAll();
				break;
				
			case R.id.btn_submit_profile:
				// Submit acts only while the form is in edit mode, and the keyboard is dismissed
				// either way.
				if (mobileNumberEt.isEnabled()) {
					Customer customer = checkSubmitData();
					if (customer != null) {
						// An edit is sent only when a mobile number is already stored and the
						// entered one matches it, ignoring case; otherwise a new registration is
						// sent. For example, a stored 9876543210 with an entered 9876543211 goes
						// to CustCreation.
						if (Utils.isValidString(Globals.mobileNumber) && customer.getMobileNumber().equalsIgnoreCase(Globals.mobileNumber)) {
							custEdit = new CustEdit().execute(customer);
						} else {
							custCreation = new CustCreation().execute(customer);
						}
					}
				}
				Utils.dismissKeyboard(mobileNumberEt);
				break;
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Builds a Customer from the trimmed field values, or shows a toast and returns null when the
	 * mobile number is not 10 characters long. Besides Utils.isValidString, only the length is
	 * checked. Empty optional fields leave the matching property unset rather than set to an empty
	 * value.
	 */
	private Customer checkSubmitData() {
		Customer customer = null;
		String uName = userNameEt.getText().toString().trim();
		String pName = patientNameEt.getText().toString().trim();
		String add1 = address1Et.getText().toString().trim();
		String add2 = address2Et.getText().toString().trim();
		String area = areaEt.getText().toString().trim();
		String city = cityEt.getText().toString().trim();
		String directions = directionsEt.getText().toString().trim();
		String zippr = zipprCodeEt.getText().toString().trim();
		String phoneNum = phoneNumberEt.getText().toString().trim();
		String mobNum = mobileNumberEt.getText().toString().trim();
		String email = emailAddressEt.getText().toString().trim();
		
		if (Utils.isValidString(mobNum) && mobNum.length() == 10) {
			customer = new Customer();
			customer.setMobileNumber(mobNum);
			if (Utils.isValidString(uName)) {
				customer.setUserName(uName);
			}
			if (Utils.isValidString(pName)) {
				customer.setPatientName(pName);
			}
			// An address is built only when the key Utils.getCustAddrUniqueKey makes from
			// address1, address2 and zippr code is valid. Area, city and directions alone never
			// create one and are then dropped. The single address always gets id 0.
			if (Utils.isValidString(Utils.getCustAddrUniqueKey(add1, add2, zippr))) {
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
				if (Utils.isValidString(area)) {
					custAddress.setArea(area);
				}
				if (Utils.isValidString(city)) {
					custAddress.setCity(city);
				}
				if (Utils.isValidString(directions)) {
					custAddress.setDirections(directions);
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
			// The id comes from Globals.custId after Utils.checkCustId, so a new registration
			// carries whatever id is held there.
			Utils.checkCustId(context);
			customer.setId(Globals.custId);
		} else {
			Utils.showToast(context, "Please enter 10 digit mobile number. It is mandatory");
		}
		return customer;
	}
	
	/**
	 * Returns true when no error is pending. Otherwise it shows the message in a non-cancelable
	 * alert and clears Globals.lastErrMsg so the next task starts clean. It then closes the
	 * progress dialog and returns false, which skips the caller's success path.
	 */
	private boolean showErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(context)
					.create();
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
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Fills only the fields whose new value is valid; an empty value leaves the field's current
	 * text in place. Only the first address is shown, and a null customer changes nothing.
	 */
	private void setData(Customer customer) {
		if (customer != null) {
			String mobNum = customer.getMobileNumber();
			String userName = customer.getUserName();
			String patientName = customer.getPatientName();
			String phNum = customer.getPhoneNumber();
			String emailAdd = customer.getEmailAddress();
			List<CustAddress> custAddresses = customer.getAddresses();
			
			if (Utils.isValidString(mobNum)) {
				mobileNumberEt.setText(mobNum);
			}
			if (Utils.isValidString(userName)) {
				userNameEt.setText(userName);
			}
			if (Utils.isValidString(patientName)) {
				patientNameEt.setText(patientName);
			}
			if (Utils.isValidString(phNum)) {
				phoneNumberEt.setText(phNum);
			}
			if (Utils.isValidString(emailAdd)) {
				emailAddressEt.setText(emailAdd);
			}
			if (Utils.isValidArrayList((ArrayList) custAddresses)) {
				CustAddress custAddress = custAddresses.get(0);
				if (custAddress != null) {
					String addr1 = custAddress.getAddress1();
					String addr2 = custAddress.getAddress2();
					String area = custAddress.getArea();
					String city = custAddress.getCity();
					String directions = custAddress.getDirections();
					String zippr = custAddress.getZipprCode();
					
					if (Utils.isValidString(addr1)) {
						address1Et.setText(addr1);
					}
					if (Utils.isValidString(addr2)) {
						address2Et.setText(addr2);
					}
					if (Utils.isValidString(area)) {
						areaEt.setText(area);
					}
					if (Utils.isValidString(city)) {
						cityEt.setText(city);
					}
					if (Utils.isValidString(directions)) {
						directionsEt.setText(directions);
					}
					if (Utils.isValidString(zippr)) {
						zipprCodeEt.setText(zippr);
					}
				}
			}
		} 
	}
	
	/**
	 * Falls back to the host activity when init's context is missing. The registration and edit
	 * tasks call it again in the background before building their URLs.
	 */
	private void checkContext() {
		if (context == null) {
			context = getActivity();
		}
	}
	
	@Override
	public void OnRefresh() {
		// Skips a new load while an earlier one is still running.
		if (getCustomerDetails == null || getCustomerDetails.getStatus() != AsyncTask.Status.RUNNING) {
			getCustomerDetails = new GetCustomerDetails().execute();
		}
	}
	
	/**
	 * Loads the customer for Globals.deviceId and Globals.mobileNumber and fills the form. The
	 * result is either the Customer or null, and a null with no error message leaves the form
	 * unchanged.
	 */
	class GetCustomerDetails extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			// Uses the stored context only when the fragment has no activity. All three tasks make
			// the same choice.
			if (getActivity() == null && context != null) {
				dialog = Utils.getProgressDialog(context);
			} else {
				dialog = Utils.getProgressDialog(getActivity());
			}	
		}
		
		@Override
		protected Customer doInBackground(Object... params) {
			try {
				// Cleared first so the catch below can tell whether an earlier path already set a
				// more specific message.
				Globals.lastErrMsg = "";
				String url = PharmaDealUtils.getCustomerDetailsUrl(Globals.deviceId, Globals.mobileNumber, 1, context);
				InputStream is = HttpRequest.getInputStreamFromUrl(url);
				if (is != null) {
					CustomerDetailsResponse response = (CustomerDetailsResponse) Utils.parseResponse(is, CustomerDetailsResponse.class);
					if (response != null) {
						// A successful status with no customer returns null without an error
						// message, so onPostExecute shows nothing.
						if (response.isStatus()) {
							Customer customer = response.getCustomer();
							if (customer != null) {
								return customer;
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
			} catch (Exception e) {
				// Keeps a message already set on an earlier path; only a failure with no message
				// yet uses the exception text.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			Customer customer = (Customer) result;
			if (showErrorDialog()) {
				setData(customer);
			}
			dismissDialog();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Registers a new customer by posting the Customer as JSON, with the device id sent as
	 * deviceId, then stores what the server returns. It always returns null; the outcome travels
	 * through Globals.customer and Globals.lastErrMsg.
	 */
	class CustCreation extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			if (getActivity() == null && context != null) {
				dialog = Utils.getProgressDialog(context);
			} else {
				dialog = Utils.getProgressDialog(getActivity());
			}	
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				Globals.lastErrMsg = "";
				String data = "";
				checkContext();
				String url = PharmaDealUtils.getCustRegUrl(context);
				
				Customer customer = (Customer) params[0];
				
				ObjectMapper mapper = new ObjectMapper();
				if (customer != null) {
					data = mapper.writeValueAsString(customer);
				}
				
				Utils.checkDeviceId(context);
					
				CustomerCreationResponse response = (CustomerCreationResponse) HttpRequest.postData(
						url, data, CustomerCreationResponse.class, "deviceId", String.valueOf(Globals.deviceId));
				if (response != null) {
					if (response.isStatus()) {
						// Only a creation record with a nonzero id and a customer counts. A zero
						// id on the returned customer keeps the current Globals.custId.
						if (response.getCustomerCreation() != null && response.getCustomerCreation().getId() != 0) {
							Customer c = response.getCustomerCreation().getCustomer();
							if (c != null) {
								if (c.getId() != 0) {
									Globals.custId = c.getId(); 
								}
								Globals.customer = c;
								// Storing the returned number makes the next submit with the same
								// number take the edit path in the listener.
								Globals.mobileNumber = c.getMobileNumber();
								
								String customerJson = mapper.writeValueAsString(c);
								
								// The customer JSON, id and number are saved through
								// SharedPreferenceDataSource under these three keys, matching the
								// Globals values just set.
								SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(context);
								dataSource.set("CUSTOMER", customerJson);
								dataSource.set("CUST ID", String.valueOf(Globals.custId));
								dataSource.set("MOBILE_NUMBER", Globals.mobileNumber);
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
			// Success here means only that no error message is pending. Globals.customer is shown
			// if it is set, and then the form is locked again.
			if (showErrorDialog()) {
				if (Globals.customer != null) {
					setData(Globals.customer);
				}
				Utils.showToast(context, getString(R.string.success));
				disableAll();
			}
			dismissDialog();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Sends the edited customer the same way as CustCreation but to the edit URL. It reads a
	 * details response whose customer is stored in Globals and in preferences alike.
	 */
	class CustEdit extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			dismissDialog();
			if (getActivity() == null && context != null) {
				dialog = Utils.getProgressDialog(context);
			} else {
				dialog = Utils.getProgressDialog(getActivity());
			}	
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				Globals.lastErrMsg = "";
				String data = "";
				checkContext();
				String url = PharmaDealUtils.getCustomerEditUrl(context);
				
				Customer customer = (Customer) params[0];
				
				ObjectMapper mapper = new ObjectMapper();
				if (customer != null) {
					data = mapper.writeValueAsString(customer);
				}
				
				Utils.checkDeviceId(context);
					
				CustomerDetailsResponse response = (CustomerDetailsResponse) HttpRequest.postData(
						url, data, CustomerDetailsResponse.class, "deviceId", String.valueOf(Globals.deviceId));
				if (response != null) {
					if (response.isStatus()) {
						Customer c = response.getCustomer();
						if (c != null) {	
							if (c.getId() != 0) {
								Globals.custId = c.getId(); 
							}
							Globals.customer = c;
							Globals.mobileNumber = c.getMobileNumber();
							
							String customerJson = mapper.writeValueAsString(c);
							
							SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(context);
							dataSource.set("CUSTOMER", customerJson);
							dataSource.set("CUST ID", String.valueOf(Globals.custId));
							dataSource.set("MOBILE_NUMBER", Globals.mobileNumber);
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
			// Unlike CustCreation, this does not refill the form from the reply; the form keeps
			// what the user typed and is locked.
			if (showErrorDialog()) {
				Utils.showToast(context, getString(R.string.success));
				disableAll();
			}
			dismissDialog();
			super.onPostExecute(result);
		}
		
	}
}
