/*
 * Screen where the logged-in user changes the password and answers two security questions.
 * onCreate fills both question spinners from the current user's lists and wires up the fields.
 * Submit validates every field, turns the spinner positions into question ids, and queues a
 * ChangePasswordService on the shared operations queue while a progress dialog blocks the screen.
 * The running service is handed to the next instance across a configuration change. Its finish or
 * failure callback dismisses the dialog, then either closes the screen with the password-change
 * flag cleared or, on an unauthorized error, clears the user and goes back to login.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.SecurityQuestion;
import com.belvato.homecareservices.esignature.services.ChangePasswordService;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

/**
 * This class implements the Change Password Screen
 */
public class ChangePassword extends BaseSinglePaneActivity implements  ChangePasswordService.ChangePasswordServiceListener

{
	private EditText curentPasswordEditText;
	private EditText newPasswordEditText;
	private EditText reEnterPasswordEditText;
    private EditText securityQuestionAnswerEditText1;
    private EditText securityQuestionAnswerEditText2;

	/**
	 * checkAndDisplayError fills these from the fields and the submit handler then sends them, so
	 * validation must run before the request is built.
	 */
	private String currentPassword;
	private String newPassword;
	private String reEnterPassword;
	private String ansQuestion1;
	private String ansQuestion2;
	
