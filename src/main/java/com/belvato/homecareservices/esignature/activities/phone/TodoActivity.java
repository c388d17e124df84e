/*
 * Shows, for a phone, every prescription from the clinics in ApplicationEx as one list, with each
 * clinic's name heading its first row. populatePrescriptionList flattens the clinics into the
 * static patients list, which the adapter, the header label and the badge button all read. A
 * tapped row opens PrescriptionDetailsActivity with its flattened position, and that screen's
 * result code decides whether rows are refreshed, removed or sent on to ApproveActivity. The flag
 * toDisplayResultDialog and the static approvedCountwas carry an approval result from
 * onActivityResult to onResume, where a thank-you dialog is shown once.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.Patient;
import com.belvato.homecareservices.esignature.entities.Prescription;
import com.belvato.homecareservices.esignature.utils.UIHelper;

import java.util.ArrayList;

public class TodoActivity extends BaseSinglePaneActivity implements ListView.OnItemClickListener {

	/**
	 * Result codes compared with resultCode in onActivityResult.
	 */
	public static final int ACCEPT_RESULT = 1002;
	public static final int REJECT_RESULT = 1003;
	/**
	 * Request code for the detail screen; branching in onActivityResult uses only the result code.
	 */
	public static final int PATIENTS_DETAIL = 1001;
	public static final int APPROVE_SUCCESS = 1004;
	public static final int APPROVE_ALL_SUCCESS = 1005;

	private TextView headerLabelTextView;
	private ListView prescriptionListView;
	private PrescriptionListAdapter prescriptionListAdapter;
	private ArrayList<Clinic> clinics;
	private int clinicID = 0;
	/**
	 * Shared flattened list, rebuilt in populatePrescriptionList; row positions index into it.
	 */
	static ArrayList<Patient> patients;
	private TextView headerBadgeCount;	
	private Button headerEsignBadgeButton;
	/**
	 * Taken from the APPROVED_COUNT extras; a missing extra gives -1, which hides the badge.
	 */
	private int totalApproveCount;
	/**
	 * Set on APPROVE_SUCCESS and consumed in onResume, so the dialog appears once.
	 */
	private boolean toDisplayResultDialog;
	
	/**
	 * Number of approved rows just removed; more than one selects the plural thank-you text.
	 */
	public static int approvedCountwas;
	
	private UIHelper.BaxterDialog commonDialog;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.todo_singlepane_activity);
		
		super.onCreate(savedInstanceState);
		toDisplayResultDialog=false;
		// Defaults to 0 when the extra is absent.
		clinicID = getIntent().getIntExtra("CLINIC_ID", 0);
		headerLabelTextView = (TextView) findViewById(R.id.header_lable);
		headerEsignBadgeButton = (Button) findViewById(R.id.header_bedge_button);
		headerEsignBadgeButton.setOnClickListener(headerbadgeButtonListener);
		headerBadgeCount = (TextView)findViewById(R.id.header_bedge);
		// Hidden until a result reports an approved count above zero.
		headerBadgeCount.setVisibility(View.GONE);

		clinics = ApplicationEx.clinics;
		prescriptionListView = (ListView) findViewById(R.id.prescription_list);
		prescriptionListAdapter = new PrescriptionListAdapter();
		prescriptionListView.setAdapter(prescriptionListAdapter);
		prescriptionListView.setOnItemClickListener(this);
		// Returns the flattened index of the chosen clinic's first row, so the list opens scrolled
		// to it.
		int selectedPos = populatePrescriptionList(clinicID);
		prescriptionListView.setSelection(selectedPos);
		refreshScreenHeaderLabel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case R.id.menu_todo:
			// The to-do item is neither handled here nor passed on to the superclass.
			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PrescriptionDetailsActivity.class);
		// Flattened index; a reject result returns it as PATIENT_LOCATION so the same row can be
		// removed.
		intent.putExtra("PATIENT_LOCATION", position);
		intent.putExtra("APPROVED_COUNT", totalApproveCount);
		
		startActivityForResult(intent, PATIENTS_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == ACCEPT_RESULT) {
			// An accept only changes a row's approved tick, so no row is removed.
			prescriptionListAdapter.notifyDataSetChanged();
			totalApproveCount = data.getIntExtra("APPROVED_COUNT", -1);
		} else if (resultCode == REJECT_RESULT) {
			totalApproveCount = data.getIntExtra("APPROVED_COUNT", -1);
			// A missing extra gives -1, which removeRejectedPrescriptionFromList ignores.
			removeRejectedPrescriptionFromList(data.getIntExtra("PATIENT_LOCATION", -1));
		} else if(resultCode == APPROVE_SUCCESS){	
			removeAllApprovePatients();// removing all the Patients from TodoList whose prescription were approved.
			prescriptionListAdapter.notifyDataSetChanged();
			
			refreshScreenHeaderLabel();
			
			// onActivityResult runs before onResume, so the dialog is deferred until the screen is
			// visible again.
			toDisplayResultDialog = true;
			
			Log.d("TodoActivity.java", "onActivityResult :: to disaplayThanks dialog");
		} else if(resultCode == APPROVE_ALL_SUCCESS){
			prescriptionListAdapter.notifyDataSetChanged();
			totalApproveCount = data.getIntExtra("APPROVED_COUNT", -1);
			// Once every remaining row is approved, the approve screen opens without a badge tap.
			if(patients.size() == totalApproveCount){// all elements approved hence open approve screen
				startApprovePrescriptionActivity();
			}
		}
		
		// Runs for every result code; after APPROVE_SUCCESS the count is 0, so the badge is
		// hidden.
		if (totalApproveCount <= 0) {
			headerBadgeCount.setVisibility(View.GONE);
		} else {
			headerBadgeCount.setVisibility(View.VISIBLE);
			headerBadgeCount.setText(totalApproveCount+"");
		}
	}
	
	private void startApprovePrescriptionActivity() {
		Intent intent = new Intent(TodoActivity.this, ApproveActivity.class);
		// Holds the count going into ApproveActivity; removeAllApprovePatients later replaces it
		// with the rows actually removed.
		approvedCountwas = totalApproveCount;
		intent.putExtra("totalApproveCount", totalApproveCount);
		// Clears any pending thank-you so it isn't shown on return from the approve screen.
		toDisplayResultDialog = false;
		startActivityForResult(intent, 0);
	}

	private void removeAllApprovePatients() {
		approvedCountwas = 0;
		// After a removal, i is stepped back so the row shifted into i is checked too. Example: [A
		// approved, B, C approved] removes A, checks B at index 0, then removes C; the list is now
		// [B], size 1 equals i, so the loop stops. Null rows are skipped.
		for(int i=0; i<TodoActivity.patients.size(); i++) {
			if(TodoActivity.patients.get(i) != null
					&& TodoActivity.patients.get(i).getPrescription().getApproved() == 1) {
				approvedCountwas++;
				Patient removed = TodoActivity.patients.remove(i);
				if(TodoActivity.patients.size() != i) {
					// the clinic title moves on to the row that takes the removed one's place
					if (removed.isShowTitle())
						TodoActivity.patients.get(i).setShowTitle(true);
					i--;
				} else {
					break;
				}
			}
		}
		// The badge counter and the header badge are both reset, since no approved rows remain.
		totalApproveCount = 0;
		getSupportHeaderHelper().removeHeaderBadgeCount();
	}
	

	private void refreshScreenHeaderLabel() {
		
		// Only exactly one uses the singular string; zero uses the plural.
		if(patients.size() == 1) {
			headerLabelTextView.setText(patients.size()+" " + getString(R.string.prescription));
		} else {
			headerLabelTextView.setText(patients.size()+" " + getString(R.string.prescriptions));
		}

	}

	private void removeRejectedPrescriptionFromList(int patientLocation) {
		Log.d("TodoActivity", "removeRejectedPrescriptionFromList :: patientLocation : " + patientLocation);
		// A negative location removes nothing and leaves the screen as it is.
		if (patientLocation >= 0) {
			if (patients != null) {
				
				Log.d("TodoActivity", "removeRejectedPrescriptionFromList :: TodoActivity.patients :: Not Null");
				if (patients.size() > patientLocation) {
					// the clinic title moves on to the row that takes the removed one's place
					boolean passShowTitleToNextPosition = false;
					Patient patient = patients.get(patientLocation);
					if (patient.isShowTitle()) {
						passShowTitleToNextPosition = true;
					}
					patients.remove(patientLocation);
					if (passShowTitleToNextPosition) {
						// When the removed row was the last one, get throws, the exception is
						// caught, and the title is not moved.
						try {
							patient = patients.get(patientLocation);
							patient.setShowTitle(true);
						} catch (Exception e) {
							Log.d("PatientsDetailFragment",
									"removePatientsFromList :: In case all the items are removed.");
						}
					}
				}
			}
			// An empty list closes the screen; the adapter is still notified below.
			if (patients == null || patients.size() == 0) {
				Log.d("TodoActivity", "removeRejectedPrescriptionFromList :: TodoActivity.patients :: Null or size == 0");
				
				finish();
			}
			prescriptionListAdapter.notifyDataSetChanged();
			refreshScreenHeaderLabel();
			
		}
	}

	public int populatePrescriptionList(int ClinicId) {
		// A fresh list on each call, so every clinic prescription is listed again, approved or
		// not.
		patients = new ArrayList<Patient>();
		int prevPrescriptionCount = 0;
		int selectedPos = 0;
		for (int i = 0; i < clinics.size(); i++) {
			
			if(clinics.get(i).getid() == ClinicId) {
				// If no clinic matches, the result stays 0; if two clinics share the id, the later
				// one wins. Example: clinics of 3 and 2 prescriptions with the second chosen give
				// 3.
				selectedPos = prevPrescriptionCount;
			}
			
			for (int j = 0; j < clinics.get(i).getPrescriptions().size(); j++) {
				Prescription prescription = clinics.get(i).getPrescriptions().get(j);
				Patient patient = clinics.get(i).getPrescriptions().get(j).getPatient();
				
				// The patient object is changed in place to point back at this prescription, which
				// getView and the approval checks read.
				patient.setPrescription(prescription);
				// Only the first prescription of each clinic shows the clinic title; a title an
				// earlier list moved on to another row is cleared.
				patient.setShowTitle(j == 0);
				patients.add(patient);
			}
			// Running total of rows so far, the start index of the next clinic.
			prevPrescriptionCount += clinics.get(i).getPrescriptions().size();
		}
		
		return selectedPos;
	}

	public class PrescriptionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against the list not yet being built.
			return patients != null ? patients.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; clicks and rows work from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				// A new view is inflated only when none is recycled; a recycled one is reused.
				view = LayoutInflater.from(TodoActivity.this).inflate(R.layout.lst_prescription, null);
			}

			View titleView = view.findViewById(R.id.title_view);
			TextView title = (TextView) view.findViewById(R.id.title);
			// Visibility is set on every call because a recycled view keeps the previous row's
			// state.
			if (patients.get(position).isShowTitle()) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			
			title.setText(patients.get(position).getPrescription().getClinic().getName());
			TextView patiensName = (TextView) view.findViewById(R.id.patients_name);
			patiensName.setText(patients.get(position).getLastName() + ", " + patients.get(position).getFirstName());
			
			
			ImageView isApproved = (ImageView)view.findViewById(R.id.is_approved);
			// getApproved() equal to 1 marks a prescription as approved in every check in this
			// class.
			if (patients.get(position).getPrescription().getApproved() == 1) {
				isApproved.setVisibility(View.VISIBLE);
			} else {
				isApproved.setVisibility(View.GONE);
			}
			// The row's patient is stored on the view as its tag.
			view.setTag(patients.get(position));
			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (toDisplayResultDialog) { 
			toDisplayResultDialog = false;
			Log.d("TodoActivity.java", "onResume :: approvedCountwas :: " + approvedCountwas);
			// Example: two approved removals show the plural text, one shows the singular.
			if (approvedCountwas > 1) {
				displayThankYouDialog(true);
			} else {
				displayThankYouDialog(false);
			}
			// Reset so a later resume without a new result gets no stale count.
			approvedCountwas =0;
		}
	}
	
	private View.OnClickListener headerbadgeButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.header_bedge_button: {
				if(patients.size() == 0) {
					Toast.makeText(TodoActivity.this, R.string.No_prescription_found, Toast.LENGTH_SHORT).show();
				} else {
					// Counts approved rows; the approve screen opens only if at least one exists.
					int totalCount = 0;
					for(int i=0; i<patients.size(); i++) {
						Patient patient = patients.get(i);
						
						if(patient.getPrescription().getApproved() == 1) {
							totalCount = totalCount+1;
						}
					}
					if(totalCount > 0) {					
						
						startApprovePrescriptionActivity();
						
					} else {
						// With nothing approved, an error dialog asks for at least one approval.
						final View content = LayoutInflater.from(TodoActivity.this).inflate(R.layout.simple_error_screen, null);
						
						final UIHelper.BaxterDialog dialog = UIHelper.createDialog(TodoActivity.this, content);
						
						dialog.setView(content);
						
						Button btnOk = (Button)content.findViewById(R.id.btn_ok);
						btnOk.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						TextView txtMsg = (TextView)content.findViewById(R.id.error_message);
						txtMsg.setText(R.string.error_atleast_one_to_approve);						
					}
				}
			}	
			default: {
				break;
			}
			}

		}
	};
	
	private void displayThankYouDialog(boolean isMultiplePrescription){
		
		// Only the old reference is dropped here.
		if (commonDialog != null) {
			commonDialog = null;
		}
		
		View prescriptionApprove = LayoutInflater.from(TodoActivity.this).inflate(R.layout.prescription_approval_thankyou, null);
		commonDialog = UIHelper.createDialog(TodoActivity.this, prescriptionApprove);		
		
		commonDialog.setView(prescriptionApprove);
		commonDialog.setCancelable(false);
		TextView confirmationLabel = (TextView)prescriptionApprove.findViewById(R.id.approval_lable);
		if(isMultiplePrescription){
			confirmationLabel.setText(R.string.prescription_approve_confirmation_lable_multiple_presc);
		} else {
			confirmationLabel.setText(R.string.prescription_approve_confirmation_lable);
		}
		
		Button approveSubmitButton = (Button) prescriptionApprove.findViewById(R.id.btn_logoff);
		
		// With no prescriptions left, only the button that also finishes the screen is offered.
		if (patients.size() == 0) {
			approveSubmitButton.setVisibility(View.GONE);
		}
		
		// This button only dismisses and stays on the list.
		approveSubmitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				commonDialog.dismiss();
			}});

		Button approveCancelButton = (Button) prescriptionApprove.findViewById(R.id.btn_home);
		approveCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// This button also closes the to-do screen.
				commonDialog.dismiss();
				TodoActivity.this.finish();
			}});
		
	}
	
}
