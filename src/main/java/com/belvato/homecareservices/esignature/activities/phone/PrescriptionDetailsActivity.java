package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.entities.LineItem;
import com.belvato.homecareservices.esignature.entities.Patient;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class representing behaviors of "Prescription Details" screen for phone.
 * 
 */
public class PrescriptionDetailsActivity extends BaseSinglePaneActivity {

	/**
	 * Running approval count, seeded from the caller's APPROVED_COUNT extra (default 0) and
	 * written back to that extra each time it changes.
	 */
	public static int approvedCount;
	public static int currentSelectedPatientLocation;
	private Gallery prescriptionListItemGallery;
	private PrescriptionAdapter prescriptionAdapter;
	private TextView patientsNameTextView;
	private TextView effectiveDateTextView;
	private TextView expirationDateTextView;
	private TextView maxQuantityTextView;
	private TextView literPerDayTextView;
	private CheckBox approveCheckBox;
	private CheckBox rejectBox;
	private PageIndicator pageIndicator;
	private ScrollView prescriptionDetailScrollView;
	private UIHelper.BaxterDialog commonDialog;
	/**
	 * Selector values passed to updateApproveRejectForPatient and updateCurrentPosition to say
	 * which box changed; they are compared only with each other.
	 */
	private int REJECT = 0;
	private int APPROVE = 1;
	/**
	 * Set when RejectActivity is launched, so onResume acts on the reject outcome only after a
	 * rejection has been started.
	 */
	private boolean isRejectCalled;
	
	/**
	 * Routes both boxes by view id; it also fires on setChecked calls made in code, which is why
	 * those calls are wrapped in registerForApproveRejectPrescriptionEvents(false/true).
	 */
	private CompoundButton.OnCheckedChangeListener approveRejectCheckboxListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.chk_reject:
			    updateApproveRejectForPatient(REJECT,isChecked);
				break;
			case R.id.chk_approve:
				updateApproveRejectForPatient(APPROVE,isChecked);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the page indicator in step with the line item selected in the gallery.
	 */
	private AdapterView.OnItemSelectedListener currentPatientSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			pageIndicator.setCurrentItem(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// views already present.
		setContentView(R.layout.prescription_detail_portal);
		super.onCreate(savedInstanceState);
		// The caller must pass a valid index in PATIENT_LOCATION, because onCreate uses it right
		// away to fetch the patient.
		currentSelectedPatientLocation = getIntent().getIntExtra("PATIENT_LOCATION", -1);
		approvedCount = getIntent().getIntExtra("APPROVED_COUNT", 0);

		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.PAGE_HEADER,HeaderHelperSupport.HeaderElementLocation.CENTER);
		getSupportHeaderHelper().setLableDetails(R.string.prescription);

