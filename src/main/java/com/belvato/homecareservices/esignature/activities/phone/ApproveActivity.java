package com.belvato.homecareservices.esignature.activities.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.adapter.ClinicsWithPhysicianAdapter;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.ClinicPhysician;
import com.belvato.homecareservices.esignature.entities.Patient;
import com.belvato.homecareservices.esignature.entities.Physician;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.services.ApprovePrescriptionService;
import com.belvato.homecareservices.esignature.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApproveActivity extends BaseSinglePaneActivity {
    private Button submitButton, cancelButton;
    private CheckBox approveTermsCheckBox;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private TextView onBehalfOfUserError, approveTermsError;
    /**
     * Static, so other classes can read or reset the chosen name. It holds the last value Done
     * wrote until Cancel clears it.
     */
    public static TextView onBehalfOfNameTextView;
    private ArrayList<Physician> usersOnBehalfOfSpinner;
    private ArrayList<Clinic> clinicsName;
    private ClinicsWithPhysicianAdapter mAdapter;
    private ListView onBehalfOfUserList;
    private TextView onBehalfOfUserSelect;
    static ArrayList<Patient> patients;
    public static RelativeLayout rel;
    ScrollView submit_prescriptiom;
    Button btn_cancel, btn_done;
    private TextView approvalCount;
    private ProgressDialog loadingDialog;
    /**
     * Static shared field; nothing in this class assigns or reads it.
     */
    public static String onBehalfOfUser = "";
    ClinicPhysician clinicphysician;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescription_approval_screen);
        init();
    }

    /**
     * Wires every view and listener. The listeners refer to rel and mAdapter, which are assigned
     * later, but they only run on clicks after init has finished.
     */
    private void init() {
        TextView headerText = (TextView) findViewById(R.id.header_lable);
        approvalCount = (TextView) findViewById(R.id.approval_lable);
        // The count defaults to 0 when the extra is missing. Any value other than 1, including 0,
        // takes the plural branch. For example, 3 gives the plural header and the approve label
        // followed by "3" and the plural word.
        int totalApproveCount = getIntent().getIntExtra("totalApproveCount", 0);
        if (totalApproveCount == 1) {
            headerText.setText(R.string.submit_Prescription);
            approvalCount.setText(getString(R.string.prescription_approve_lable) + " " + String.valueOf(totalApproveCount) + " " + getString(R.string.prescription));
        } else {
            headerText.setText(R.string.submit_Prescriptions);
            approvalCount
                    .setText(getString(R.string.prescription_approve_lable) + " " + String.valueOf(totalApproveCount) + " " + getString(R.string.prescriptions));
        }
        String userName = ApplicationEx.currentUser.getUsername();
        usernameEditText = (EditText) findViewById(R.id.et_username);
        usernameEditText.addTextChangedListener(UIHelper.removeErrorIndication(usernameEditText));
        passwordEditText = (EditText) findViewById(R.id.et_password);
        passwordEditText.addTextChangedListener(UIHelper.removeErrorIndication(passwordEditText));
        // When the logged-in user has a stored username, the field is prefilled and focus moves to
        // the password, so the user only types the password.
        if (!(TextUtils.isEmpty(userName))) {
            usernameEditText.setText(userName);
            passwordEditText.requestFocusFromTouch();
        }
        onBehalfOfNameTextView = (TextView) findViewById(R.id.tv_behalf_name);
        onBehalfOfUserList = (ListView) findViewById(R.id.user_listview);
        onBehalfOfUserError = (TextView) findViewById(R.id.behlaf_error_message);
        approveTermsError = (TextView) findViewById(R.id.esign_error_text);
        btn_cancel = (Button) findViewById(R.id.btn_cancel1);
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Clearing the name means validateAndShowErrorIfEmpty treats the selection as
                    // missing again when the user has physicians.
                    onBehalfOfNameTextView.setText("");
                    rel.setVisibility(View.GONE);
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is non-null here because the panel only becomes visible through the
                // selection click, which builds the adapter first.
                onBehalfOfNameTextView.setText(mAdapter.getUniqueSelectedClinicPhysicianNames());
                rel.setVisibility(View.GONE);
            }
        });
        rel = (RelativeLayout) findViewById(R.id.user_rel_lay);
        // The picker panel starts hidden and is shown only by the selection click below.
        rel.setVisibility(View.GONE);
        onBehalfOfUserSelect = (TextView) findViewById(R.id.tv_behalf_selection);
        onBehalfOfUserSelect.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                if (onBehalfOfNameTextView != null) {
                    // Hides the soft keyboard so it does not cover the overlay panel.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    rel.setVisibility(View.VISIBLE);
                    onBehalfOfUserError.setVisibility(View.GONE);
                    String name = (String) onBehalfOfNameTextView.getText();
                    // A new adapter is built on every open, so ticks from an earlier opening are
                    // not carried over. The name text keeps its old value until Done or Cancel.
                    usersOnBehalfOfSpinner = ApplicationEx.currentUser.getPhysicians();
                    clinicsName = ApplicationEx.clinics;
                    mAdapter = new ClinicsWithPhysicianAdapter(ApproveActivity.this);
                    // one adapter group per clinic that has an approved prescription
                    Set<Integer> adapterClientIds = new HashSet<Integer>();
                    for (int i = 0; i < TodoActivity.patients.size(); i++) {
                        Patient patient = TodoActivity.patients.get(i);
                        if (patient.getPrescription().getApproved() == 1) {
                            Log.i("PATIENT_APPROVED", "PATIENT_APPROVED Clinic ID: " + patient.getPrescription().getClinic().getid());
                            // This first object only supplies the clinic id for the duplicate
                            // check. The set's add returns false for a clinic already seen. For
                            // example, approved patients at clinics 5, 5 and 7 produce two groups.
                            // The second clinic-5 patient is skipped, so each group uses the
                            // prescription id of the first approved patient of its clinic.
                            clinicphysician = new ClinicPhysician(patient.getPrescription().getClinic().getName(), "", patient.getPrescription().getClinic().getid(), 0, "", 0);
                            if (adapterClientIds.add(clinicphysician.getClinicId())) {
                                List<ClinicPhysician> patientClinicPhysicians = new ArrayList<ClinicPhysician>();
                                for (int physicianIndex = 0; physicianIndex < usersOnBehalfOfSpinner.size(); physicianIndex++) {
                                    // Each physician's clinic list is raw, and every element is
                                    // turned into an int through toString. A non-numeric element,
                                    // or a non-numeric physician id, makes Integer.parseInt throw
                                    // NumberFormatException.
                                    ArrayList ClinicID = usersOnBehalfOfSpinner.get(physicianIndex).getClincs();
                                    int _ClinicID = patient.getPrescription().getClinic().getid();
                                    for (int j = 0; j < ClinicID.size(); j++) {
                                        int clinic_id = Integer.parseInt(ClinicID.get(j).toString());
                                        // A physician joins the group once for each matching
                                        // clinic entry in their list. The entry carries the
                                        // physician's name, numeric id and key plus the
                                        // prescription id.
                                        if (clinic_id == _ClinicID) {
                                            Log.i("inside IF::" + usersOnBehalfOfSpinner.get(physicianIndex).getId() + " "
                                                    + usersOnBehalfOfSpinner.get(physicianIndex).getName(), "Inside IF");
                                            clinicphysician = new ClinicPhysician(patient.getPrescription().getClinic().getName(), usersOnBehalfOfSpinner.get(physicianIndex)
                                                    .getName(), patient.getPrescription().getClinic().getid(), Integer.parseInt(usersOnBehalfOfSpinner.get(physicianIndex)
                                                    .getId()), usersOnBehalfOfSpinner.get(physicianIndex).getKey(), patient.getPrescription().getId());
                                            patientClinicPhysicians.add(clinicphysician);
                                        }
                                    }
                                }
                                // The group is added even when it is empty, meaning no physician
                                // of the user covers that clinic.
                                mAdapter.addItem(patientClinicPhysicians);

                            }
                        }
                    }
                    onBehalfOfUserList.setAdapter(mAdapter);
                }

            }
        });
        LinearLayout onBehalfOfLayout = (LinearLayout) findViewById(R.id.onbehlf_of);
        View onBehalfOfDivider = findViewById(R.id.divider_on_behalf_of);
        // With no physicians the on-behalf-of section is hidden, and the matching physicians-count
        // check in validation makes the choice optional.
        if (ApplicationEx.currentUser.getPhysicians().size() == 0) {
            onBehalfOfLayout.setVisibility(View.GONE);
            onBehalfOfDivider.setVisibility(View.GONE);

        }
        approveTermsCheckBox = (CheckBox) findViewById(R.id.chk_terms);
        approveTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box clears the terms error. Unchecking leaves it hidden until
                // the next submit attempt.
                if (isChecked)
                    approveTermsError.setVisibility(View.GONE);

            }
        });
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateAndShowErrorIfEmpty()) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    User user = new User();
                    user.setUsername(usernameEditText.getText().toString());
                    user.setPassword(passwordEditText.getText().toString());
                    // Stays null when the picker was never opened, and the service receives that
                    // null.
                    ArrayList<ClinicPhysician> selectedClinicsPhysician = null;
                    if (mAdapter != null) {
                        mAdapter.getClinicPhysician();
                        selectedClinicsPhysician = mAdapter.getClinicPhysician();
                    }
                    ApprovePrescriptionService ppas = new ApprovePrescriptionService(user, ApproveActivity.this, TodoActivity.patients, selectedClinicsPhysician);
                    ppas.setListener(new ApprovePrescriptionService.ApprovePrescriptionServiceListener() {
                        @Override
                        public void onApprovePrescriptionServiceFinished(boolean wasMultiple) {
                            Log.d("ApproveActivity", "onApprovePrescriptionServiceFinished :: Response Received");
                            // The dialog may be null if the callback arrives before one was
                            // created. Dismiss and cancel are each guarded so a failure in either
                            // does not stop the result from being set.
                            if (null != loadingDialog) {
                                try {
                                    loadingDialog.dismiss();
                                    try {
                                        loadingDialog.cancel();
                                    } catch (Exception e) {
                                    }
                                    Log.d("ApproveActivity", "onApprovePrescriptionServiceFailed :: LoadingDialog :: Removed");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            setResult(TodoActivity.APPROVE_SUCCESS);
                            Log.d("ApproveActivity", "onPostPrescriptionApproveServiceFinished :: 2");
                            finish();
                        }

                        @Override
                        public void onApprovePrescriptionServiceFailed(int errorNumber, String errorMsg) {
                            Log.d("ApproveActivity", "onApprovePrescriptionServiceFailed :: Error received");
                            if (null != loadingDialog) {
                                try {
                                    loadingDialog.dismiss();
                                    loadingDialog.cancel();
                                    Log.d("ApproveActivity", "onApprovePrescriptionServiceFailed :: LoadingDialog :: Removed");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The screen stays open with the entered values so the user can
                            // correct them and submit again.
                            Toast.makeText(ApproveActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                    ApplicationEx.operationsQueue.execute(ppas);
                    Log.d("ApproveActivity", "LoadingDialog :: Created");
                    // The dialog is indeterminate and not cancelable, so the user cannot interact
                    // until a service callback dismisses it.
                    loadingDialog = ProgressDialog.show(ApproveActivity.this, "", "Loading...", true, false);
                    Log.d("ApproveActivity", "LoadingDialog :: isVisible");
                }
            }
        });
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getResults(ArrayList<ClinicPhysician> cp) {
    }

    private Patient getPatient() {
        return TodoActivity.patients.get(PrescriptionDetailsActivity.currentSelectedPatientLocation);
    }

    /**
     * All four checks always run, so every failing field shows its error at once. The method
     * returns true only when none failed. For example, an empty password with the box unchecked
     * sets two errors and returns false.
     */
    private boolean validateAndShowErrorIfEmpty() {
        boolean returnValue = true;
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            usernameEditText.setError(getString(R.string.error_username));
            returnValue = false;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.password_error_message));
            returnValue = false;
        }
        // A chosen physician name is required only when the current user has at least one
        // physician to act for.
        if ((TextUtils.isEmpty(onBehalfOfNameTextView.getText().toString())) && (ApplicationEx.currentUser.getPhysicians().size() > 0)) {
            onBehalfOfUserError.setVisibility(View.VISIBLE);
            returnValue = false;
        }
        if (!approveTermsCheckBox.isChecked()) {
            approveTermsError.setVisibility(View.VISIBLE);
            returnValue = false;
        }
        return returnValue;
    }
}
