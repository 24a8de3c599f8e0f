/*
 * Lists a customer's past orders and shows one order's drugs, prescriptions and reminder in a
 * popup inside the fragment's own layout. History fetches the list into Globals.orderHistory, and
 * reloadData copies it into the list behind the row adapter. Tapping a row runs Details, which
 * stores the order in orderDetails for showDetails. The Edit button runs UpdateOrder with status
 * 11 and then Details with isEdit set, so the order is handed to parseData instead: it fills the
 * cart globals, updates the badge, records the edited order id and runs Save, which writes the
 * cart to text files and opens the cart. The static history task and the isEdit, isEditOrder and
 * isEditing flags carry state between these asynchronous callbacks.
 */
package com.gallebex.pharmadeal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.fileutils.FileCache;
import com.gallebex.fileutils.ImageLoader;
import com.gallebex.pharmadeal.Pharmadeal;
import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.User;
import com.gallebex.pharmadeal.common.GoNextListener;
import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.custom.ADRadioGroup;
import com.gallebex.pharmadeal.custom.ADZoomImageView;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.response.NewOrderResponse;
import com.gallebex.pharmadeal.response.OrderHistoryResponse;
import com.gallebex.pharmadeal.response.OrderResponse;
import com.gallebex.pharmadeal.response.data.NewCustOrder;
import com.gallebex.pharmadeal.response.data.NewCustPrescription;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;
import com.gallebex.pharmadeal.response.data.NewOrder;
import com.gallebex.pharmadeal.response.data.NewReminder;
import com.gallebex.pharmadeal.response.data.OrderHistory;
import com.gallebex.pharmadeal.response.data.PackageType;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Shows the customer's order history and an order-details popup, and starts cancel and edit
 * requests. Errors from every background task but Save travel through Globals.lastErrMsg. Each
 * such doInBackground empties it first and sets it on failure. The matching dialog method on the
 * main thread shows it and empties it again, so a non-empty value means the last task failed.
 */
public class OrderHistoryFragment extends Fragment implements OnRefreshListener {

    private TextView noOrders, remarks, remarksLabel, dateLabel, date;
    private TextView drugsPrescriptions; // Drugs OR Prescriptions label
    private ListView historyLv, drugsListView, prescriptionsListView;
    /**
     * Static, so it outlives any one fragment instance. onCreateView checks it so that a recreated
     * fragment does not start a second fetch while a stored one is still running. Only
     * onCreateView stores a task here.
     */
    public static AsyncTask<Object, Object, Object> history;

    private Context context;
    private User home;

    private View parentView, blurView;
    private RelativeLayout orderDetailsLayout, reminderLayout, rgLayout;
    private ADRadioGroup radioGroup;
    private RadioButton drugs, prescriptions;

    private TextView orderDetailsTv, orderStatusLabel, orderStatus;
    private ImageView closeIv;

    private MyAdapter adapter;
    private List<OrderHistory> orderHistory = new ArrayList<>();
    private AlertDialog errDlg;
    private ProgressDialog dialog = null;

    /**
     * The row last tapped for viewing. showDetails reads its process history for the status line.
     * The Edit button does not change it.
     */
    private OrderHistory selectedOrder;

    /**
     * orderId is set by the Edit button and read by UpdateOrder.onPostExecute to load that same
     * order's details once the status change succeeds.
     */
    private int position, orderId;

    /**
     * isEdit tells Details.onPostExecute to send the result to the cart rather than the popup.
     * isEditOrder tells UpdateOrder to chain a Details call. isEditing becomes true once any row
     * is bound with status 11, and only OnRefresh clears it.
     */
    private boolean isEdit = false, isEditOrder = false, isEditing = false;

    private GoNextListener goNextListener;
    /**
     * Written by Details on its background thread. It is read on the main thread by showDetails,
     * showPopUp and parseData, all of which run after that task's onPostExecute.
     */
    private NewOrder orderDetails;

    /**
     * Used when the list itself reports a click. It clears isEdit so that Details opens the popup
     * instead of filling the cart.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            OrderHistory order = (OrderHistory) adapterView.getAdapter()
                    .getItem(position);
            if (order != null) {
                int ordId = order.getOrderId();
                selectedOrder = order;
                isEdit = false;
                new Details().execute(ordId);
            }
        }
    };

    /**
     * Returning true consumes every touch on the blur view, so taps behind the open details popup
     * do not reach the history rows.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Only the close icon is wired to this listener. It hides the popup without clearing
     * orderDetails or the lists it showed.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // close details popup
                case R.id.iv_close_details_popup:
                    orderDetailsLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * showDetails replaces these with the loaded order's own lists. The radio listener reads the
     * fields when it is clicked, so it always shows the order currently loaded.
     */
    private List<NewCustOrder> custOrders = new ArrayList<>();
    private List<NewCustPrescription> custPrescriptions = new ArrayList<>();