		prescriptionAdapter = new PrescriptionAdapter();
		init();
		// checkForward is false for the first display, so an already approved patient is shown
		// rather than skipped.
		updatePrescriptionDetailsForCurrentPatient(TodoActivity.patients.get(currentSelectedPatientLocation), false);
	}

	/**
	 * Must run before any display update, since updatePrescriptionDetailsForCurrentPatient writes
	 * into the views looked up here.
	 */
	private void init() {
		Typeface customTypeFace = UIHelper.customTypeFace(this);

		prescriptionDetailScrollView = (ScrollView) findViewById(R.id.prescription_scroll);
		
		patientsNameTextView = (TextView) findViewById(R.id.patients_name);
		patientsNameTextView.setTypeface(customTypeFace);
		effectiveDateTextView = (TextView) findViewById(R.id.effective_date);
		effectiveDateTextView.setTypeface(customTypeFace);
		expirationDateTextView = (TextView) findViewById(R.id.expiration_date);
		expirationDateTextView.setTypeface(customTypeFace);
		maxQuantityTextView = (TextView) findViewById(R.id.max_quantity);
		maxQuantityTextView.setTypeface(customTypeFace);
		literPerDayTextView = (TextView) findViewById(R.id.liters_day);
		literPerDayTextView.setTypeface(customTypeFace);

		approveCheckBox = (CheckBox) findViewById(R.id.chk_approve);
		rejectBox = (CheckBox) findViewById(R.id.chk_reject);

		prescriptionListItemGallery = (Gallery) findViewById(R.id.horizontallistview);
		prescriptionListItemGallery.setAdapter(prescriptionAdapter);
		prescriptionListItemGallery.setOnItemSelectedListener(currentPatientSelectedListener);
		
		pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		pageIndicator.setViewPager(prescriptionListItemGallery);
	}

	private Patient getPatient() {
		return TodoActivity.patients.get(currentSelectedPatientLocation);
	}
	
	/**
	 * The string is epoch milliseconds in decimal, formatted in the device's default time zone;
	 * "0" gives 01/01/1970 in UTC, and non-numeric text throws NumberFormatException.
	 */
	private String convertDateToString(String dateLong){
	    Long lg = Long.parseLong(dateLong);
        Date dt = new Date(lg);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return dateFormat.format(dt.getTime());
	}

	private void updatePrescriptionDetailsForCurrentPatient(Patient patient, boolean checkForward) {
		if (patient != null) {
			patientsNameTextView.setText(patient.getLastName() + ", " + patient.getFirstName());
			
			// A missing date is held as the literal text "null", which is shown as blank instead
			// of being parsed.
			if(!patient.getPrescription().getEffectiveDate().equalsIgnoreCase("null"))
				effectiveDateTextView.setText(convertDateToString(patient.getPrescription().getEffectiveDate()));
			else
				effectiveDateTextView.setText("");
			
			if(!patient.getPrescription().getExipirationDate().equalsIgnoreCase("null"))
			    expirationDateTextView.setText(convertDateToString(patient.getPrescription().getExipirationDate()));
			else
				expirationDateTextView.setText("");

			TextHelper.drawUnderlineText(maxQuantityTextView, "" + patient.getPrescription().getMaxQuantity(), true);
			TextHelper.drawUnderlineText(literPerDayTextView,"" + patient.getPrescription().getLitersPerDay(), true);

			// The adapter reads the patient by index, so it is refreshed after
			// currentSelectedPatientLocation changes.
			prescriptionAdapter.notifyDataSetChanged();

			// Detaching first stops the setChecked calls below from running
			// updateApproveRejectForPatient, which would change counts or open RejectActivity.
			registerForApproveRejectPrescriptionEvents(false);
			// State 0 clears both boxes, 1 checks approve and 2 checks reject; any other value
			// leaves the boxes as they were.
			if (patient.getPrescription().getApproved() == 0) {
				approveCheckBox.setChecked(false);
				rejectBox.setChecked(false);
			} else if (patient.getPrescription().getApproved() == 1) {
				approveCheckBox.setChecked(true);
				rejectBox.setChecked(false);
			} else if (patient.getPrescription().getApproved() == 2) {
				approveCheckBox.setChecked(false);
				rejectBox.setChecked(true);
			}
			registerForApproveRejectPrescriptionEvents(true);
			// Skips already approved patients by chaining through updateCurrentPosition: with
			// states [0,1,0], approving index 0 moves to index 1, which is approved, so the
			// display goes on to index 2 and stops there.
			if (checkForward) {
				if (patient.getPrescription().getApproved() == 1) {
					updateCurrentPosition(APPROVE);
				}
			}
		}
	}
	
	private void updateApproveRejectForPatient(int selection,boolean status) {
        if(selection == APPROVE) {
            if (status) {
                // Only an undecided prescription (state 0) is approved and counted; for any other
                // state, checking the box changes neither state nor count.
                if(getPatient().getPrescription().getApproved() == 0) {
                	Log.d("PrescriptionDetailsActivity", "updateApproveRejectForPatient :: Prescription: " + getPatient().getPrescription().getId() + " :: Clinic :: " + getPatient().getPrescription().getClinic().getid());
                	
                    getPatient().getPrescription().setApproved(1);
                    // The running count travels in this activity's own intent and is returned with
                    // ACCEPT_RESULT on every change.
                    getIntent().putExtra("APPROVED_COUNT", ++approvedCount);
                    setResult(TodoActivity.ACCEPT_RESULT,getIntent());
                  
                    // Before the last patient the screen advances with a fade and a scroll to the
                    // top; at the last patient the eSign dialog is offered instead.
                    if(currentSelectedPatientLocation != TodoActivity.patients.size() - 1) {
	                    updateCurrentPosition(APPROVE);
	                    
	                    Window window = getWindow();
	            		if (window != null) {
	            			window.getDecorView().findViewById(android.R.id.content).setAnimation(UIHelper.fadeInAnimation(this));
	            		}
	            		prescriptionDetailScrollView.smoothScrollTo(0, 0);
                    } else {
                    	displayeSignConfirmationDialog();
                    }
                }
            } else {
                // Unchecking approve reverts only an approved prescription, and the count is
                // returned to the caller with ACCEPT_RESULT.
                if (getPatient().getPrescription().getApproved() == 1) {
                    getPatient().getPrescription().setApproved(0);
                    getIntent().putExtra("APPROVED_COUNT", --approvedCount);
                    setResult(TodoActivity.ACCEPT_RESULT,getIntent());
                }
            }
        } else if(selection == REJECT) {
            if (status) {
                if (getPatient().getPrescription().getApproved() == 0) {
                    // An undecided prescription only opens the rejection screen here; the outcome
                    // is handled in onResume.
                    startRejectPrescriptionActivity();
                } else if (getPatient().getPrescription().getApproved() == 1) {
                    startRejectPrescriptionActivity();
                    // Without detaching, unchecking approve would run the approve-false branch,
                    // which would also decrement the count, and the count would then drop twice.
                    registerForApproveRejectPrescriptionEvents(false);
                    approveCheckBox.setChecked(false);
                    registerForApproveRejectPrescriptionEvents(true);
                    // The approval is withdrawn with its box, so a cancelled rejection leaves the
                    // prescription undecided, and approving it again counts it again.
                    getPatient().getPrescription().setApproved(0);
                    // Keeps the count from going below zero.
                    if(approvedCount > 0) {
                    	getIntent().putExtra("APPROVED_COUNT", --approvedCount);
                    }
                    setResult(TodoActivity.ACCEPT_RESULT,getIntent());
                }
            }
        }
    }
	
	/**
	 * Only APPROVE acts: at the last index the pending check runs, otherwise the index moves
	 * forward by one and the next patient is shown with checkForward true.
	 */
	private void updateCurrentPosition(int selection) {
		if (selection == APPROVE) {
				if(currentSelectedPatientLocation == TodoActivity.patients.size() -1){
					checkApproveCount();
				}
				else{
					updatePrescriptionDetailsForCurrentPatient(TodoActivity.patients.get(++currentSelectedPatientLocation), true);
				}
		}
	}

	/**
	 * pendingCount counts patients whose state is not 1, including rejected ones. For states
	 * [1,0,1] the count is 1, position is 1, and since the last patient is approved the screen
	 * jumps back to index 1.
	 */
	private void checkApproveCount() {
		int pendingCount = 0;
		int position = 0;
		boolean pendingLocation = false;
		// Counts every patient not in state 1 and records the index of the first one.
		for (int i=0; i < TodoActivity.patients.size(); i++) {
				if(TodoActivity.patients.get(i).getPrescription().getApproved() != 1 ){ 
					pendingCount = pendingCount+1;	
					if(!pendingLocation){
						pendingLocation = true;
						position = i;
					}
			}
		}
		// Every prescription is approved, so the screen closes with APPROVE_ALL_SUCCESS.
		if (0 == pendingCount) {
			setResult(TodoActivity.APPROVE_ALL_SUCCESS, getIntent());
			finish();
		} else {
			// If the last patient is not approved, the index is left as it is and only the fade
			// and scroll happen.
			getWindow().getDecorView().findViewById(android.R.id.content).setAnimation(UIHelper.fadeInAnimation(this));
			prescriptionDetailScrollView.smoothScrollTo(0, 0);
			if (TodoActivity.patients.get(TodoActivity.patients.size() - 1).getPrescription().getApproved() == 1) {
				currentSelectedPatientLocation = position;
				updatePrescriptionDetailsForCurrentPatient(TodoActivity.patients.get(currentSelectedPatientLocation), false);
			}
		}
	}
	
	/**
	 * Counts patients in state 1; the total is handed to ApproveActivity.
	 */
	private int getApproveCounts(){
		int approveCount=0;
		for(int i=0; i < TodoActivity.patients.size() ; i++ ){
			if(TodoActivity.patients.get(i).getPrescription().getApproved() == 1 ){ 
				approveCount = approveCount+1;	
			}
		}
		return approveCount;
	}

	/**
	 * Attach or detach both box listeners together, so code that sets the boxes can avoid
	 * triggering handlers.
	 */
	private void registerForApproveRejectPrescriptionEvents(boolean register) {
		if (register) {
			approveCheckBox.setOnCheckedChangeListener(approveRejectCheckboxListener);
			rejectBox.setOnCheckedChangeListener(approveRejectCheckboxListener);
		} else {
			approveCheckBox.setOnCheckedChangeListener(null);
			rejectBox.setOnCheckedChangeListener(null);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // On success the screen closes with REJECT_RESULT and the patient's index. On failure or
        // cancel only the reject box is cleared, with listeners detached so no handler runs.
        if (isRejectCalled) {
        	// RejectActivity sets this static flag to false when it starts or is cancelled, and to
        	// true just before it finishes after a successful request.
        	if(ApplicationEx.isRejectSuccess){
        		// The patient's index is returned so the caller knows which prescription was
        		// rejected.
        		getIntent().putExtra("PATIENT_LOCATION", currentSelectedPatientLocation);
        		setResult(TodoActivity.REJECT_RESULT,getIntent());
        		finish();
        	}else {
                registerForApproveRejectPrescriptionEvents(false);
                rejectBox.setChecked(false);
                registerForApproveRejectPrescriptionEvents(true);
        	}
        }
    }

	/**
	 * Lists the line items of whichever patient currentSelectedPatientLocation points at; item ids
	 * are the list positions.
	 */
	private class PrescriptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null patient gives an empty gallery.
			return TodoActivity.patients.get(currentSelectedPatientLocation) != null ? TodoActivity.patients.get(currentSelectedPatientLocation).getPrescription().getLineItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return TodoActivity.patients.get(currentSelectedPatientLocation).getPrescription().getLineItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycles the gallery's convertView and inflates only when there is none.
			if (view == null) {
				view = LayoutInflater.from(PrescriptionDetailsActivity.this).inflate(R.layout.view_layout_product, null);
			}
			LineItem item = (LineItem) getItem(position);

			TextView descriptionText = (TextView) view.findViewById(R.id.tv_description);
			descriptionText.setText(item.getName());

			TextView productCode = (TextView) view.findViewById(R.id.tv_productCode);
			productCode.setText(item.getProductCode().trim());

			TextView daysReserved = (TextView) view.findViewById(R.id.tv_daysreserved);
			daysReserved.setText("" + item.getDaysReserved());

			TextView maxQty = (TextView) view.findViewById(R.id.tv_maxquantity);
			maxQty.setText("" + item.getMaxQuantity());

			TextView uOM = (TextView) view.findViewById(R.id.tv_unitofmeasure);
			uOM.setText(item.getUnitOfMeasure());

			TextView packFactor = (TextView) view.findViewById(R.id.tv_packfactor);
			packFactor.setText(item.getPackFactor());

			// Unsigned items are highlighted, and signed ones get a transparent background so that
			// a recycled view does not keep an old highlight.
			if (!item.isSigned()) {
				view.findViewById(R.id.description_layout).setBackgroundResource(R.drawable.highlight);
				view.findViewById(R.id.productCode_layout).setBackgroundResource(R.drawable.highlight);
			} else {
				view.findViewById(R.id.description_layout).setBackgroundResource(R.color.color_transperent);
				view.findViewById(R.id.productCode_layout).setBackgroundResource(R.color.color_transperent);
			}
			return view;
		}
	}
	
	/**
	 * Started with startActivity, not for a result; the outcome comes back through
	 * ApplicationEx.isRejectSuccess, checked in onResume.
	 */
	private void startRejectPrescriptionActivity(){
        isRejectCalled = true;
        Intent intent =new Intent(this,RejectActivity.class);
        // Passed as a Serializable extra; RejectActivity reads it with getSerializable.
        intent.putExtra("PRESCRIPTION", getPatient().getPrescription());
        startActivity(intent);
    }

	private void displayeSignConfirmationDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View prescriptionApprove = inflater.inflate(R.layout.prescription_esign_confirmation, null);
		// Any earlier dialog reference is replaced by the new one.
		if (commonDialog != null) {
			commonDialog = null;
		}
		commonDialog = UIHelper.createDialog(this, prescriptionApprove);
		commonDialog.setView(prescriptionApprove);
		// The dialog cannot be cancelled, so the user must choose Close or eSign. Close runs
		// checkApproveCount, which may finish the screen with APPROVE_ALL_SUCCESS.
		commonDialog.setCancelable(false);
		
        ((TextView)prescriptionApprove.findViewById(R.id.priscription_general_text_label)).setText("Would you like to eSign the approved prescription?");
		Button closeButton = (Button) prescriptionApprove.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				// Closing without eSigning runs the pending check, which finishes the screen only
				// if every prescription is approved.
				checkApproveCount();
			}
		});

		Button eSignButton = (Button) prescriptionApprove.findViewById(R.id.btn_eSign);
		eSignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				// eSign hands the approved total to ApproveActivity.
				startApprovePrescriptionActivity();
			}
		});
	}
	
	private void startApprovePrescriptionActivity(){
		Intent intent =new Intent(this, ApproveActivity.class);
		TodoActivity.approvedCountwas = getApproveCounts();
		intent.putExtra("totalApproveCount", TodoActivity.approvedCountwas);
        startActivityForResult(intent,0);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// APPROVE_SUCCESS from ApproveActivity is passed up to this screen's caller, and this screen
		// finishes.
		if(resultCode == TodoActivity.APPROVE_SUCCESS) {
			// Set without an intent, so no extras go back with APPROVE_SUCCESS.
			setResult(TodoActivity.APPROVE_SUCCESS);
			finish();
		} 
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
