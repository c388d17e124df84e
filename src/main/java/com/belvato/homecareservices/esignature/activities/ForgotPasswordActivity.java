/*
 * Runs a two-step password recovery screen whose current step is held by the visibility of
 * subDetailsLayout: GONE means the user is entering a username and email, VISIBLE means they are
 * answering security questions. The submit button checks that state, validates the visible fields
 * and enqueues either ForgotPasswordQuestionsService or ForgotPasswordAnswerService on
 * ApplicationEx.operationsQueue, showing a non-cancelable loading dialog that each listener
 * callback closes. One User object collects the username, email and question ids from step one and
 * the answers from step two before it is sent. The back key returns from step two to step one
 * instead of leaving.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.SecurityQuestion;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.services.ForgotPasswordAnswerService;
import com.belvato.homecareservices.esignature.services.ForgotPasswordQuestionsService;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.UIHelper;

import java.util.ArrayList;

/**
 * Class ForgotPasswordActivity extends BaseSinglePaneActivity.
 * <p/>
 * Purpose is to help the user if he/she forgot the password. This class asks user for user name and email
 * and if the entered data is valid it displays the user's security questions which the user must answer.
 * The answers are then sent to the server and the user is told that an email was sent.
 */
public class ForgotPasswordActivity extends BaseSinglePaneActivity {
    private EditText userNameEditText;

    private EditText userEmailEditText;

    private LinearLayout subDetailsLayout;

    private LinearLayout loginSubDetailsLayout;

    private Button submitButton;

    private Button cancelButton;

    private EditText question1EditText;

    private EditText question2EditText;

    private EditText answer1EditText;

    private EditText answer2EditText;

    /**
     * Shown after each service is enqueued and dismissed in every listener callback; it is never
     * set back to null, so the null checks only matter before the first request.
     */
    private ProgressDialog loadingDialog = null;

    private String email;
    
    private String username;