    /**
     * Sets the fields directly instead of going through an arguments Bundle, so the values exist
     * only on the instance created here.
     */
    public static OrderHistoryFragment init(Context context, int position,
                                            GoNextListener goNextListener) {
        OrderHistoryFragment fragment = new OrderHistoryFragment();
        fragment.context = context;
        fragment.position = position;
        fragment.goNextListener = goNextListener;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a User. home is later
        // used for the badge and goToCart.
        home = (User) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.order_history_fragment,
                container, false);

        historyLv = (ListView) parentView.findViewById(R.id.lv_history);
        noOrders = (TextView) parentView.findViewById(R.id.tv_no_orders);
        orderDetailsLayout = (RelativeLayout) parentView
                .findViewById(R.id.layout_order_details);
        reminderLayout = (RelativeLayout) parentView
                .findViewById(R.id.layout_order_reminder);
        rgLayout = (RelativeLayout) parentView.findViewById(R.id.layout_order_rg);
        remarksLabel = (TextView) parentView.findViewById(R.id.tv_reminder_remarks_label);
        remarks = (TextView) parentView.findViewById(R.id.tv_reminder_remarks);
        dateLabel = (TextView) parentView.findViewById(R.id.tv_reminder_date_label);
        date = (TextView) parentView.findViewById(R.id.tv_reminder_date);
        radioGroup = (ADRadioGroup) parentView.findViewById(R.id.radiogroup_order);
        drugs = (RadioButton) parentView.findViewById(R.id.rb_drugs_ordered);
        prescriptions = (RadioButton) parentView
                .findViewById(R.id.rb_prescriptions_ordered);
        orderStatusLabel = (TextView) parentView.findViewById(R.id.tv_order_status_label);
        orderStatus = (TextView) parentView.findViewById(R.id.tv_order_status);
        drugsPrescriptions = (TextView) parentView
                .findViewById(R.id.tv_drugs_prescriptions);
        drugsListView = (ListView) parentView.findViewById(R.id.lv_ordered_drugs);

        prescriptionsListView = (ListView) parentView
                .findViewById(R.id.lv_ordered_prescriptions);
        closeIv = (ImageView) parentView.findViewById(R.id.iv_close_details_popup);
        closeIv.setOnClickListener(listener);

        // The adapter is bound to this orderHistory list instance, so later updates must change
        // that list in place rather than replace the field. A fragment the system made again
        // has no context from init, and takes the activity's.
        checkContext();
        adapter = new MyAdapter(context, R.layout.history_child, orderHistory);
        historyLv.setAdapter(adapter);
        historyLv.setOnItemClickListener(onItemClickListener);
        // Reuses a non-empty global list without a network call. Otherwise it starts a fetch,
        // unless the stored task is still running.
        if (!Utils.isValidArrayList((ArrayList<?>) Globals.orderHistory)) {
            if (history == null
                    || history.getStatus() != AsyncTask.Status.RUNNING) {
                history = new History().execute();
            }
        } else {
            reloadData(Globals.orderHistory);
        }