	private ProgressDialog progressDialog;
	/**
	 * Non-null only while a request is in flight; this is what
	 * onRetainCustomNonConfigurationInstance hands to the next instance.
	 */
	private ChangePasswordService postChangePasswordService;
    private Spinner securityQuestionSpinner1;
    private Spinner securityQuestionSpinner2;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_screen); 
        
        getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
        getSupportHeaderHelper().setLableDetails(getString(R.string.change_password));
        
        curentPasswordEditText = (EditText)findViewById(R.id.et_cuurentpassword);
        newPasswordEditText = (EditText)findViewById(R.id.et_new_password);
        
        securityQuestionSpinner1 = (Spinner)findViewById(R.id.sp_question1);
        securityQuestionSpinner2 = (Spinner)findViewById(R.id.sp_question2);

        // Fill the spinners with the available security questions
        ArrayAdapter<SecurityQuestion> adapter1 = new ArrayAdapter<SecurityQuestion>(this, android.R.layout.simple_spinner_item,
                ApplicationEx.currentUser.getSecurityQuestions1());
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityQuestionSpinner1.setAdapter(adapter1);

        ArrayAdapter<SecurityQuestion> adapter2 = new ArrayAdapter<SecurityQuestion>(this, android.R.layout.simple_spinner_item,
                ApplicationEx.currentUser.getSecurityQuestions2());
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityQuestionSpinner2.setAdapter(adapter2);

        reEnterPasswordEditText = (EditText)findViewById(R.id.et_reenterpassword);
        securityQuestionAnswerEditText1 = (EditText)findViewById(R.id.ev_answer1);
        securityQuestionAnswerEditText2 = (EditText)findViewById(R.id.ev_answer2);        
        
        Button btnSubmit = (Button)findViewById(R.id.btn__submit);
        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        

        // The password fields keep the default typeface and mask their input.
        curentPasswordEditText.setTypeface(Typeface.DEFAULT);
        curentPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        newPasswordEditText.setTypeface(Typeface.DEFAULT);
        newPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        
        reEnterPasswordEditText.setTypeface(Typeface.DEFAULT);
        reEnterPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        
        curentPasswordEditText.addTextChangedListener(UIHelper.removeErrorIndication(curentPasswordEditText));
        newPasswordEditText.addTextChangedListener(UIHelper.removeErrorIndication(newPasswordEditText));
        reEnterPasswordEditText.addTextChangedListener(UIHelper.removeErrorIndication(reEnterPasswordEditText));
        securityQuestionAnswerEditText1.addTextChangedListener(UIHelper.removeErrorIndication(securityQuestionAnswerEditText1));
        securityQuestionAnswerEditText2.addTextChangedListener(UIHelper.removeErrorIndication(securityQuestionAnswerEditText2));
        
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// If LoginActivity is already below this screen in the task, CLEAR_TOP finishes
				// this screen and anything else above the login screen.
				intent.setClass(ChangePassword.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                boolean validation = checkAndDisplayError();
                if (validation == true)
                {
                    // The positions index the same lists the adapters were built from, so position
                    // n maps to the nth SecurityQuestion and its id.
                    int securityQuestion1 = securityQuestionSpinner1.getSelectedItemPosition();
                    int securityQuestion2 = securityQuestionSpinner2.getSelectedItemPosition();
                    String securityQuestionId1 = ApplicationEx.currentUser.getSecurityQuestions1().get(securityQuestion1).getId();
                    String securityQuestionId2 = ApplicationEx.currentUser.getSecurityQuestions2().get(securityQuestion2).getId();

                    postChangePasswordService = new ChangePasswordService(getApplicationContext(), ApplicationEx.currentUser);
                    postChangePasswordService.postChangePasswordData(currentPassword, newPassword, reEnterPassword, ansQuestion1,
                                                                     ansQuestion2, securityQuestionId1, securityQuestionId2);

                    // The listener is attached before the service is queued, so even a quick
                    // result reaches this activity.
                    postChangePasswordService.setListener(ChangePassword.this);
                    ApplicationEx.operationsQueue.execute(postChangePasswordService);
                    progressDialog = null;
                    // The dialog is not cancelable, so only the finish or failure callback removes
                    // it.
                    progressDialog = ProgressDialog.show(ChangePassword.this, null,
                            getString(R.string.loading), false, false);
                }
            }
        });

        // A request still running when the screen was re-created, by a rotation for example,
        // reports to this instance, which waits for it as the old one did.
        postChangePasswordService = (ChangePasswordService) getLastCustomNonConfigurationInstance();
        if (postChangePasswordService != null)
        {
            postChangePasswordService.setListener(this);
            // A fresh dialog is shown because the old one belonged to the destroyed instance.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), false, false);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        return postChangePasswordService;
    }
    
    /**
     * Checks boundary conditions and displays error message
     * 
     * @return true if all fields are properly field and
     * false otherwise.
     */
    private boolean checkAndDisplayError()
    {
    	// Every check runs instead of stopping at the first failure, so all fields with a problem
    	// are marked at once.
    	boolean validation =true;
	  	   currentPassword = curentPasswordEditText.getText().toString();
	   	   newPassword = newPasswordEditText.getText().toString();
	   	   reEnterPassword = reEnterPasswordEditText.getText().toString();
	   	   ansQuestion1 = securityQuestionAnswerEditText1.getText().toString();
	   	   ansQuestion2 = securityQuestionAnswerEditText2.getText().toString();
	   	   
	   	   if(TextUtils.isEmpty(currentPassword))	 
	   	   {
	   	 	 curentPasswordEditText.setError(getString(R.string.changepassword_CurrentPassword));
	   	 	 validation = false;
	   	   }
	   	  if(TextUtils.isEmpty(newPassword))	  
		  {
			 newPasswordEditText.setError(getString(R.string.changepassword_NewPassword));
			 validation = false;
		  }
	   	 // This also matches when both fields are empty, and setError then replaces the
	   	 // empty-new-password message with the same-as-current one. Example: current "abc", new
	   	 // "abc" and re-entered empty marks the new field as unchanged and the re-enter field as
	   	 // empty.
	   	 if(TextUtils.equals(currentPassword, newPassword))
		  {
			newPasswordEditText.setError(getString(R.string.changePasswordError_message_NewAndCurrent));
			validation = false;
		  }
	   	if(TextUtils.isEmpty(reEnterPassword))	 
		{
			reEnterPasswordEditText.setError(getString(R.string.changePasswordError_message_ReEnterNewPassword));
			validation = false;
		}
		// The match check runs only when the re-entered password is present, so an empty field
		// gets just the empty message; new "abc1" with re-entered "abc2" flags a mismatch.
		if (!TextUtils.isEmpty((reEnterPasswordEditText.getText().toString())))
    	{
    		if(TextUtils.equals(newPassword, reEnterPassword)){
    		
    		}
    		else
    		{
    			reEnterPasswordEditText.setError(getString(R.string.changePasswordError_message_NewAndReEnterPasswordNotMantch));
    			validation = false;
    		}
    	}
	   	if(TextUtils.isEmpty(ansQuestion1))	 
	   	{
	   	 	securityQuestionAnswerEditText1.setError(getString(R.string.changePasswordError_message_Answer1));
	   	 	validation = false;
	   	}
		if(TextUtils.isEmpty(ansQuestion2))	 
	   	{
	   	 	securityQuestionAnswerEditText2.setError(getString(R.string.changePasswordError_message_Answer2));
	   	 	validation = false;
	   	}
	
		return validation;
    }

	
    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.
     * 
     * 
     * @return You must return true for the menu to be displayed;
     *         if you return false it will not be shown.
     * 
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    
    @Override
    public void onBackPressed()
    {
    	// Back opens LoginActivity with CLEAR_TOP and then lets the default handling finish this
    	// screen.
    	Intent loginIntent = new Intent(this, LoginActivity.class);
    	loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(loginIntent);
		super.onBackPressed();
    }

	@Override
	public void onChangePasswordServiceFinished()
	{
		// Clearing the reference stops a finished request from being retained across a later
		// configuration change.
		postChangePasswordService = null;
		ApplicationEx.currentUser.setPasswordChangeRequired(false);
		progressDialog.dismiss();
    	Toast.makeText(this, getString(R.string.your_password_has_been_changed), Toast.LENGTH_SHORT).show();
        finish();
	}

	@Override
	public void onChangePasswordServiceFailed(int errorNumber, String errorMsg)
	{
		postChangePasswordService = null;
		progressDialog.dismiss();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        // Only an unauthorized error logs the user out; other errors leave the form open with the
        // entered values for another try.
        if(errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED)
        {
			ApplicationEx.currentUser = null;
        	Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
	}
}