    /**
     * Shared by both steps; the answer service receives it with the username, email and question
     * ids already filled in by step one.
     */
    private User user = new User();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_screen);

		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		getSupportHeaderHelper().setLableDetails(getString(R.string.forgot_password));
        // Get handles
		userNameEditText = (EditText) findViewById(R.id.et_username);
		userEmailEditText = (EditText) findViewById(R.id.et_email);
		subDetailsLayout = (LinearLayout) findViewById(R.id.other_details_layout);
		loginSubDetailsLayout = (LinearLayout) findViewById(R.id.login_details_layout);

        question1EditText = (EditText) findViewById(R.id.ev_Question1);
        question2EditText = (EditText) findViewById(R.id.ev_Question2);

        answer1EditText = (EditText) findViewById(R.id.ev_Answer1);
        answer2EditText = (EditText) findViewById(R.id.ev_Answer2);

        submitButton = (Button) findViewById(R.id.btn_submit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        userNameEditText.addTextChangedListener(UIHelper.removeErrorIndication(userNameEditText));
        userEmailEditText.addTextChangedListener(UIHelper.removeErrorIndication(userEmailEditText));
        answer1EditText.addTextChangedListener(UIHelper.removeErrorIndication(answer1EditText));
        answer2EditText.addTextChangedListener(UIHelper.removeErrorIndication(answer2EditText));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one while the questions layout is hidden, step two once it is visible.
                if (subDetailsLayout.getVisibility() == View.GONE) {
                    if (validateFirstView()) {
                        username = userNameEditText.getText().toString();
                        email = userEmailEditText.getText().toString();

                        user.setUsername(username);
                        user.setEmail(email);

                        ForgotPasswordQuestionsService forgotPass = new ForgotPasswordQuestionsService(user, ForgotPasswordActivity.this);
                        forgotPass.setListener(new ForgotPasswordQuestionsService.ForgotPasswordQuestionsServiceListener() {
                            @Override
                            public void onForgotPasswordQuestionsServiceFinished(ArrayList<SecurityQuestion> sq) {
                            	Log.d("ForgotPasswordActivity", "onForgotPasswordQuestionsServiceFinished :: Response received");
                            	if(loadingDialog != null) {
   							 	   try {
   							 		  loadingDialog.dismiss();
   							 		  loadingDialog.cancel();
   							 		 Log.d("ForgotPasswordActivity", "onForgotPasswordQuestionsServiceFinished :: LoadingDialog :: Removed");
   								   } catch(Exception e){
   									e.printStackTrace();
   								   }
   				                }
                                // The step one fields are locked and their errors cleared, so the
                                // username and email later sent with the answers stay the ones the
                                // questions were fetched for.
                                loginSubDetailsLayout.setVisibility(View.GONE);
                                userNameEditText.setEnabled(false);
                                userNameEditText.setError(null);
                                userEmailEditText.setEnabled(false);
                                userEmailEditText.setError(null);

                                // Exactly two questions are expected; any other count shows an
                                // error toast and leaves the question fields and ids unset, yet
                                // the answer step below is still shown.
                                if (sq.size() == 2) {
                                	question1EditText.setText(sq.get(0).getQuestion());
                                	question2EditText.setText(sq.get(1).getQuestion());

                                    // Question ids, not texts, are stored on the user for the
                                    // answer request.
                                    user.setSecurityQuestion1(sq.get(0).getId());
                                    user.setSecurityQuestion2(sq.get(1).getId());
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.forgotPasswordError_question_not_received), Toast.LENGTH_LONG).show();
                                }

                                subDetailsLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onForgotPasswordQuestionsServiceFailed(int errorNumber, String errorMsg) {
                            	if(loadingDialog != null) {
      							 	   try {
      							 		  loadingDialog.dismiss();
      							 		  loadingDialog.cancel();
      							 		 Log.d("ForgotPasswordActivity", "onForgotPasswordQuestionsServiceFailed :: LoadingDialog :: Removed");
      								   } catch(Exception e){
      									e.printStackTrace();
      								   }
                                }
                                // On failure the screen stays on step one with its fields still
                                // editable, so the user can correct them and submit again.
                                Toast.makeText(ForgotPasswordActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });

                        // The request is enqueued before the dialog is created; the final false
                        // makes the dialog non-cancelable, so the user waits for a callback.
                        ApplicationEx.operationsQueue.execute(forgotPass);
                        Log.d("ForgotPasswordActivity", "onClick :: LoadingDialog :: Created");
                        loadingDialog = ProgressDialog.show(ForgotPasswordActivity.this, "", "Loading...", true, false);
                    }
                } else {
                    if (validateSecondView()) {
                    	  // Answers are taken exactly as typed, with no trimming.
                    	  user.setSecurityQuestion1Answer(answer1EditText.getText().toString());
                          user.setSecurityQuestion2Answer(answer2EditText.getText().toString());
                          
                          ForgotPasswordAnswerService pfpas = new ForgotPasswordAnswerService(user, ForgotPasswordActivity.this);
                          pfpas.setListener(new ForgotPasswordAnswerService.ForgotPasswordAnswerServiceListener() {
							
							@Override
							public void onForgotPasswordAnswerServiceFinished() {
								if(loadingDialog != null) {
   							 	   try {
   							 		  loadingDialog.dismiss();
   							 		  loadingDialog.cancel();
   							 		 Log.d("ForgotPasswordActivity", "onForgotPasswordAnswerServiceFinished :: LoadingDialog :: Removed");
   								   } catch(Exception e){
   									e.printStackTrace();
   								   }
                                }
								// The toast appends the email from the locked field, which equals
								// the one stored on the user.
								Toast.makeText(ForgotPasswordActivity.this,
										getString(R.string.forgotPassword_Email_message_Toast)+userEmailEditText.getText().toString(),
										Toast.LENGTH_SHORT).show();
								// Success closes the screen; the failure callback below only shows
								// the error and stays on step two for another try.
								finish();
							}
							
							@Override
							public void onForgotPasswordAnswerServiceFailed(int errorNumber,
									String errorMsg) {
								if(loadingDialog != null) {
   							 	   try {
   							 		  loadingDialog.dismiss();
   							 		  loadingDialog.cancel();
   							 		 Log.d("ForgotPasswordActivity", "onForgotPasswordAnswerServiceFailed :: LoadingDialog :: Removed");
   								   } catch(Exception e){
   									e.printStackTrace();
   								   }
                                }
								Toast.makeText(ForgotPasswordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							}
						});
                          
                          ApplicationEx.operationsQueue.execute(pfpas);
                          Log.d("ForgotPasswordActivity", "onClick :: LoadingDialog :: Created");
                          loadingDialog = ProgressDialog.show(ForgotPasswordActivity.this, "", "Loading...", true, false);

                        
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen at either step without calling any service.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen from showing an options menu.
        return false;
    }

    /**
     * Both empty checks run so several fields can show errors at once, but a failed email format
     * check returns immediately. For username 'bob' and an empty email, the empty-email error is
     * set, then the format check also fails, replaces it with the valid-email message and returns
     * false.
     */
    private boolean validateFirstView() {
        boolean validated = true;

        if (TextUtils.isEmpty(userNameEditText.getText().toString())) {
            userNameEditText.setError(getString(R.string.error_username));
            validated =  false;
        }

        if (TextUtils.isEmpty(userEmailEditText.getText().toString())) {
            userEmailEditText.setError(getString(R.string.forgotPasswordError_message_Email));
            validated =  false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(userEmailEditText.getText().toString()).matches()) {
            userEmailEditText.setError(getString(R.string.forgotPasswordError_message_validemail));
            return false;
        }

        return validated;
    }

    /**
     * Both answers are checked before returning so each empty field shows its own error.
     */
    private boolean validateSecondView() {
        boolean validated = true;
        if (TextUtils.isEmpty(answer1EditText.getText().toString())) {
            answer1EditText.setError(getString(R.string.changePasswordError_message_Answer1));
            validated = false;
        }

        if (TextUtils.isEmpty(answer2EditText.getText().toString())) {
            answer2EditText.setError(getString(R.string.changePasswordError_message_Answer2));
            validated = false;
        }

        return validated;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On step two, back hides the questions, shows the login layout again and consumes the
		// key; on step one it falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (subDetailsLayout.getVisibility() == View.VISIBLE) {
				subDetailsLayout.setVisibility(View.GONE);
				loginSubDetailsLayout.setVisibility(View.VISIBLE);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