        // The blur view gets the touch-eating listener so it can block input behind the popup.
        blurView = parentView.findViewById(R.id.view_blur);
        blurView.setOnTouchListener(touchListener);
        orderDetailsTv = (TextView) parentView.findViewById(R.id.tv_order_details);
        return parentView;
    }

    private void dismissDialog() {
        // The progress dialog may be null if no task has created one yet, or already closed by an
        // earlier call. Both cases are skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true when no error is pending, so callers go on with the success path. On an error
     * it clears the shown history and displays the message.
     */
    private boolean showErrorDialog() {
        boolean isNotErr = true;
        if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
            // The rows are dropped before the dialog appears, so an error never leaves an earlier
            // list on screen beside the message.
            if (Utils.isValidArrayList((ArrayList<?>) orderHistory)) {
                orderHistory.clear();
                refresh();
            }
            errDlg = new AlertDialog.Builder(getActivity()).create();
            errDlg.setTitle(getString(R.string.alert_dialog_title));

            errDlg.setCancelable(false);
            errDlg.setMessage(Globals.lastErrMsg);
            Globals.lastErrMsg = "";
            errDlg.setButton(getString(R.string.ok_btn),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            errDlg.dismiss();
                        }
                    });
            // The progress dialog is closed before the alert is shown, so the alert is not left
            // underneath a spinner.
            dismissDialog();
            isNotErr = false;
            errDlg.show();

            if (!Utils.isValidArrayList((ArrayList<?>) orderHistory)) {
                noOrders.setVisibility(View.VISIBLE);
                historyLv.setVisibility(View.GONE);
            }
        }
        return isNotErr;
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
    }

    private void clearList() {
        if (orderHistory != null) {
            orderHistory.clear();
        }
        refresh();
    }

    /**
     * Copies item by item into the adapter's own list. The global list and the adapter list
     * therefore stay separate objects, and clearing one later does not empty the other.
     */
    private void reloadData(List<OrderHistory> histories) {
        clearList();
        if (Utils.isValidArrayList((ArrayList<?>) histories)) {
            for (OrderHistory history : histories) {
                orderHistory.add(history);
            }
        }

        refresh();
        // Switches between the list and the no-orders text, so an empty result shows the text
        // instead of a blank list.
        if (!Utils.isValidArrayList((ArrayList<?>) orderHistory)) {
            noOrders.setVisibility(View.VISIBLE);
            historyLv.setVisibility(View.GONE);
        } else {
            noOrders.setVisibility(View.GONE);
            historyLv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same as showErrorDialog, except that the rows are kept and pressing OK runs History
     * again, so a failed status update ends with a freshly fetched list.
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

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dismissDialog();
                            errDlg.dismiss();
                            new History().execute();
                        }
                    });
            dismissDialog();
            isNotErr = false;
            errDlg.show();

            if (!Utils.isValidArrayList((ArrayList<?>) orderHistory)) {
                noOrders.setVisibility(View.VISIBLE);
                historyLv.setVisibility(View.GONE);
            }
        }
        return isNotErr;
    }

    /**
     * A failed details load leaves the history rows as they are. It only reports the message and
     * closes the progress dialog.
     */
    private boolean showDetailsErrorDialog() {
        boolean isNotErr = true;
        if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
            errDlg = new AlertDialog.Builder(getActivity()).create();
            errDlg.setTitle(getString(R.string.alert_dialog_title));

            errDlg.setCancelable(false);
            errDlg.setMessage(Globals.lastErrMsg);
            Globals.lastErrMsg = "";
            errDlg.setButton(getString(R.string.ok_btn),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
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
     * Shown when an edited order is about to go into a cart that already has items. The first
     * button appends the order to the cart, and the second empties the cart first. Either way
     * parseData uses the orderDetails loaded last.
     */
    private void showPopUp() {
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setTitle(getString(R.string.alert_dialog_title));

        dlg.setCancelable(false);
        dlg.setMessage(getString(R.string.clear_cart_conf));

        // Setting Positive "Combine" Button
        dlg.setButton(getString(R.string.combine),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // * Code to be executed when the user selects Combine
                        parseData(orderDetails, true);
                        dialog.dismiss();
                    }
                });
        // Setting Negative "Clear Cart" Button
        dlg.setButton2(getString(R.string.clear_cart),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // * Code to be executed when the user selects Clear Cart
                        parseData(orderDetails, false);
                        dialog.dismiss();
                    }
                });

        dismissDialog();
        dlg.show();
    }

    /**
     * Fills the popup from orderDetails and shows it only if the order has drugs or prescriptions.
     * With both empty the popup stays hidden and nothing else tells the user.
     */
    private void showDetails() {
        if (Utils.isValidArrayList((ArrayList<?>) custOrders)) {
            custOrders.clear();
        }

        if (Utils.isValidArrayList((ArrayList<?>) custPrescriptions)) {
            custPrescriptions.clear();
        }

        if (orderDetails != null) {
            orderDetailsTv.setText(getString(R.string.order_details) + " : " + orderDetails.getOrderId());
            List<NewReminder> reminders = orderDetails.getReminders();
            if (Utils.isValidArrayList((ArrayList<?>) reminders)) {
                reminderLayout.setVisibility(View.VISIBLE);
                // Only the first reminder is shown, even if the order has more.
                NewReminder reminder = reminders.get(0);
                // Hidden first, so an earlier order's reminder date or remarks don't stay shown.
                date.setVisibility(View.GONE);
                dateLabel.setVisibility(View.GONE);
                remarks.setVisibility(View.GONE);
                remarksLabel.setVisibility(View.GONE);
                if (reminder.getDate() != null) {
                    String dt = Utils.getFormattedDate(reminder.getDate(), "dd/MM/yyyy");
                    if (Utils.isValidString(dt)) {
                        date.setText(dt);
                        date.setVisibility(View.VISIBLE);
                        dateLabel.setVisibility(View.VISIBLE);
                    }
                }

                if (Utils.isValidString(reminder.getRemarks())) {
                    remarks.setText(reminder.getRemarks());
                    remarks.setVisibility(View.VISIBLE);
                    remarksLabel.setVisibility(View.VISIBLE);
                }
            } else {
                reminderLayout.setVisibility(View.GONE);
            }

            custOrders = orderDetails.getcOrders();
            custPrescriptions = orderDetails.getcPrescriptions();

            // With both lists present the radio group decides which one is shown. If neither
            // button is checked, neither list is filled until the user picks one.
            if (Utils.isValidArrayList((ArrayList<?>) custOrders)
                    && Utils.isValidArrayList((ArrayList<?>) custPrescriptions)) {
                rgLayout.setVisibility(View.VISIBLE);
                drugsPrescriptions.setVisibility(View.GONE);
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_drugs_ordered) {
                    setDrugs(custOrders);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_prescriptions_ordered) {
                    setPrescriptions(custPrescriptions);
                }
            } else if (Utils.isValidArrayList((ArrayList<?>) custOrders)) {
                rgLayout.setVisibility(View.GONE);
                drugsPrescriptions.setVisibility(View.VISIBLE);
                drugsPrescriptions.setText(getString(R.string.drugs));
                // The other list view is hidden here, because a list from a previously shown order
                // could still be visible.
                prescriptionsListView.setVisibility(View.GONE);
                setDrugs(custOrders);
            } else if (Utils.isValidArrayList((ArrayList<?>) custPrescriptions)) {
                rgLayout.setVisibility(View.GONE);
                drugsPrescriptions.setVisibility(View.VISIBLE);
                drugsPrescriptions.setText(getString(R.string.prescriptions));
                drugsListView.setVisibility(View.GONE);
                setPrescriptions(custPrescriptions);
            }

            if (Utils.isValidArrayList((ArrayList<?>) custOrders)
                    || Utils.isValidArrayList((ArrayList<?>) custPrescriptions)) {
                orderDetailsLayout.setVisibility(View.VISIBLE);
            }

            // Replaced on each call. Because the listener reads the fields, a later order's lists
            // are used and not the lists from when it was set.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_drugs_ordered:
                            setDrugs(custOrders);
                            break;
                        case R.id.rb_prescriptions_ordered:
                            setPrescriptions(custPrescriptions);
                            break;
                    }
                }
            });

            // The status comes from the tapped history row, not from the details response. It is
            // hidden when that row has no process history.
            if (selectedOrder != null && selectedOrder.getOrderProcessHistory() != null) {
                String status = Utils.getOrderStatus(selectedOrder.getOrderProcessHistory().getOrderStatusId(), context);
                orderStatus.setText(status);
                orderStatus.setVisibility(View.VISIBLE);
                orderStatusLabel.setVisibility(View.VISIBLE);
            } else {
                orderStatus.setVisibility(View.GONE);
                orderStatusLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns an order back into cart contents. With isCombine false the cached cart files and
     * global lists are wiped first; otherwise the items are appended to whatever the cart holds,
     * and duplicates are not merged.
     */
    private void parseData(NewOrder order, boolean isCombine) {


        if (!isCombine) {
            FileCache fileCache = new FileCache(context, "Pharma Deal", "text");

            if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
                fileCache.deleteFile("Drugs");
                Globals.addedDrugs.clear();
            }
            if (Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
                fileCache.deleteFile("Prescription");
                Globals.addedPrescriptions.clear();
            }
        }

        // The global list is created when absent, because the Clear Cart path or an earlier
        // session may have left it null or empty.
        if (Utils.isValidArrayList((ArrayList<?>) order.getcOrders())) {
            if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs)) {
                Globals.addedDrugs = new ArrayList<>();
            }
            for (NewCustOrder custOrder : order.getcOrders()) {
                NewDrugDetail drugDetail = custOrder.getDrugDetail();
                if (drugDetail != null) {
                    // The ordered quantity is stored as the drug's package quantity. For example,
                    // qty 3 becomes packageQty "3", which is how the cart entry carries it.
                    drugDetail.setPackageQty(String.valueOf(custOrder.getQty()));
                    Globals.addedDrugs.add(drugDetail);
                }
            }
        }

        if (Utils.isValidArrayList((ArrayList<?>) order.getcPrescriptions())) {
            if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
                Globals.addedPrescriptions = new ArrayList<>();
            }
            for (NewCustPrescription prescription : order.getcPrescriptions()) {
                if (prescription != null) {
                    Globals.addedPrescriptions.add(prescription);
                }
            }
        }

        // The badge counts cart entries, not units. For example, 2 drugs with qty 5 each plus 1
        // prescription give a badge of 3.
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
            }
        }

        // Save runs only when the cart holds something. The order id is kept in Globals and in
        // shared preferences under EDIT_ORDER_ID, so it is still available after Globals is reset.
        if (Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs) ||
                Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
            new Save().execute();
            Globals.editOrderId = order.getOrderId();
            SharedPreferenceDataSource dataSource = new SharedPreferenceDataSource(context);
            dataSource.set("EDIT_ORDER_ID", String.valueOf(Globals.editOrderId));
        } else {
            // Reached when the order had no usable drugs or prescriptions and the cart is empty.
            showError();

        }

    }

    private void showError() {
        // Shows the fixed no-records text rather than Globals.lastErrMsg. It still clears that
        // message so a stale one cannot appear in a later dialog.
        errDlg = new AlertDialog.Builder(getActivity()).create();
        errDlg.setTitle(getString(R.string.alert_dialog_title));

        errDlg.setCancelable(false);
        errDlg.setMessage(getString(R.string.no_records));
        Globals.lastErrMsg = "";
        errDlg.setButton(getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        errDlg.dismiss();
                    }
                });
        dismissDialog();

        errDlg.show();
    }

    private DrugsAdapter drugsAdapter;

    /**
     * A new adapter is built on every call, so switching tabs rebinds the current list instead of
     * reusing an adapter tied to an older one.
     */
    private void setDrugs(List<NewCustOrder> custOrders) {
        drugsAdapter = new DrugsAdapter(context,
                R.layout.ordered_drugs, custOrders);
        drugsListView.setAdapter(drugsAdapter);
        drugsListView.setVisibility(View.VISIBLE);
        prescriptionsListView.setVisibility(View.GONE);
    }

    private PrescriptionsAdapter prescriptionsAdapter;

    private void setPrescriptions(List<NewCustPrescription> custPrescriptions) {
        prescriptionsAdapter = new PrescriptionsAdapter(context,
                R.layout.ordered_prescriptions, custPrescriptions);
        prescriptionsListView.setAdapter(prescriptionsAdapter);
        prescriptionsListView.setVisibility(View.VISIBLE);
        drugsListView.setVisibility(View.GONE);
    }

    /**
     * Shows one prescription image in a zoomable dialog. The loader fills the image view and
     * drives its progress bar.
     */
    private void showImage(String url) {
        final ImageLoader imageLoader = new ImageLoader(context);

        LayoutInflater factory = LayoutInflater.from(getActivity());

        final View view = factory.inflate(R.layout.zoom_image, null);
        final ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.pb_zoomImage);
        final ADZoomImageView imageView = (ADZoomImageView) view
                .findViewById(R.id.adIV_zoomImage);
        // Only spaces are percent-encoded. For example, "a b.jpg" becomes "a%20b.jpg", and other
        // characters are passed unchanged.
        url = url.replaceAll(" ", "%20");
        imageLoader.DisplayImage(url, imageView, progressBar, false);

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
     * Needed wherever context is used, because a fragment recreated by the system never went
     * through init.
     */
    private void checkContext() {
        if (context == null) {
            context = getActivity();
        }
    }

    /**
     * Resets isEditing before refetching, since rebinding the rows sets it again if any order
     * still has status 11. The new task is not stored in history.
     */
    @Override
    public void OnRefresh() {

        if (history == null || history.getStatus() != AsyncTask.Status.RUNNING) {
            Utils.logD("Order History Refresh");
            isEditing = false;
            new History().execute();
        }
    }

    /**
     * The orderId parameter hides the field with the same name, so Yes sends this parameter and
     * not the order chosen for editing.
     */
    private void cancelConfirmation(int orderId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(context.getString(R.string.confirm));
        builder.setMessage(getString(R.string.cancel_conf) + " " + String.valueOf(orderId) + " ?");

        builder.setPositiveButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isEditOrder = false;
                        // The status sent here is 10, not the 11 that Edit sends. With isEditOrder
                        // false, no Details load follows.
                        new UpdateOrder().execute(orderId, 10);
                    }
                });
        builder.setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isEditOrder = false;
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Fetches the history list into Globals.orderHistory on a background thread and shows it on
     * the main thread.
     */
    class History extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Reads the static field. From onCreateView, execute runs this before its result is
            // stored there, so the field still holds the previous task or null. From OnRefresh and
            // the update error dialog, the task is never stored.
            if (history == null
                    || history.getStatus() != AsyncTask.Status.RUNNING) {
                dismissDialog();
                // Falls back to the saved context when the fragment is no longer attached.
                if (getActivity() == null && context != null) {
                    dialog = Utils.getProgressDialog(context);
                } else {
                    dialog = Utils.getProgressDialog(getActivity());
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            InputStream is;
            String url;
            try {
                Globals.lastErrMsg = "";

                // Runs before the URL is built, because the URL uses Globals.deviceId and
                // Globals.custId.
                checkContext();
                Utils.checkDeviceId(context);
                Utils.checkCustId(context);

                // Emptied before the request, so a failed fetch leaves no old list behind for
                // onCreateView to reuse.
                if (Utils.isValidArrayList((ArrayList<?>) Globals.orderHistory)) {
                    Globals.orderHistory.clear();
                }

                url = PharmaDealUtils.getOrderHistoryUrl(Globals.deviceId,
                        Globals.custId, context);

                is = HttpRequest.getInputStreamFromUrl(url);
                if (is != null) {
                    OrderHistoryResponse response = (OrderHistoryResponse) Utils
                            .parseResponse(is, OrderHistoryResponse.class);
                    if (response != null) {
                        if (response.isStatus()) {
                            // An empty list counts as an error, so the user sees a message and the
                            // no-orders text.
                            if (Utils.isValidArrayList((ArrayList<?>) response.getOrderHistories())) {
                                Globals.orderHistory = response.getOrderHistories();
                            } else {
                                Globals.lastErrMsg = "No Records found";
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
                // A message set before the throw is kept, and the exception text is used only when
                // none was set.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // On success the global list is copied into the adapter list. On error showErrorDialog
            // has already cleared it.
            if (showErrorDialog()) {
                reloadData(Globals.orderHistory);
            }
            dismissDialog();
            super.onPostExecute(result);
        }
    }

    /**
     * Loads one order's full details into orderDetails. The next step depends on isEdit.
     */
    class Details extends AsyncTask<Integer, Object, Object> {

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
        protected Object doInBackground(Integer... params) {
            InputStream is;
            String url;
            try {
                Globals.lastErrMsg = "";
                int id = params[0];
                checkContext();

                url = PharmaDealUtils.getOrderDetailsUrlNew(id, context);

                is = HttpRequest.getInputStreamFromUrl(url);
                if (is != null) {
                    NewOrderResponse response = (NewOrderResponse) Utils
                            .parseResponse(is, NewOrderResponse.class);
                    if (response != null) {
                        if (response.isStatus()) {
                            if (response.getOrder() != null) {
                                orderDetails = response.getOrder();
                            } else {
                                Globals.lastErrMsg = "No data found";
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
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (showDetailsErrorDialog()) {
                // On the edit path, an empty cart takes the order directly. Here isCombine true
                // just means nothing is cleared first. A cart with items makes the user choose in
                // showPopUp.
                if (!isEdit) {
                    showDetails();
                } else {
                    if (!Utils.isValidArrayList((ArrayList<?>) Globals.addedDrugs) && !
                            Utils.isValidArrayList((ArrayList<?>) Globals.addedPrescriptions)) {
                        parseData(orderDetails, true);
                    } else {
                        showPopUp();
                    }
                }

            }
            dismissDialog();
            super.onPostExecute(result);
        }
    }

    /**
     * Binds history rows. Each row is both a tap target that opens details and the holder of the
     * Edit button.
     */
    public class MyAdapter extends ArrayAdapter<OrderHistory> {

        private LayoutInflater inflater;
        private int layoutId;

        public MyAdapter(Context context, int layoutId,
                         List<OrderHistory> objects) {
            // Resource 0 is passed because getView inflates layoutId itself.
            super(context, 0, objects);
            this.layoutId = layoutId;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new row is inflated on every call. Row state such as
            // listeners, tags and button colors therefore never carries over from another
            // position.
            convertView = inflater.inflate(layoutId, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_child);
            holder.tv_order_id = (TextView) convertView
                    .findViewById(R.id.tv_order_id);
            holder.tv_total_amount = (TextView) convertView
                    .findViewById(R.id.tv_order_total_amount);
            holder.tv_total_discount = (TextView) convertView
                    .findViewById(R.id.tv_order_total_discount);
            holder.tv_date = (TextView) convertView
                    .findViewById(R.id.tv_order_date);
            holder.btn_edit = (Button) convertView
                    .findViewById(R.id.btn_edit);
            holder.btn_cancel = (Button) convertView
                    .findViewById(R.id.btn_cancel);
            holder.total_amount_label = (TextView) convertView
                    .findViewById(R.id.tv_order_total_amount_label);
            holder.total_discount_label = (TextView) convertView
                    .findViewById(R.id.tv_order_total_discount_label);

            convertView.setTag(holder);
            OrderHistory orderHistory = getItem(position);

            // The position is stored in the tags, so the shared click handlers can look the item
            // up again when clicked.
            holder.btn_edit.setTag(position);
            holder.layout.setTag(position);

            holder.btn_cancel.setVisibility(View.GONE);

            if (orderHistory != null) {
                holder.tv_order_id.setText(String.valueOf(orderHistory
                        .getOrderId()));

                // A zero amount prints as "0.00" instead of going through the price formatter.
                if (orderHistory.getTotalAmount() != 0) {
                    holder.tv_total_amount.setText(Utils.getFormattedPrice(orderHistory.getTotalAmount()));
                } else {
                    holder.tv_total_amount.setText("0.00");
                }

                if (orderHistory.getTotalDiscount() != 0) {
                    holder.tv_total_discount.setText(Utils.getFormattedPrice(orderHistory.getTotalDiscount()));
                } else {
                    holder.tv_total_discount.setText("0.00");
                }

                if (orderHistory.getOrderProcessHistory() != null) {
                    Date date = orderHistory.getOrderProcessHistory().getTimestamp();
                    if (date != null) {
                        holder.tv_date.setText(Utils.getFormattedDate(date, "dd/MM/yyyy h:mm a"));
                    }
                } else {
                    holder.tv_date.setText("");
                }


                // Status ids 1 and 2 allow editing. Status 11 shows a grey, disabled Editing
                // button. Any other status hides the button.
                if (orderHistory.getOrderStatusId() != 0 && orderHistory.getOrderStatusId() < 3) {
                    holder.btn_edit.setVisibility(View.VISIBLE);
                    holder.btn_edit.setEnabled(true);
                    holder.btn_edit.setText("Edit");
                    // The color filter is cleared so the button is not left grey.
                    holder.btn_edit.getBackground().setColorFilter(null);

                } else if (orderHistory.getOrderStatusId() == 11) {
                    holder.btn_edit.setVisibility(View.VISIBLE);
                    holder.btn_edit.setText("Editing");
                    holder.btn_edit.getBackground().setColorFilter(Color.parseColor("#bebebe"), PorterDuff.Mode.MULTIPLY);
                    holder.btn_edit.setEnabled(false);
                    // Binding any row in status 11 blocks Edit for every row until OnRefresh
                    // clears the flag.
                    isEditing = true;
                } else {
                    holder.btn_edit.setVisibility(View.GONE);
                }

                holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isEditing) {
                            int pos = (int) v.getTag();
                            OrderHistory orderHistory = getItem(pos);

                            int id = orderHistory.getOrderId();

                            isEdit = true;
                            isEditOrder = true;

                            // orderId is assigned after execute, but onPostExecute is posted to
                            // the main thread, which this click handler holds. The field is
                            // therefore set before UpdateOrder reads it.
                            new UpdateOrder().execute(id, 11);
                            orderId = id;
                        } else {
                            Utils.showToast(context, "Multiple orders cant be edited at a time");
                        }
                    }
                });

                // Does the same as the list's item listener. It is needed because the row's own
                // click listener takes the tap before the list sees it.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        OrderHistory orderHistory = getItem(pos);

                        int id = orderHistory.getOrderId();
                        selectedOrder = orderHistory;
                        isEdit = false;
                        new Details().execute(id);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Binds one ordered drug per row and reuses recycled rows through DrugsViewHolder.
     */
    public class DrugsAdapter extends ArrayAdapter<NewCustOrder> {

        private LayoutInflater inflater;
        private int layoutId;

        public DrugsAdapter(Context context, int layoutId,
                            List<NewCustOrder> objects) {
            super(context, 0, objects);
            this.layoutId = layoutId;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DrugsViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new DrugsViewHolder();
                holder.drug_name = (TextView) convertView
                        .findViewById(R.id.tv_ordered_drug_name);
                holder.drug_qty = (TextView) convertView
                        .findViewById(R.id.tv_ordered_drug_qty_value);
                holder.drug_total = (TextView) convertView
                        .findViewById(R.id.tv_ordered_drug_total_amount);
                convertView.setTag(holder);
            } else {
                holder = (DrugsViewHolder) convertView.getTag();
            }

            NewCustOrder custOrder = getItem(position);
            if (custOrder != null) {
                if (custOrder.getDrugDetail() != null) {
                    holder.drug_name.setText(custOrder.getDrugDetail().getDrugName());
                }
                holder.drug_qty.setText(String.valueOf(custOrder.getQty()));
                NewDrugDetail detail = custOrder.getDrugDetail();
                if (detail != null) {
                    PackageType packageType = detail.getPackageTypeBean();
                    if (packageType != null) {
                        int units = packageType.getUnits();
                        int qty = custOrder.getQty();
                        // Integer division counts whole packs only. For example, qty 25 with 10
                        // units per pack gives 2 packs, and at an amount of 3.50 the total is
                        // 7.00; the remaining 5 units are not priced.
                        int packs = qty / units;
                        float amount = custOrder.getAmount();
                        holder.drug_total.setText(Utils.getFormattedPrice(packs * amount));
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Binds one prescription per row, with its notes and a grid of its images.
     */
    public class PrescriptionsAdapter extends ArrayAdapter<NewCustPrescription> {

        private LayoutInflater inflater;
        private int layoutId;

        public PrescriptionsAdapter(Context context, int layoutId,
                                    List<NewCustPrescription> objects) {
            super(context, 0, objects);
            this.layoutId = layoutId;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrescViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new PrescViewHolder();
                holder.notes_tv = (TextView) convertView
                        .findViewById(R.id.tv_ordered_notes);
                holder.pres_grid = (GridView) convertView
                        .findViewById(R.id.gv_ordered_pres_images);
                convertView.setTag(holder);
            } else {
                holder = (PrescViewHolder) convertView.getTag();
            }
            // The grid remembers its row, because the item listener gets the image index, not the
            // prescription index.
            holder.pres_grid.setTag(position);
            NewCustPrescription prescription = getItem(position);
            if (prescription != null) {
                // The images are copied into a new ArrayList, since ImageAdapter's constructor
                // takes that concrete type.
                if (Utils.isValidArrayList((ArrayList<?>) prescription.getImages())) {
                    ArrayList<String> images = new ArrayList<>();

                    for (String image : prescription.getImages()) {
                        images.add(image);
                    }
                    ImageAdapter adapter = new ImageAdapter(context, R.layout.ordered_pres_child, images);
                    holder.pres_grid.setAdapter(adapter);
                } else {
                    // The adapter is cleared on a recycled row, so images from a previous
                    // prescription do not stay in the grid.
                    holder.pres_grid.setAdapter(null);
                }

                // Notes are blanked when absent, again because the row may be recycled.
                if (Utils.isValidString(prescription.getNotes())) {
                    holder.notes_tv.setText(prescription.getNotes());
                } else {
                    holder.notes_tv.setText("");
                }
            }
            holder.pres_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // pos picks the prescription and position picks the image within it. For
                    // example, tapping the second image of row 0 loads getImages().get(1) of item
                    // 0.
                    int pos = (int) parent.getTag();

                    NewCustPrescription prescription = getItem(pos);

                    List<String> urls = prescription.getImages();
                    String url = urls.get(position);

                    // Image paths are relative, so the base URL is checked before it is prefixed.
                    Utils.checkBaseUrl(context);
                    showImage(Globals.baseUrl + url);
                }
            });

            return convertView;
        }
    }

    /**
     * Loads prescription thumbnails into the grid cells from Globals.baseUrl plus each image path.
     */
    private class ImageAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;
        private int layoutId;
        public ImageLoader imageLoader;

        private int mGalleryItemBackground;

        public ImageAdapter(Context context, int layoutId, ArrayList<String> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.layoutId = layoutId;

            // Reads the Gallery styleable's galleryItemBackground as the cell background, or 0 when
            // it is absent. The TypedArray is recycled once read, as the platform requires.
            TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
            imageLoader = new ImageLoader(context);
            a.recycle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new ImageViewHolder();

                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.iv_pres);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.pb_addImg);

                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            String url = getItem(position);
            // The background is set on every bind, so a recycled cell keeps the gallery
            // background.
            holder.imageView.setBackgroundResource(mGalleryItemBackground);
            // Only spaces are encoded, as in showImage.
            url = url.replaceAll(" ", "%20");
            Utils.checkBaseUrl(context);
            Utils.logD("Download Image Url : " + Globals.baseUrl + url);
            imageLoader.DisplayImage(Globals.baseUrl + url, holder.imageView, holder.progressBar, true);


            return convertView;
        }
    }

    /**
     * Holds one history row's views. MyAdapter fills a new one for each inflated row.
     */
    public class ViewHolder {
        public RelativeLayout layout;
        public TextView tv_order_id, tv_total_amount,
                tv_total_discount, tv_date, total_amount_label, total_discount_label;
        public Button btn_edit, btn_cancel;
    }

    public class DrugsViewHolder {
        public TextView drug_name, drug_qty, drug_total;
    }

    public class ImageViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
    }

    public class PrescViewHolder {
        public GridView pres_grid;
        public TextView notes_tv;
    }

    /**
     * Sends a status change for one order. params[0] is the order id and params[1] is the new
     * status id. The result is true only when the server reports success.
     */
    class UpdateOrder extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Skips creating a progress dialog while the stored history task is running, since
            // that task's own dialog is still showing.
            if (history == null
                    || history.getStatus() != AsyncTask.Status.RUNNING) {
                dismissDialog();
                if (getActivity() == null && context != null) {
                    dialog = Utils.getProgressDialog(context);
                } else {
                    dialog = Utils.getProgressDialog(getActivity());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            InputStream is;
            String url;
            try {
                Globals.lastErrMsg = "";

                checkContext();
                Utils.checkDeviceId(context);
                Utils.checkCustId(context);

                // Clears the global list, so that list no longer holds pre-update rows for
                // onCreateView to reuse.
                if (Utils.isValidArrayList((ArrayList<?>) Globals.orderHistory)) {
                    Globals.orderHistory.clear();
                }

                Integer orderId = params[0];
                Integer orderStatusId = params[1];

                url = PharmaDealUtils.getUpdateOrderUrl(orderId, Globals.custId, Globals.deviceId,
                        orderStatusId, context);

                is = HttpRequest.getInputStreamFromUrl(url);
                if (is != null) {
                    OrderResponse response = (OrderResponse) Utils
                            .parseResponse(is, OrderResponse.class);
                    if (response != null) {
                        // Success returns early, so lastErrMsg stays empty and
                        // showUpdateErrorDialog reports no error.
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

            // Details is chained only after a successful Edit. After a cancel or a failure it is
            // not. isEdit was already set by the Edit click, so the loaded order goes to the cart
            // path.
            if (showUpdateErrorDialog()) {
                dismissDialog();

                if (isEditOrder && result) {
                    new Details().execute(orderId);
                    // Cleared so that a later UpdateOrder does not chain another Details.
                    isEditOrder = false;
                }
            }
            dismissDialog();
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the cart globals to text files so they can be read back later, then opens the cart.
     * Unlike the other tasks it does not use Globals.lastErrMsg.
     */
    public class Save extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            Utils.logD("Start Saving the data");
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                String folderName = "Pharma Deal";
                FileCache fileCache = new FileCache(context, folderName, "text");

                // Reads the global lists that parseData has just filled on the main thread.
                List<NewDrugDetail> cartDrugs = Globals.addedDrugs;
                List<NewCustPrescription> cartPrescriptions = Globals.addedPrescriptions;
                try {
                    String data;

                    // An empty list writes no file. On the Clear Cart path, the file deleted
                    // earlier therefore stays absent.
                    if (Utils.isValidArrayList((ArrayList<?>) cartDrugs)) {
                        data = objectMapper.writeValueAsString(cartDrugs);
                        fileCache.saveTextFile(data, "Drugs");
                    }

                    if (Utils.isValidArrayList((ArrayList<?>) cartPrescriptions)) {
                        data = objectMapper
                                .writeValueAsString(cartPrescriptions);
                        fileCache.saveTextFile(data, "Prescription");
                    }

                } catch (JsonGenerationException e) {
                    Utils.logD(e.toString());
                } catch (JsonMappingException e) {
                    Utils.logD(e.toString());
                } catch (IOException e) {
                    Utils.logD(e.toString());
                }
            } catch (Exception e) {
                // Ignore Exception
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Utils.logD("Saved the data");
            // Opens the cart only while the fragment still holds its host activity.
            if (home != null) {
                home.goToCart();
            }
            super.onPostExecute(result);
        }
    }

}
