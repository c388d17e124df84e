/*
 * Shows the prescription of one patient from the shared static list PatientsListFragment.patients,
 * chosen by currentPosition, and lets the user approve or reject it with two checkboxes. User
 * changes to the boxes go through approveRejectCheckChangeListener into updateDetails. That method
 * sets the prescription status (0 pending, 1 approved, 2 rejected), keeps totalApproveCount and
 * the header badge in step through the host's PrescriptionRightFragmentEventListener, and moves on
 * through updateCurrentPositionWithCurrentChoice. A rejection needs a comment and is sent at once
 * through RejectPrescriptionService. Approvals collect until the approval dialog sends the whole
 * list, the typed credentials and any on-behalf-of physicians through ApprovePrescriptionService;
 * both services run on ApplicationEx.operationsQueue and report back through listeners. The host
 * activity must implement the listener interface, and onActivityCreated must run init before any
 * view is filled.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.adapter.ClinicsWithPhysicianAdapter;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.ClinicPhysician;
import com.belvato.homecareservices.esignature.entities.LineItem;
import com.belvato.homecareservices.esignature.entities.Patient;
import com.belvato.homecareservices.esignature.entities.Physician;
import com.belvato.homecareservices.esignature.entities.Prescription;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.services.ApprovePrescriptionService;
import com.belvato.homecareservices.esignature.services.RejectPrescriptionService;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PatientsDetailFragment extends Fragment {

	private TextView patientNameTextView;
	private TextView effectiveDateTextView;
	private TextView expirationDateTextView;
	private TextView maxQuantityTextView;
	private TextView litersDayTextView;
	private ListView productListListView;
	private CheckBox approveCheckBox;
	private CheckBox rejectCheckBox;
	private Button rejectButton;
	private Button cancelRejectButton;
	private EditText rejectCommentEditText;
	/**
	 * Shared slot for the current dialog: the drug information, approval, eSign confirmation and
	 * thank-you dialogs all assign it, and their button handlers dismiss whatever it holds at that
	 * moment, so opening another of them changes what those handlers close.
	 */
	private UIHelper.BaxterDialog commonDialog;

	/**
	 * Index into PatientsListFragment.patients of the prescription on screen; it can drop to -1
	 * when the only remaining item is removed (see removePatientsFromList).
	 */
	private int currentPosition = 0;

	private TextView approvalCountTextView;
	private EditText approveUsernameEditText;

	private EditText approvePasswordEditText;
	/**
	 * Static and reassigned each time displayApprovalDialog builds a dialog, so it points at the
	 * on-behalf name view of the most recently built approval dialog.
	 */
	public static TextView approveBehalfNameTextView;

	private TextView approveBehalfSelectionTextView;
	private CheckBox approveTermsCheckBox;
	private Button approveSubmitButton;
	private Button approveCancelButton;
	private PrescriptionRightFragmentEventListener prescriptionListener;
	/**
	 * Counts only the approvals made through this fragment, raised and lowered in updateDetails
	 * and the reject flow; it starts at 0 whatever statuses the list already holds, and drives the
	 * badge and the approval dialog's wording.
	 */
	private int totalApproveCount = 0;
	/**
	 * Progress dialog shown while a service runs; each service callback dismisses it, and the next
	 * submit replaces the reference.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Choice codes passed to updateDetails, updateCurrentPositionWithCurrentChoice and the host's
	 * onChoiceClick; they are separate from the prescription status values 0, 1 and 2.
	 */
	public static final int APPROVE = 0;
	public static final int REJECT = 1;
	private HeaderHelperSupport headerHelper;
	private TextView approveBehalfErrorTextView;
	private TextView approvetTermsErrorTextView;
	private ImageView drugInfoImageView;
	private ListView drugInfoListView;
	private ArrayList<String> drugOptions;
	/**
	 * Must exist before updatePatientsDetails first runs, because that method always ends by
	 * notifying this adapter.
	 */
	private PrescriptionItemDetailsListAdapter productAdapter;
	/**
	 * Set as a side effect of every getPatientsDetail call, including out-of-range calls that set
	 * it to null; PrescriptionItemDetailsListAdapter draws its rows from this field.
	 */
	private Patient currentPatient;

	public static RelativeLayout rel;
	private Button btn_done, btn_cancel;

	private String userName;
	private ListView onBehalfOfUserList;

	ScrollView submit_prescriptiom;

	/**
	 * Physicians of the signed-in user, read again each time the on-behalf selection dialog opens;
	 * each physician lists the clinic ids it belongs to.
	 */
	private ArrayList<Physician> usersOnBehalfOfSpinner;
	private ArrayList<Clinic> clinicsName;
	ClinicPhysician clinicphysician;
	/**
	 * Built when the on-behalf selection dialog opens and kept afterwards; the approval submit
	 * reads its selected clinic physicians, or sends null if it was never built.
	 */
	private ClinicsWithPhysicianAdapter mAdapter;
	public static UIHelper.BaxterDialog commonDialogForPhycician;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is expected to implement PrescriptionRightFragmentEventListener;
			// every badge, panel and choice update goes through this field, and a failed cast only
			// prints the stack trace and leaves the field unset.
			prescriptionListener = (PrescriptionRightFragmentEventListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here so that onCreateView, which runs after onCreate, can attach the header to
		// the inflated layout.
		headerHelper = HeaderHelperSupport.createInstance(getActivity());
	}

	/**
	 * Converts a date given in milliseconds to MM/dd/yyyy format
	 */
	private String convertDateToString(String date) {

		// The string must hold epoch milliseconds; anything Long.parseLong rejects throws
		// NumberFormatException to the caller. Formatting uses the device's default time zone, so
		// 86400000 gives 01/02/1970 in UTC but 01/01/1970 in a zone behind UTC.
		Long l = Long.parseLong(date);

		java.util.Date dt = new Date(l);

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		return sdf.format(dt.getTime());

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.prescription_detail,
				container, false);

		headerHelper.setView(rootView);
		headerHelper.addHeaderBarElement(
				HeaderHelperSupport.HeaderElement.PAGE_HEADER,
				HeaderHelperSupport.HeaderElementLocation.CENTER);
		headerHelper.setLableStyleForTablet();
		headerHelper.setLableDetails(R.string.directaccess_esignature);
		// In portrait the header gets a button that reopens the left panel, and the panel is shown.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			addHeaderLeftButon();
			prescriptionListener.displayLeftPanel();
		}

		// Dummy Listener, used to track the click and hide the left panel in
		// landscape
		View rightListner = rootView
				.findViewById(R.id.prescription_dummy_listener);
		rightListner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Only ACTION_DOWN hides the panel; returning false leaves the touch
					// unconsumed, so other views can still handle it.
					prescriptionListener.hideLeftPanel();
				}
				return false;
			}
		});

		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before the adapter is set and before updatePatientsDetails
		// writes into them.
		init(getView());

		// Created before the first fill because updatePatientsDetails ends with
		// notifyDataSetChanged on it.
		productAdapter = new PrescriptionItemDetailsListAdapter();
		// load the default selection
		updatePatientsDetails(getPatientsDetail(0), false);
		productListListView.setClickable(false);
		productListListView.setAdapter(productAdapter);
	}

	private ArrayList<Patient> getPatientList() {
		return PatientsListFragment.patients;
	}

	/**
	 * Returns the patient at the position, or null when the position is negative or past the end,
	 * and stores the result in currentPatient either way. Because of that side effect, loops that
	 * call it also change which patient the product list draws on its next refresh.
	 */
	private Patient getPatientsDetail(int position) {
		if ((PatientsListFragment.patients.size() > position) && (position >= 0)) {
			currentPatient = PatientsListFragment.patients.get(position);

			if (currentPatient == null) {
				currentPatient = null;
			} else {
				currentPatient = PatientsListFragment.patients.get(position);
			}
		} else {
			currentPatient = null;
		}
		return currentPatient;

	}

	/**
	 * Remove patients from the patients list at given position.
	 */
	private void removePatientsFromList(int position) {

		// A position past the end removes nothing. When the removed patient carries the showTitle
		// flag, the flag moves to the patient that shifts into its place.
		if (PatientsListFragment.patients.size() > position) {

			boolean passShowTitleToNextPosition = false;
			Patient toBeRemovedCurrentPatient = PatientsListFragment.patients
					.get(position);

			// Flag for the patients who are acting as a header in the list for
			// their group
			if (toBeRemovedCurrentPatient.isShowTitle()) {
				passShowTitleToNextPosition = true;
			}

			PatientsListFragment.patients.remove(position);

			// Selected item may be the one who act as a group header that's why
			// assign the header to the next item
			if (passShowTitleToNextPosition) {
				// When the removed patient was the last one there is no next patient, so get
				// throws IndexOutOfBoundsException and the catch only logs it.
				try {
					toBeRemovedCurrentPatient = PatientsListFragment.patients
							.get(position);
					toBeRemovedCurrentPatient.setShowTitle(true);
				} catch (Exception e) {
					Log.d(PatientsDetailFragment.class.getSimpleName(),
							"removePatientsFromList :: In case all the items are removed.");
				}
			}

		}
		// When the removed item was last, the position now equals the size and currentPosition
		// steps back one. For example, with three items, currentPosition 2 and position 2, the
		// size becomes 2 and currentPosition goes to 1; removing the only item at currentPosition
		// 0 leaves it at -1.
		if (PatientsListFragment.patients.size() == position) {
			currentPosition--;
		}
	}

	/**
	 * Removing the All approved Prescriptions from List
	 * */
	private void removeAllApprovePatients() {

		// count is read once but the list shrinks during the loop; once index reaches the new
		// size, getPatientsDetail returns null and the loop breaks.
		int count = getPatientList().size();
		for (int index = 0; index > -1 && index < count; index++) {
			Patient toBeRemovedCurrentPatient = getPatientsDetail(index);

			if (toBeRemovedCurrentPatient == null) {
				break;
			}
			Prescription currentPrescription = toBeRemovedCurrentPatient
					.getPrescription();
			if ((currentPrescription != null)
					&& (currentPrescription.getApproved() == 1)) {
				removePatientsFromList(index);
				// Later patients shift down one after a removal, so the index is stepped back to
				// check the patient now at the same place. For [approved A, approved B, pending
				// C]: index 0 removes A, B moves to 0 and is removed on the next pass, C at 0 is
				// kept, and index 1 finds no patient and ends the loop.
				index--;
			}
		}
		// removePatientsFromList may have moved currentPosition, so it is reset and the first
		// remaining patient is shown. The host is told with REJECT, the same code sent when a
		// rejected item leaves the list.
		currentPosition = 0;
		updateDetails(currentPosition);
		prescriptionListener.onChoiceClick(REJECT, currentPosition);
	}

	/**
	 * Initialize all the views and set the listeners for them.
	 * 
	 * @param detailView
	 */
	private void init(View detailView) {

		Typeface boldFont = UIHelper.customTypeFace(getActivity());

		patientNameTextView = (TextView) detailView
				.findViewById(R.id.patients_name);
		patientNameTextView.setTypeface(boldFont);

		effectiveDateTextView = (TextView) detailView
				.findViewById(R.id.effective_date);
		effectiveDateTextView.setTypeface(boldFont);

		expirationDateTextView = (TextView) detailView
				.findViewById(R.id.expiration_date);
		expirationDateTextView.setTypeface(boldFont);

		maxQuantityTextView = (TextView) detailView
				.findViewById(R.id.max_quantity);
		maxQuantityTextView.setTypeface(boldFont);

		litersDayTextView = (TextView) detailView.findViewById(R.id.liters_day);
		litersDayTextView.setTypeface(boldFont);

		productListListView = (ListView) detailView
				.findViewById(R.id.product_list);

		approveCheckBox = (CheckBox) detailView.findViewById(R.id.chk_approve);

		rejectCheckBox = (CheckBox) detailView.findViewById(R.id.chk_reject);
		drugInfoImageView = (ImageView) detailView
				.findViewById(R.id.iv_drug_info_tablet);

		// Each tap inflates a new drug information screen and dialog and stores it in
		// commonDialog, replacing whatever dialog that field held.
		drugInfoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				commonDialog = null;
				View drugInfoScreen = LayoutInflater.from(getActivity())
						.inflate(R.layout.dashboard_drug_screen, null);
				TextView lableHeader = (TextView) drugInfoScreen
						.findViewById(R.id.header_lable);
				lableHeader.setText(getActivity().getString(
						R.string.drug_information));

				commonDialog = UIHelper.createDialog(getActivity(),
						drugInfoScreen);
				commonDialog.setView(drugInfoScreen);
				// Call Drug Info Method
				showDrugInformationDialog(commonDialog, drugInfoScreen);

			}
		});

		ImageView bottompage = (ImageView) detailView
				.findViewById(R.id.bottom_page);
		bottompage.setVisibility(View.VISIBLE);

	}

	/**
	 * Load the Drug Information list options
	 * */
	private void populateDrugInfoList() {
		// A new list is built on every call; each option's index is what the item click sends as
		// DRUG_URL_ID, so reordering these lines changes which position each option sends.
		drugOptions = new ArrayList<String>();
		drugOptions.add(getString(R.string.drugInfo_Option1));
		drugOptions.add(getString(R.string.drugInfo_Option2));
		drugOptions.add(getString(R.string.drugInfo_Option3));
		drugOptions.add(getString(R.string.drugInfo_Option4));
		drugOptions.add(getString(R.string.drugInfo_Option5));
		drugOptions.add(getString(R.string.drugInfo_Option6));
	}

	/**
	 * Fills the given dialog with the drug information list
	 */
	private void showDrugInformationDialog(final UIHelper.BaxterDialog commonDialog, View mView) {

		// Options are reloaded before the adapter is set because DrugInfoListAdapter reads the
		// drugOptions field directly.
		drugInfoListView = (ListView) mView.findViewById(R.id.drug_view);
		populateDrugInfoList();

		DrugInfoListAdapter adapter = new DrugInfoListAdapter();
		drugInfoListView.setAdapter(adapter);
		drugInfoListView.setOnItemClickListener(drugInformationItemClickListener);

		// Only the key-up event of the back key dismisses the dialog.
		commonDialog.setCancelable(true);
		commonDialog
				.setOnDialogKeyListener(new UIHelper.BaxterDialog.OnDialogKeyListener() {

					@Override
					public void onDialogKey(DialogInterface dialog, int key,
							KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if (key == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
							}
						}

					}
				});

	}

	/**
	 * updated the right panel data with the given patient's prescription.
	 * 
	 * @param currentPatient
	 */
	public void updatePatientsDetails(Patient currentPatient,
			boolean shouldPopVerificationDialog) {
		// The currentPatient parameter hides the field of the same name. The product list still
		// draws from the field, which getPatientsDetail has set whenever callers pass its result.
		if (currentPatient != null) {
			patientNameTextView.setText(currentPatient.getLastName() + ", "
					+ currentPatient.getFirstName());

			// Dates arrive as epoch-millisecond strings and are shown as MM/dd/yyyy.
			effectiveDateTextView.setText(convertDateToString(currentPatient
					.getPrescription().getEffectiveDate()));
			expirationDateTextView.setText(convertDateToString(currentPatient
					.getPrescription().getExipirationDate()));
			maxQuantityTextView.setText(""
					+ currentPatient.getPrescription().getMaxQuantity());
			TextHelper.drawUnderlineText(maxQuantityTextView, ""
					+ currentPatient.getPrescription().getMaxQuantity(),
					true);
			litersDayTextView.setText(""
					+ currentPatient.getPrescription().getLitersPerDay());
			TextHelper.drawUnderlineText(litersDayTextView, ""
					+ currentPatient.getPrescription().getLitersPerDay(),
					true);
			// disable approve and reject check listener
			registerForApproveRejectEvents(false);
			// Check if the item is not approved
			if (currentPatient.getPrescription().getApproved() == 0) {

				// The boxes are set with the listener off, so showing a patient is never taken as
				// a choice. With the listener on, checking the approve box for an already approved
				// patient would run updateDetails and advance to the next patient.
				approveCheckBox.setChecked(false);
				rejectCheckBox.setChecked(false);

				// Check if the item is
				// approved.
			} else if (currentPatient.getPrescription().getApproved() == 1) {
				approveCheckBox.setChecked(true);
				rejectCheckBox.setChecked(false);

				// Check if item is Rejected
			} else if (currentPatient.getPrescription().getApproved() == 2) {
				approveCheckBox.setChecked(false);
				rejectCheckBox.setChecked(true);
			}
			// enable approve and reject check listener
			registerForApproveRejectEvents(true);
			// Used when advancing after an approval. An already approved patient is passed over by
			// advancing again, which calls this method with true for the next patient, so a run of
			// approved patients is skipped until a pending one or the last position is reached.
			if (shouldPopVerificationDialog) {
				if (currentPatient.getPrescription().getApproved() == 1) {
					updateCurrentPositionWithCurrentChoice(APPROVE);
				}
			}
			// An earlier empty-list fill may have disabled the boxes, so they are enabled again
			// here.
			registerForApproveRejectEvents(false);
			approveCheckBox.setEnabled(true);
			rejectCheckBox.setEnabled(true);
			registerForApproveRejectEvents(true);
		} else {
			// No patient (empty list or out-of-range position): placeholder text and disabled
			// boxes, both set with the listener off so that clearing the boxes is not taken as a
			// choice.
			String NoRecordFoundText = "No Records Found";
			patientNameTextView.setText(NoRecordFoundText);
			effectiveDateTextView.setText(NoRecordFoundText);
			expirationDateTextView.setText(NoRecordFoundText);
			maxQuantityTextView.setText(NoRecordFoundText);
			litersDayTextView.setText(NoRecordFoundText);
			registerForApproveRejectEvents(false);
			approveCheckBox.setChecked(false);
			rejectCheckBox.setChecked(false);
			approveCheckBox.setEnabled(false);
			rejectCheckBox.setEnabled(false);
			registerForApproveRejectEvents(true);
		}
		// Refreshes the product rows from the currentPatient field; when that field is null the
		// adapter reports no rows.
		productAdapter.notifyDataSetChanged();
	}

	/**
	 * update the left panel when there is any change in the approve/reject
	 * choice
	 * 
	 * @param checkType
	 *            value can be {APPROVE, REJECT}
	 */
	private void updateDetails(int checkType, int curPosition,
			boolean isCheckboxChecked) {
		// Reached only from the checkbox listener, and every programmatic box change is made with
		// that listener off. Approving a pending prescription sets status 1 and raises the badge,
		// while approving a rejected one only shows a toast; both then advance. Clearing the
		// approve box sets status 0 and lowers the count. Checking reject opens the rejection
		// dialog, and clearing the reject box does nothing here.
		if (getPatientList().size() > 0) {
			if (checkType == APPROVE) {

				if (isCheckboxChecked) {
					Patient toBeUpdatePatient = getPatientsDetail(curPosition);
					if (toBeUpdatePatient == null) {
						return;
					}
					getView().setAnimation(
							UIHelper.fadeInAnimation(getActivity()));
					Prescription currentPrescription = toBeUpdatePatient
							.getPrescription();

					if (currentPrescription != null) {
						if (currentPrescription.getApproved() == 0) {

							// Pre-increment, so the first approval shows the badge with 1.
							prescriptionListener.badgeCount(true,
									++totalApproveCount);
							currentPrescription.setApproved(1);

						} else if (currentPrescription.getApproved() == 2) {
							// If it's already rejected then prvent it from
							// approving
							Toast.makeText(
									getActivity(),
									R.string.this_presscription_already_been_rejected,
									Toast.LENGTH_SHORT).show();

						}
						// Also runs for a rejected prescription, so the user still moves on after
						// the toast.
						updateCurrentPositionWithCurrentChoice(APPROVE);
					}

				} else {
					Patient toBeUpdatePatient = getPatientsDetail(curPosition);
					if (toBeUpdatePatient == null) {
						return;
					}

					Prescription currentPrescription = toBeUpdatePatient
							.getPrescription();
					if (currentPrescription != null) {
						if (currentPrescription.getApproved() == 1) {
							// Example: with two approved, clearing one shows the badge with 1;
							// clearing the last takes the count from 1 to 0, and the badge is then
							// hidden.
							prescriptionListener.badgeCount(true,
									--totalApproveCount);
							currentPrescription
									.setApproved(0);
							// Hide the badge count once nothing is approved
							if (totalApproveCount <= 0) {
								prescriptionListener.badgeCount(false, 0);
							}
						}

						// The host is told even when the status was not 1 and nothing changed.
						prescriptionListener.onChoiceClick(checkType,
								currentPosition);
					}
				}

			} else if (checkType == REJECT) {

				if (isCheckboxChecked) {
					Patient toBeUpdatePatient = getPatientsDetail(curPosition);
					Prescription currentPrescription = null;
					if (toBeUpdatePatient != null) {
						currentPrescription = toBeUpdatePatient
								.getPrescription();
					}

					// A prescription that is already rejected (status 2) opens nothing.
					if (currentPrescription != null) {
						// The status and the count stay as they are until the rejection is
						// submitted. Cancel or back unchecks the reject box and shows the approve
						// box as the status has it.
						if (currentPrescription.getApproved() == 0) {
							displayRejectionDialog();

						} else if (currentPrescription.getApproved() == 1) {
							// An approved item shows a cleared approve box while the dialog is
							// open. The count is lowered only when the rejection is submitted, and
							// comes back if the service fails.
							displayRejectionDialog();

							registerForApproveRejectEvents(false);
							approveCheckBox.setChecked(false);
							registerForApproveRejectEvents(true);

						}
					}
				}
			}
		}

	}

	/**
	 * Display rejection pop up and it's related listeners.
	 */
	private void displayRejectionDialog() {
		// A new dialog and new views are inflated on each call, and rejectCommentEditText and
		// rejectButton are pointed at them.
		View prscitiptionRejection = LayoutInflater.from(getActivity())
				.inflate(R.layout.prescription_rejection_screen, null);

		final UIHelper.BaxterDialog dialog = UIHelper.createDialog(getActivity(),
				prscitiptionRejection);
		dialog.setView(prscitiptionRejection);
		// Not cancelable, so the only ways out are the cancel button, the back key handler below,
		// or a successful submit.
		dialog.setCancelable(false);
		rejectCommentEditText = (EditText) prscitiptionRejection
				.findViewById(R.id.et_comments);

		rejectButton = (Button) prscitiptionRejection
				.findViewById(R.id.btn_submit);

		dialog.setOnDialogKeyListener(new UIHelper.BaxterDialog.OnDialogKeyListener() {

			@Override
			public void onDialogKey(DialogInterface dialog, int key,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (key == KeyEvent.KEYCODE_BACK) {

						// Leaving with back unchecks reject without firing the listener, so the
						// prescription keeps its earlier status, and the approve box shows it again.
						registerForApproveRejectEvents(false);
						rejectCheckBox.setChecked(false);
						approveCheckBox.setChecked(getPatientsDetail(currentPosition)
								.getPrescription().getApproved() == 1);
						registerForApproveRejectEvents(true);

						dialog.dismiss();

					}
				}

			}
		});

		rejectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hit the WS for updating the comments on the server
				final String comment = rejectCommentEditText.getText()
						.toString();

				// An empty comment keeps the dialog open and marks the field with an error.
				if (!TextUtils.isEmpty(comment)) {
					Patient toBeUpdatePatient = getPatientsDetail(currentPosition);

					if (toBeUpdatePatient == null) {
						return;
					}
					Prescription currentPrescription = toBeUpdatePatient
							.getPrescription();
					// The status before rejection is captured so the failure callback can restore
					// it and return the approval to the count.
					final int approvedBefore = currentPrescription.getApproved();
					if (currentPrescription.getApproved() == 1) {
						// Rejecting an approved prescription takes it out of the count at once:
						// from 1 the badge is hidden, from 3 it shows 2.
						if (--totalApproveCount == 0) {
							prescriptionListener.badgeCount(false, 0);
						} else {
							prescriptionListener.badgeCount(true,
									totalApproveCount);
						}

					}

					// The status is set to rejected locally before the service runs. The failure
					// callback sets the status and the count back.
					currentPrescription.setApproved(2);
					getView().setAnimation(
							UIHelper.fadeInAnimation(getActivity()));

					// The service receives the signed-in user, the application context rather than
					// the activity, the prescription object itself and the comment text.
					RejectPrescriptionService prps = new RejectPrescriptionService(
							ApplicationEx.currentUser, getActivity()
									.getApplicationContext(),
							currentPrescription,
							rejectCommentEditText.getText().toString());

					// Listen for the service call back.
					prps.setListener(new RejectPrescriptionService.RejectPrescriptionServiceListener() {
						// On success the rejected patient is removed and the next one is shown, or
						// the activity finishes if none remain; the rejection dialog is closed
						// only after that.
						public void onRejectPrescriptionServiceFinished() {
							if (loadingDialog != null) {
								try {
									loadingDialog.dismiss();
									loadingDialog.cancel();
									Log.d(PatientsDetailFragment.class
											.getSimpleName(),
											"onRejectPrescriptionServiceFinished :: LoadingDialog :: Removed");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							Toast.makeText(getActivity(),
									R.string.sign_request_complete,
									Toast.LENGTH_LONG).show();
							updateCurrentPositionWithCurrentChoice(REJECT);
							dialog.dismiss();
						}

						public void onRejectPrescriptionServiceFailed(
								int errorCode, String message) {
							// On failure the rejection dialog stays open with the reject box still
							// checked. The user can submit again, or cancel, which resets the
							// boxes from the restored status.
							if (loadingDialog != null) {
								try {
									loadingDialog.dismiss();
									loadingDialog.cancel();
									Log.d(PatientsDetailFragment.class
											.getSimpleName(),
											"onRejectPrescriptionServiceFailed :: LoadingDialog :: Removed");
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							currentPrescription.setApproved(approvedBefore);
							if (approvedBefore == 1) {
								prescriptionListener.badgeCount(true,
										++totalApproveCount);
							}

							Toast.makeText(getActivity(), message,
									Toast.LENGTH_LONG).show();

							// On error code 201 clear the cached user and
							// move to login screen.
							if (errorCode == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
								ApplicationEx.currentUser = null;
								Intent loginActivityIntent = new Intent(
										getActivity(), LoginActivity.class);
								// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the
								// task back to the top and closes the activities above it.
								loginActivityIntent
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(loginActivityIntent);
							}
						}

					});
					// Execute the service through the operations queue.
					ApplicationEx.operationsQueue.execute(prps);

					Log.d(PatientsDetailFragment.class.getSimpleName(),
							"onClick :: LoadingDialog :: Created");
					// Show the loading progress bar
					String msg = "Loading...";
					// Shown after the service is queued and not cancelable, so it stays until one
					// of the callbacks dismisses it.
					loadingDialog = ProgressDialog.show(getActivity(), "", msg,
							true, false);

				} else {
					rejectCommentEditText
							.setError(getString(R.string.prescription_rejectComment));
				}

			}
		});

		cancelRejectButton = (Button) prscitiptionRejection
				.findViewById(R.id.btn_cancel);
		cancelRejectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same reset as the back key: the reject box is cleared silently and the approve
				// box follows the unchanged status.
				registerForApproveRejectEvents(false);
				rejectCheckBox.setChecked(false);
				approveCheckBox.setChecked(getPatientsDetail(currentPosition)
						.getPrescription().getApproved() == 1);
				registerForApproveRejectEvents(true);

				dialog.dismiss();
			}
		});

	}

	/**
	 * Display Approval pop up for submitting the approval request
	 */
	public void displayApprovalDialog(String user_names) {

		// Each call inflates a fresh dialog into commonDialog. The on-behalf Done and Cancel
		// buttons call this method again to rebuild the dialog, so the password and terms box
		// start empty in the new one while the username is prefilled again.
		View prescriptionApproval = LayoutInflater.from(getActivity())
				.inflate(R.layout.prescription_approval_screen, null);

		commonDialog = UIHelper.createDialog(getActivity(), prescriptionApproval);

		commonDialog.setView(prescriptionApproval);

		commonDialog.setCancelable(false);

		TextView headerTextView = (TextView) prescriptionApproval
				.findViewById(R.id.header_lable);
		approvalCountTextView = (TextView) prescriptionApproval
				.findViewById(R.id.approval_lable);

		// Example: with totalApproveCount 1 the singular header is used; with 3 the label reads
		// the approve text, then 3, then the plural word.
		if (totalApproveCount == 1) {
			headerTextView.setText(getString(R.string.submit_Prescription));
			approvalCountTextView.setText(getString(R.string.prescription_approve_lable)
					+ " "
					+ totalApproveCount
					+ " "
					+ getString(R.string.prescription));
		} else {
			headerTextView.setText(getString(R.string.submit_Prescriptions));
			approvalCountTextView.setText(getString(R.string.prescription_approve_lable)
					+ " "
					+ totalApproveCount
					+ " "
					+ getString(R.string.prescriptions));
		}

		approveUsernameEditText = (EditText) prescriptionApproval
				.findViewById(R.id.et_username);

		approveUsernameEditText.addTextChangedListener(UIHelper
				.removeErrorIndication(approveUsernameEditText));

		approvePasswordEditText = (EditText) prescriptionApproval
				.findViewById(R.id.et_password);

		approvePasswordEditText.addTextChangedListener(UIHelper
				.removeErrorIndication(approvePasswordEditText));

		approveBehalfNameTextView = (TextView) prescriptionApproval
				.findViewById(R.id.tv_behalf_name);
		approveBehalfSelectionTextView = (TextView) prescriptionApproval
				.findViewById(R.id.tv_behalf_selection);
		// user_names is what the on-behalf dialog produced; an empty string means no one was
		// chosen, which validation rejects when the user has physicians.
		approveBehalfNameTextView.setText(user_names);

		// Get the User Name and prefill it automatically
		userName = ApplicationEx.currentUser.getUsername();

		if (!TextUtils.isEmpty(userName)) {
			approveUsernameEditText.setText(userName);
			approvePasswordEditText.requestFocusFromTouch();
		}

		approveBehalfErrorTextView = (TextView) prescriptionApproval
				.findViewById(R.id.behlaf_error_message);

		approvetTermsErrorTextView = (TextView) prescriptionApproval
				.findViewById(R.id.esign_error_text);

		commonDialog
				.setOnDialogKeyListener(new UIHelper.BaxterDialog.OnDialogKeyListener() {

					@Override
					public void onDialogKey(DialogInterface dialog, int key,
							KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if (key == KeyEvent.KEYCODE_BACK) {
								commonDialog.dismiss();
							}
						}

					}
				});

		/**
		 * onBehalfOf is a Click Listener for the Approval click.
		 * */

		approveBehalfSelectionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a separate dialog that lists, per clinic, the physicians the user can sign
				// for.
				if (approveBehalfNameTextView != null) {
					approveBehalfErrorTextView.setVisibility(View.GONE);
					View approvalWithClinicPhysiciansScreen = LayoutInflater
							.from(getActivity()).inflate(
									R.layout.aproval_clinic_physician, null);

					commonDialogForPhycician = UIHelper.createDialog(
							getActivity(), approvalWithClinicPhysiciansScreen);

					commonDialogForPhycician
							.setView(approvalWithClinicPhysiciansScreen);

					commonDialogForPhycician.setCancelable(true);

					onBehalfOfUserList = (ListView) approvalWithClinicPhysiciansScreen
							.findViewById(R.id.user_listview);

					btn_cancel = (Button) approvalWithClinicPhysiciansScreen
							.findViewById(R.id.btn_cancel);
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rebuilds the approval dialog with an empty on-behalf name.
							displayApprovalDialog("");


						}
					});

					btn_done = (Button) approvalWithClinicPhysiciansScreen
							.findViewById(R.id.btn_done);

					btn_done.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rebuilds the approval dialog with the names picked in mAdapter; the
							// same adapter is read again on submit.
							displayApprovalDialog(mAdapter.getUniqueSelectedClinicPhysicianNames());
						}
					});
					usersOnBehalfOfSpinner = ApplicationEx.currentUser
							.getPhysicians();
					clinicsName = ApplicationEx.clinics;
					// A new adapter on every opening, so choices from an earlier opening are not
					// carried over.
					mAdapter = new ClinicsWithPhysicianAdapter(getActivity());

					// Holds the clinic ids that already have a group, so each clinic appears once
					// even when several approved prescriptions share it.
					Set<Integer> adapterClientIds = new HashSet<Integer>();

					for (int PrescriptionPosition = 0; PrescriptionPosition < getPatientList()
							.size(); PrescriptionPosition++) {

						Patient local = getPatientList().get(PrescriptionPosition);

						// Only approved prescriptions contribute clinics.
						if (local.getPrescription().getApproved() == 1) {
							Log.i("PATIENT_APPROVED",
									"PATIENT_APPROVED Clinic ID: "
											+ local.getPrescription().getClinic()
													.getid());
							clinicphysician = new ClinicPhysician(local
									.getPrescription().getClinic().getName(),
									"", local.getPrescription().getClinic()
											.getid(), 0, "", 0);
							/**
							 * Check if Adapter has already this clinic
							 * rendered.If it has not create view related to
							 * this clinic else continue
							 */
							if (adapterClientIds.add(clinicphysician
									.getClinicId())) {
								// Collects every physician whose clinic list contains this clinic
								// id, tagged with the id of the first approved prescription seen
								// for that clinic. Example: approved prescriptions at clinics 5, 5
								// and 7, with physician X at [5, 7] and Y at [7], give the groups
								// 5: [X] and 7: [X, Y]; the second clinic-5 prescription adds
								// nothing.
								List<ClinicPhysician> physicianattachedToClinic = new ArrayList<ClinicPhysician>();
								for (int k = 0; k < usersOnBehalfOfSpinner
										.size(); k++) {

									ArrayList ClinicID = usersOnBehalfOfSpinner
											.get(k).getClincs();

									int _ClinicID = local.getPrescription()
											.getClinic().getid();

									for (int i = 0; i < ClinicID.size(); i++) {

										// Clinic ids and physician ids are parsed from their
										// string form; a non-numeric value throws
										// NumberFormatException.
										int clinic_id = Integer
												.parseInt(ClinicID.get(i)
														.toString());

										if (clinic_id == _ClinicID) {
											Log.i("inside IF", "Inside IF");
											clinicphysician = new ClinicPhysician(
													local.getPrescription()
															.getClinic()
															.getName(),
													usersOnBehalfOfSpinner
															.get(k).getName(),
													local.getPrescription()
															.getClinic()
															.getid(),
													Integer.parseInt(usersOnBehalfOfSpinner
															.get(k).getId()),
													usersOnBehalfOfSpinner
															.get(k).getKey(),
													local.getPrescription()
															.getId());
											physicianattachedToClinic
													.add(clinicphysician);
										}
									}
								}
								// A clinic with no matching physician still gets a group, an empty
								// one.
								mAdapter.addItem(physicianattachedToClinic);

							}

						}

					}

					onBehalfOfUserList.setAdapter(mAdapter);

				}
			}
		});

		LinearLayout onBehalfOfLayout = (LinearLayout) prescriptionApproval
				.findViewById(R.id.onbehlf_of);
		View onBehalfOfDivider = prescriptionApproval
				.findViewById(R.id.on_behalf_divider);
		// Users with no physicians see no on-behalf row; validation requires a name only when that
		// list is not empty.
		if (ApplicationEx.currentUser.getPhysicians().size() == 0) {
			onBehalfOfLayout.setVisibility(View.GONE);
			onBehalfOfDivider.setVisibility(View.GONE);
		}

		approveTermsCheckBox = (CheckBox) prescriptionApproval
				.findViewById(R.id.chk_terms);

		approveTermsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							approvetTermsErrorTextView.setVisibility(View.GONE);
						}

					}
				});

		approveSubmitButton = (Button) prescriptionApproval
				.findViewById(R.id.btn_submit);

		approveSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (approvalDialogValidation()) {
					// The service gets a new User built from the typed credentials, not the cached
					// ApplicationEx.currentUser.
					User currentUser = new User();
					currentUser.setUsername(approveUsernameEditText.getText()
							.toString());
					currentUser.setPassword(approvePasswordEditText.getText()
							.toString());
					// Now fire the service in order to initiate submit for
					// signature
					// use the queue for execution.

					ApplicationEx.currentUser.getPhysicians().size();

					// Stays null if the on-behalf dialog was never opened in this fragment.
					ArrayList<ClinicPhysician> clinicListPhy = null;
					if (mAdapter != null) {
						mAdapter.getClinicPhysician();
						clinicListPhy = mAdapter.getClinicPhysician();

					}
					// The whole patient list is passed, not only the approved items.
					ApprovePrescriptionService ppas = new ApprovePrescriptionService(
							currentUser, getActivity(),
							PatientsListFragment.patients, clinicListPhy);

					// Listen for the service call back.
					ppas.setListener(new ApprovePrescriptionService.ApprovePrescriptionServiceListener() {
						// On success the approved patients leave the list and the count and badge
						// are reset. removeAllApprovePatients runs before the thank-you dialog, so
						// that dialog can see whether anyone remains; the dialog then replaces
						// commonDialog.
						public void onApprovePrescriptionServiceFinished(
								boolean wasMultiple) {
							if (loadingDialog != null) {
								try {
									loadingDialog.dismiss();
									loadingDialog.cancel();
									Log.d(PatientsDetailFragment.class
											.getSimpleName(),
											"onApprovePrescriptionServiceFinished :: LoadingDialog :: Removed");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							commonDialog.dismiss();
							removeAllApprovePatients();

							totalApproveCount = 0;
							prescriptionListener.badgeCount(false, 0);
							displayThankYouDialog(wasMultiple);
						}

						// On failure statuses, count and badge are left as they were, so the same
						// approvals can be sent again from the badge button.
						public void onApprovePrescriptionServiceFailed(
								int errorCode, String message) {
							if (loadingDialog != null) {
								try {
									loadingDialog.dismiss();
									loadingDialog.cancel();
									Log.d(PatientsDetailFragment.class
											.getSimpleName(),
											"onApprovePrescriptionServiceFailed :: LoadingDialog :: Removed");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							commonDialog.dismiss();
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_LONG).show();

						}

					});
					// Execute the service through the operations queue.
					ApplicationEx.operationsQueue.execute(ppas);
					if (loadingDialog != null) {
						loadingDialog = null;
					}
					Log.d(PatientsDetailFragment.class.getSimpleName(),
							"onClick :: LoadingDialog :: Created");
					// Show the loading progress bar
					String msg = "Loading...";
					loadingDialog = ProgressDialog.show(getActivity(), "", msg,
							true, false);

				}
			}

		});

		approveCancelButton = (Button) prescriptionApproval
				.findViewById(R.id.btn_cancel);
		approveCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});
	}

	/**
	 * The clicked row's position, 0 to 5 in populateDrugInfoList order, is sent as DRUG_URL_ID,
	 * and the activity is started for a result with request code 10001.
	 */
	private AdapterView.OnItemClickListener drugInformationItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent newIntent = new Intent(getActivity(),
					DruginformationDetailsActivity.class);
			newIntent.putExtra("DRUG_URL_ID", position);
			startActivityForResult(newIntent, 10001);

		}
	};

	/**
	 * Shown when approving reaches the last position or leaves nothing pending. eSign opens the
	 * approval dialog with no on-behalf names; close only dismisses it and leaves the approvals
	 * counted.
	 */
	private void displayeSignConfirmationDialog() {
		View confirmation = LayoutInflater.from(getActivity()).inflate(
				R.layout.prescription_esign_confirmation, null);
		if (commonDialog != null) {
			commonDialog = null;
		}
		commonDialog = UIHelper.createDialog(getActivity(), confirmation);
		commonDialog.setView(confirmation);
		commonDialog.setCancelable(false);
		TextView confMessageTextView = (TextView) confirmation
				.findViewById(R.id.priscription_general_text_label);
		confMessageTextView
				.setText("Would you like to eSign the approved prescription?");

		Button mBtnClose = (Button) confirmation.findViewById(R.id.btn_close);
		mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();

			}
		});
		Button mBtneSign = (Button) confirmation.findViewById(R.id.btn_eSign);
		mBtneSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				displayApprovalDialog("");
			}
		});

	}

	private void displayThankYouDialog(boolean wasMultiple) {
		if (commonDialog != null) {
			commonDialog = null;
		}
		View prescriptionApproval = LayoutInflater.from(getActivity())
				.inflate(R.layout.prescription_approval_thankyou, null);

		commonDialog = UIHelper.createDialog(getActivity(), prescriptionApproval);

		commonDialog.setView(prescriptionApproval);

		commonDialog.setCancelable(false);
		TextView esignSuccessLable = (TextView) prescriptionApproval
				.findViewById(R.id.approval_lable);
		// wasMultiple comes from the approve service and picks the singular or the plural message.
		if (wasMultiple) {
			esignSuccessLable
					.setText(R.string.prescription_approve_confirmation_lable_multiple_presc);
		} else {
			esignSuccessLable
					.setText(R.string.prescription_approve_confirmation_lable);
		}
		// approveSubmitButton and approveCancelButton are reused for the thank-you dialog's two
		// buttons, replacing the approval dialog's references.
		approveSubmitButton = (Button) prescriptionApproval
				.findViewById(R.id.btn_logoff);

		int size = PatientsListFragment.patients.size();
		// With no patients left the first button is hidden, leaving only the one that also
		// finishes the activity.
		if (size == 0) {
			approveSubmitButton.setVisibility(View.GONE);
		}

		approveSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToUnapprovedPrescriptionListItem();
				commonDialog.dismiss();

			}
		});

		approveCancelButton = (Button) prescriptionApproval
				.findViewById(R.id.btn_home);
		approveCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToUnapprovedPrescriptionListItem();
				commonDialog.dismiss();
				// The activity is finished after the selection has moved.
				getActivity().finish();
			}

		});

	}

	/**
	 * validate the approval screen
	 * 
	 * @return false or true if validation passes
	 */
	private boolean approvalDialogValidation() {
		// Every check runs even after one fails, so all the errors show together.
		boolean success = true;

		String userName = approveUsernameEditText.getText().toString();
		String pwdName = approvePasswordEditText.getText().toString();

		if (TextUtils.isEmpty(userName)) {
			approveUsernameEditText.setError(getString(R.string.error_username));
			success = false;
		}

		if (TextUtils.isEmpty(pwdName)) {
			approvePasswordEditText
					.setError(getString(R.string.password_error_message));
			success = false;
		}

		if (TextUtils.isEmpty(approveBehalfNameTextView.getText().toString())
				&& ApplicationEx.currentUser.getPhysicians().size() > 0) {
			approveBehalfErrorTextView.setVisibility(View.VISIBLE);
			success = false;
		}

		if (!approveTermsCheckBox.isChecked()) {
			approvetTermsErrorTextView.setVisibility(View.VISIBLE);
			success = false;

		}

		return success;
	}

	public void updateDetails(int position) {
		// Sets currentPosition first so later choices apply to this patient, then refills the
		// panel without skipping approved patients.
		currentPosition = position;
		updatePatientsDetails(getPatientsDetail(position), false);
	}

	/**
	 * Moves on after an approve or reject choice on the current position
	 */
	private void updateCurrentPositionWithCurrentChoice(int selection) {

		// Selection can be APPROVE & Reject
		// In case of Reject , remove the item from the list
		if (selection == REJECT) {
			// Example with [A, B, C]: rejecting B at 1 removes it and shows C, now at 1; rejecting
			// C at 2 moves currentPosition to 1 and shows B. Rejecting the only item drops
			// currentPosition to -1, finds no patient and finishes the activity.
			removePatientsFromList(currentPosition);
			prescriptionListener.onChoiceClick(selection, currentPosition);
			Patient currentPatient = getPatientsDetail(currentPosition);
			if (currentPatient != null) {
				updatePatientsDetails(currentPatient, false);
			} else {
				getActivity().finish();
			}

		} else if (isAnyPrescriptionPending()) {
			// position is the last one , show the dialog to user that it wants
			// to submit esign request or not
			if (currentPosition == getPatientList().size() - 1) {
				// At the last position with something still pending, the host is told and the
				// eSign prompt appears instead of advancing.
				prescriptionListener.onChoiceClick(selection, currentPosition);
				displayeSignConfirmationDialog();

			} else {
				// Select the next prescription and set the right panel and the
				// adapter
				prescriptionListener.onChoiceClick(selection,
						++currentPosition);

				// Shown with shouldPopVerificationDialog true, so an already approved next patient
				// makes this method run again and skip past it.
				updatePatientsDetails(getPatientsDetail(currentPosition), true);
			}
		} else {
			// Nothing is pending anywhere: the position stays and the user is offered to eSign.
			prescriptionListener.onChoiceClick(selection, currentPosition);
			displayeSignConfirmationDialog();
		}

	}

	/**
	 * check whether any prescription is still not approved
	 * 
	 * @return true if any item in the list is other than approved status,
	 *         false if all the prescriptions are approved
	 */
	private boolean isAnyPrescriptionPending() {
		// Rejected prescriptions (status 2) also count as pending here, because any status other
		// than 1 does.
		boolean isAnyPending = false;
		for (int i = 0; i < getPatientList().size(); i++) {

			// get patient item
			Patient patient = getPatientList().get(i);

			if (patient.getPrescription().getApproved() != 1) {
				if (!isAnyPending) {
					isAnyPending = true;
				}

			}

		}

		return isAnyPending;
	}

	private void moveToUnapprovedPrescriptionListItem() {

		// Finds the first prescription that is not approved, but moves there only when the last
		// prescription in the list is approved. Example: [pending A, approved B] selects A at 0;
		// [approved A, pending B] leaves the position as it is.
		boolean isAnyPending = false;
		int pos = 0;
		int Notapproved = 0;
		for (int i = 0; i < getPatientList().size(); i++) {

			// get patient item
			Patient patient = getPatientList().get(i);

			if (patient.getPrescription().getApproved() != 1) {
				if (!isAnyPending) {
					isAnyPending = true;
					pos = i;
				}
				Notapproved++;
			}

		}

		if (Notapproved > 0) {
			Patient patient = getPatientList().get(getPatientList().size() - 1);
			if (patient.getPrescription().getApproved() == 1) {
				currentPosition = pos;
				updatePatientsDetails(getPatientsDetail(currentPosition), false);
				prescriptionListener.onChoiceClick(APPROVE, currentPosition);
			}

		}

	}

	/**
	 * Handle the registation and the removal of the listener based on the flag
	 * argument
	 * 
	 * @param isRegister
	 */
	private void registerForApproveRejectEvents(boolean isRegister) {
		// Callers turn the listener off around each programmatic setChecked so those changes never
		// reach updateDetails, and they must turn it back on afterwards or user taps stop being
		// handled.
		if (isRegister) {
			approveCheckBox
					.setOnCheckedChangeListener(approveRejectCheckChangeListener);
			rejectCheckBox
					.setOnCheckedChangeListener(approveRejectCheckChangeListener);
		} else {
			approveCheckBox.setOnCheckedChangeListener(null);
			rejectCheckBox.setOnCheckedChangeListener(null);
		}

	}

	// Listener
	private CompoundButton.OnCheckedChangeListener approveRejectCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// With an empty list box changes are ignored; otherwise the changed box's id picks
			// REJECT or APPROVE for the current position.
			if (getPatientList().size() > 0) {
				switch (buttonView.getId()) {
				case R.id.chk_reject:
					updateDetails(REJECT, currentPosition, isChecked);
					break;

				case R.id.chk_approve:
					updateDetails(APPROVE, currentPosition, isChecked);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Adapter for the list items
	 * 
	 */
	private class DrugInfoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until populateDrugInfoList has filled drugOptions.
			return (drugOptions != null) ? drugOptions.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled row views are reused, and only missing ones are inflated.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.drug_info_list, null);
			}

			TextView option = (TextView) view.findViewById(R.id.tv_option);
			option.setText(drugOptions.get(position));

			return view;
		}

	}

	/**
	 * Adapter for the list items
	 */
	private class PrescriptionItemDetailsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the currentPatient field, so it changes whenever
			// getPatientsDetail is called, not only when a new patient is shown.
			return (currentPatient != null)
					&& (currentPatient.getPrescription().getLineItems() != null) ? currentPatient
					.getPrescription().getLineItems().size() : 0;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.product_list_row, null);
			}

			LineItem currentLineItem = currentPatient.getPrescription()
					.getLineItems().get(index);
			// The ViewHolder kept in the row's tag saves the findViewById lookups on reuse; both
			// branches write the same seven values.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {

				holder = new ViewHolder();

				TextView productCodeTextView = (TextView) view
						.findViewById(R.id.product_code);
				productCodeTextView.setText(currentLineItem.getProductCode()
						.trim());
				holder.productCode = productCodeTextView;

				TextView productdescTextView = (TextView) view
						.findViewById(R.id.product_description);
				productdescTextView.setText(currentLineItem.getName());
				holder.description = productdescTextView;

				TextView daysTextView = (TextView) view
						.findViewById(R.id.product_days_reserved);
				daysTextView.setText(""
						+ currentLineItem.getDaysReserved());
				holder.daysReserved = daysTextView;

				TextView maxQTextView = (TextView) view
						.findViewById(R.id.product_max_quantity);
				maxQTextView.setText(""
						+ currentLineItem.getMaxQuantity());
				holder.maxQuantity = maxQTextView;

				TextView uomTextView = (TextView) view
						.findViewById(R.id.product_uom);
				uomTextView.setText(currentLineItem.getUnitOfMeasure());
				holder.uOM = uomTextView;

				TextView packfactorTextView = (TextView) view
						.findViewById(R.id.product_pack_factor);
				packfactorTextView.setText(currentLineItem.getPackFactor());
				holder.packFactor = packfactorTextView;

				TextView orderFrequencyTextView = (TextView) view
						.findViewById(R.id.product_order_frequency);
				orderFrequencyTextView.setText(""
						+ currentLineItem.getOrderFrequency());
				holder.orderFrequency = orderFrequencyTextView;
			} else {
				holder.productCode.setText(currentLineItem.getProductCode()
						.trim());
				holder.description.setText(currentLineItem.getName());
				holder.daysReserved.setText(""
						+ currentLineItem.getDaysReserved());
				holder.maxQuantity.setText(""
						+ currentLineItem.getMaxQuantity());
				holder.uOM.setText(currentLineItem.getUnitOfMeasure());
				holder.packFactor.setText(currentLineItem.getPackFactor());
				holder.orderFrequency.setText(""
						+ currentLineItem.getOrderFrequency());

			}

			// Unsigned line items get the highlight background. The background is set on every
			// bind, so recycled rows do not keep an old one.
			if (!currentLineItem.isSigned()) {
				view.setBackgroundResource(R.drawable.highlight);
			} else {
				view.setBackgroundResource(R.color.color_transperent);
			}

			view.setTag(holder);
			return view;
		}

	}

	private class ViewHolder {
		TextView productCode;
		TextView description;
		TextView daysReserved;
		TextView maxQuantity;
		TextView uOM;
		TextView packFactor;
		TextView orderFrequency;

	}

	/**
	 * Implemented by the host activity: onChoiceClick reports a choice or a position change,
	 * badgeCount drives the header badge, and the two panel methods show or hide the left panel.
	 */
	public interface PrescriptionRightFragmentEventListener {
		/**
		 * called when, selection is changed either for approve or reject
		 * 
		 * @param choice
		 *            can be APPROVE, REJECT
		 * @param position
		 *            returns the position of item in the list
		 */
		public void onChoiceClick(int choice, int position);

		/**
		 * Show badge count on the top of header
		 * 
		 * @param showBadge
		 *            : For visible and invisible of the badge
		 * @param count
		 *            : for count to display in the badge text
		 * */
		public void badgeCount(boolean showBadge, int count);

		public void hideLeftPanel();

		public void displayLeftPanel();
	}

	public void addHeaderLeftButon() {
		// Added only in portrait, from onCreateView; the button uses eSignatureListener, which
		// tells its buttons apart by view id.
		headerHelper.setHeaderNewButtonDetails(
				getString(R.string.prescriptions_button_text), eSignatureListener);
	}

	/**
	 * This private method remove the left button added on action bar
	 */
	public void removeHeaderLeftButton() {
		headerHelper.removeButton();
	}

	/**
	 * Click listener for the badge and the header button
	 * */
	private View.OnClickListener eSignatureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The badge button counts approved prescriptions itself rather than reading
			// totalApproveCount. It opens the approval dialog only when at least one is approved;
			// otherwise it builds an error dialog, or shows a toast when the list is empty.
			if (v.getId() == R.id.header_bedge_button) {
				int index = 0;
				int approvedCount = 0;
				int listSize = PatientsListFragment.patients.size();
				if (listSize != 0) {
					for (index = 0; index < listSize; index++) {
						Patient item = PatientsListFragment.patients.get(index);
						if (item.getPrescription().getApproved() == 1) {
							approvedCount++;
						}
					}

					if (approvedCount > 0) {
						displayApprovalDialog("");
					} else {
						View errorMessage = LayoutInflater.from(getActivity())
								.inflate(R.layout.simple_error_screen, null);

						final UIHelper.BaxterDialog dialog = UIHelper.createDialog(
								getActivity(), errorMessage);

						dialog.setView(errorMessage);

						Button closeButton = (Button) errorMessage
								.findViewById(R.id.btn_ok);
						closeButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();

									}
								});

						TextView errorLabel = (TextView) errorMessage
								.findViewById(R.id.error_message);
						errorLabel
								.setText(R.string.error_atleast_one_to_approve);
					}
				} else {
					Toast.makeText(getActivity(), R.string.No_prescription_found,
							Toast.LENGTH_SHORT).show();

				}

			} else if (v.getId() == R.id.header_button) {
				prescriptionListener.displayLeftPanel();
			}

		}
	};

	public void setListener(Button v) {
		// Routes the given button's clicks to eSignatureListener; only the header_bedge_button and
		// header_button ids make it do anything.
		v.setOnClickListener(eSignatureListener);
	}
}
