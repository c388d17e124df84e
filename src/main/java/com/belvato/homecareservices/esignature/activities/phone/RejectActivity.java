/*
 * Collects a rejection comment for one prescription, received as a Serializable extra, and submits
 * it with RejectPrescriptionService on ApplicationEx.operationsQueue. A non-cancelable progress
 * dialog shows while the request runs. The launching screen learns the outcome only through the
 * static ApplicationEx.isRejectSuccess, which is cleared when the screen opens and on cancel, and
 * set true on success just before finishing. On failure the screen stays open with an error toast,
 * and an unauthorized error also clears the current user and opens LoginActivity.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.entities.Prescription;
import com.belvato.homecareservices.esignature.services.RejectPrescriptionService;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

public class RejectActivity extends Activity {

    private Prescription prescription;
    private Button submitButton;
    private Button cancelButton;
    private EditText commentEditText;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescription_rejection_screen);

        // Cleared on every open, so a true value left by an earlier rejection cannot make the
        // caller's onResume treat this one as succeeded.
        ApplicationEx.isRejectSuccess = false;
        final Intent intent  = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // Stays null when the intent carries no extras.
                prescription = (Prescription) extras.getSerializable("PRESCRIPTION");
            }
        }

        commentEditText = (EditText) findViewById(R.id.et_comments);
        commentEditText.addTextChangedListener(UIHelper.removeErrorIndication(commentEditText));

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEditText.getText().toString();
                // TextUtils.isEmpty only checks length, so a comment of spaces is submitted, while
                // an empty one only sets an error on the field.
                if(!TextUtils.isEmpty(comment)){
                    RejectPrescriptionService prps = new RejectPrescriptionService(ApplicationEx.currentUser,RejectActivity.this,prescription, commentEditText.getText().toString());
                    prps.setListener(new RejectPrescriptionService.RejectPrescriptionServiceListener() {

                        @Override
                        public void onRejectPrescriptionServiceFinished() {
                            Log.d("RejectActivity.onCreate(...).new OnClickListener() {...}.onClick(...).new RejectPrescriptionServiceListener() {...}", "onRejectPrescriptionServiceFinished :: Response Received");
                            // loadingDialog is assigned only after the service is queued, so each
                            // callback checks it for null; an exception from dismissing is
                            // printed, and the toast and finish still run.
                            if(loadingDialog != null) {
                            	try {
									loadingDialog.dismiss();
									loadingDialog.cancel();
									Log.d(RejectActivity.class.getSimpleName(), "onRejectPrescriptionServiceFinished :: LoadingDialog :: Removed");
								} catch (Exception e) {
									e.printStackTrace();
								}
                            }
                            Toast.makeText(RejectActivity.this, R.string.sign_request_complete, Toast.LENGTH_LONG).show();
                            // Set before finish so that the previous screen's onResume sees the
                            // success and closes with REJECT_RESULT.
                            ApplicationEx.isRejectSuccess = true;
                            RejectActivity.this.finish();
                        }

                        @Override
                        public void onRejectPrescriptionServiceFailed(int errorNumber, String errorMsg) {
                            if(loadingDialog != null) {
                            	try {
									loadingDialog.dismiss();
									loadingDialog.cancel();
									Log.d(RejectActivity.class.getSimpleName(), "onRejectPrescriptionServiceFinished :: LoadingDialog :: Removed");
								} catch (Exception e) {
									e.printStackTrace();
								}
                            }
                            // The flag stays false and the screen stays open, so the user can
                            // retry or cancel.
                            Toast.makeText(RejectActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            if(errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED){
                                ApplicationEx.currentUser = null;
                                Intent intent  = new Intent(RejectActivity.this,LoginActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the
                                // task, the activities above it are closed.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    ApplicationEx.operationsQueue.execute(prps);
                    Log.d(RejectActivity.class.getSimpleName(), "onClick :: LoadingDialog :: Created");
                    // The last argument makes the dialog non-cancelable, so the user cannot
                    // dismiss it while the request is pending.
                    loadingDialog = ProgressDialog.show(RejectActivity.this, "", "Loading...", true, false);

                } else {
                    commentEditText.setError(getString(R.string.prescription_rejectComment));
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Finishing with the flag false makes PrescriptionDetailsActivity's onResume clear
            	// the reject box without running its handlers.
            	ApplicationEx.isRejectSuccess = false;
                RejectActivity.this.finish();
            }
        });
    }
}
