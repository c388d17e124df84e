/*
 * Runs the login screen: it checks the credentials the user types, sends them through LoginService
 * on the shared operations queue and, on success, opens the phone or tablet dashboard. Results
 * come back through listener callbacks, each of which dismisses the one shared progress dialog
 * that the click handler shows after queuing the work. A private preferences file named after TAG
 * holds the remember-username state, the saved username and the last login time; initialize reads
 * it on start and saveSharedPrefrences writes it after each successful login. On tablets,
 * forgot-password runs as a two-stage popup that uses the user field to build up a request across
 * two services. After login the activity registers the device with GCM, and it unregisters again
 * in onDestroy.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;
import com.belvato.homecareservices.esignature.entities.SecurityQuestion;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.services.ForgotPasswordAnswerService;
import com.belvato.homecareservices.esignature.services.ForgotPasswordQuestionsService;
import com.belvato.homecareservices.esignature.services.GCMService;
import com.belvato.homecareservices.esignature.services.LoginService;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** 
 *  User LoginActivity to display Login details to the user  
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, and also as the name of the private SharedPreferences file that every
     * preference read and write in this activity uses.
     */
    public static final String TAG = "LoginActivity";
    // For storing Shared preferences data
    private final String USERNAME = "usernamePrefrence";
    /**
     * CHECKEDSTATE holds the remember box state; LASTLOGINTIME holds the formatted time of the
     * last login made with the box checked, or an empty string after a login made without it.
     */
    private final String CHECKEDSTATE = "checkedPrefrence";
    private final String LASTLOGINTIME = "lastLoginPreference";

    private EditText userNameEditText;
    private EditText passwordEditText;
    private TextView lastLoginTextView;
    private Button logOnButton;
    private CheckBox rememberUserNameCheckBox;
    private TextView forgotPassWordTextView;
    private TextView changePasswordTextView;
    /**
     * checkState mirrors the stored box state at start; userName is set from preferences in
     * initialize and is overwritten by the popup username in forgot-password stage one.
     */
    private boolean checkState;
    private String userName;

    /**
     * checkValidation returns codes 0 to 3, and onCreateDialog uses the same values as dialog ids;
     * the codes from 4 up appear only as dialog ids.
     */
    private final int NO_ERROR = 0;
    private final int USERNAME_EMPTY = 1;
    private final int PASSWORD_EMPTY = 2;
    private final int BOTH_EMPTY = 3;
    private final int INVALID_LOGIN = 4;
    private final int SYSTEM_FAILURE = 5;
    private final int BAXTER_NETWORK_FAILURE = 6;
    /**
     * Shared by both forgot-password stages: stage one sets the username and email, and stage two
     * adds the two answers to this same object before sending it again. The login flow builds its
     * own separate User instead.
     */
    private User user = new User();


    // Forgot Password Pop up screen View's Initialization.
    private UIHelper.BaxterDialog dialog;

    /**
     * The popup views are looked up again each time forgotPasswordPopup runs, so they always refer
     * to the most recently inflated popup.
     */
    private EditText popUpUserNameEditText;
    private EditText popUpUserEmailEditText;

    private LinearLayout loginSubDetailsLayout;
    /**
     * The visibility of popUpSybDetailsLayout tells which stage the popup is in: GONE means
     * username/email entry, and VISIBLE means answering the questions.
     */
    private LinearLayout popUpSybDetailsLayout;

    private EditText popUpQuestion1EditText;
    private EditText popUpQuestion2EditText;

    private EditText popUpAnswer1EditText;
    private EditText popUpAnswer2EditText;

    private Button popUpSubmitButton;
    private Button popUpCancelButton;
    /**
     * One progress dialog shared by the login, questions and answer flows; it is shown right after
     * a service is queued, and each callback dismisses it if it is set.
     */
    private ProgressDialog loadingDialog;

    private AlertDialog errorAlertDialog;

    /**
     * Assigned only when registerToCloud finds an existing registration id; onDestroy checks it
     * for null.
     */
    GCMService gcms;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Crash reporting is started before the layout is set, so failures during the rest of
        // setup are also reported.
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);

        setContentView(R.layout.login_screen);

        // Command to add the logo on the header window.
        getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.IMAGE_VIEW,
                HeaderHelperSupport.HeaderElementLocation.CENTER);
    	getSupportHeaderHelper().setImageViewDetails(R.drawable.header);

        // Must run after setContentView, because initialize looks up views in the login_screen
        // layout.
        initialize();

        // keeps track of the current Activity displayed. Used in controlling the Inactive time of app.
        isHomeScreenDisplayed = true;
    }

    /**
     * Handles the three clickable views. Change password reacts only on phones, and forgot
     * password opens a popup on tablets but a separate activity on phones.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_changePassword:
            if (!UIHelper.isTablet(this)) {
                Intent intentChangePassword = new Intent(this, ChangePassword.class);
                startActivity(intentChangePassword);
            }
            break;
        case R.id.txt_forgotpassword:
            if (UIHelper.isTablet(this)) {
                forgotPasswordPopup();
            } else {
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.btn_logon:
            // Toggling rather than hiding means the keyboard is closed when it is open, which is
            // the usual case right after typing the password.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            // Does the validation of the entered values in user name and password
            int validationResult = checkValidation();
            // Any other result leaves the error markers that checkValidation put on the fields,
            // and nothing is sent.
            if (validationResult == NO_ERROR) {
                User user = new User();
                user.setUsername(userNameEditText.getText().toString());
                user.setPassword(passwordEditText.getText().toString());

                LoginService getLoginService = new LoginService(user, getApplicationContext());
                getLoginService.setListener(new LoginService.LoginServiceListener() {

                    @Override
                    public void onLoginServiceFinished(User user) {

                        // The stored time is read here, before saveSharedPrefrences below writes
                        // the current time, so the user object carries the time of the previous
                        // login. If nothing was ever stored, getLastLoginInformation returns the
                        // current time instead.
                        user.setLastlogindate(getLastLoginInformation());

                        // Stores the logged-in user application-wide.
                        ApplicationEx.currentUser = user;
                        Intent intent;
                        if (UIHelper.isTablet(LoginActivity.this)) {
                            intent = new Intent(LoginActivity.this, DashboardMultiPaneActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, DashboardActivity.class);

                        }
                        // TODO this user.setLastLoginDate might be redundant code.
                        ApplicationEx.currentUser.setLastlogindate(getLastLoginInformation());
                        // Saves the User Name, checked state and last login time to shared
                        // preferences only if the check box "Remember username is checked
                        saveSharedPrefrences(rememberUserNameCheckBox.isChecked());

                        // Removes the Progress Dialog if active.
                        if (loadingDialog != null) {
                            // dismiss and cancel are wrapped so that an exception from a dialog
                            // whose window is already gone cannot stop the dashboard from opening.
                            try {
                                loadingDialog.dismiss();
                                loadingDialog.cancel();
                                Log.d(TAG, "onLoginServiceFinished :: LoadingDialog :: Removed");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Clearing the flag before restarting the timer tells the inactivity logic
                        // that the user has left the login screen.
                        isHomeScreenDisplayed = false;
                        // Resets the inactive user time.
                        startInactiveUserTimerForcefully();

                        /** Register for cloud service */
                        registerToCloud();
                        
                        // The dashboard starts only after the user, preferences, timer and GCM
                        // registration are set up, so it sees the stored currentUser.
                        startActivity(intent);
                    }

                    @Override
                    public void onLoginServiceFailed(long errorNumber, String message) {
                        // On failure the service's own message is shown, and the user stays on
                        // this screen with the fields unchanged.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
                // The service runs on the app-wide queue and reports back through the listener
                // above; the progress dialog is created only after it is queued.
                ApplicationEx.operationsQueue.execute(getLoginService);
                Log.d(TAG, "onClick :: LoadingDialog :: Created");
                // Indeterminate and not cancelable, so the user cannot touch the form until a
                // callback dismisses it.
                loadingDialog = ProgressDialog.show(LoginActivity.this, "", "Loading...", true, false);
            }
        default:
        	break;
        }
    }

    @Override
    protected void onResume() {
        // When a user is logged in and the dashboard flag is set, the flag is cleared and this
        // activity finishes instead of showing the login form again.
        super.onResume();
        isHomeScreenDisplayed = true;
        if ((ApplicationEx.currentUser != null) && ApplicationEx.isLastActivityDashboard) {
            ApplicationEx.isLastActivityDashboard = false;
            finish();
        }
    }

    /** Validation for the user name email field */
    private int checkValidation() {
        // Returns one of the codes 0 to 3 and marks the empty fields with error text.
        String userName = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Errors from the previous attempt are cleared first, so only the fields that are still
        // empty show a marker.
        userNameEditText.setError(null);
        passwordEditText.setError(null);

        int result;

        // Both-empty is checked first, then password, then username. For example, username "a"
        // with an empty password gives PASSWORD_EMPTY (2) and marks only the password field.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
            userNameEditText.setError(getString(R.string.error_username));
            passwordEditText.setError(getString(R.string.password_error_message));
            result = BOTH_EMPTY;
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.password_error_message));
            result = PASSWORD_EMPTY;
        } else if (TextUtils.isEmpty(userName)) {
            userNameEditText.setError(getString(R.string.error_username));
            result = USERNAME_EMPTY;
        } else {
            result = NO_ERROR;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds an OK-only alert whose message depends on the error code passed as the dialog id.
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);

        switch (id) {
        case USERNAME_EMPTY:
            errorDialogBuilder.setMessage(getString(R.string.error_username));
            break;
        case PASSWORD_EMPTY:
            errorDialogBuilder.setMessage(getString(R.string.password_error_message));
            break;
        case BOTH_EMPTY:
            errorDialogBuilder.setMessage(getString(R.string.both_empty_error_message));
            break;
        case INVALID_LOGIN:
            errorDialogBuilder.setMessage(getString(R.string.invalidlogin_error_message));
            break;
        // SYSTEM_FAILURE shows the same text as INVALID_LOGIN.
        case SYSTEM_FAILURE:
            errorDialogBuilder.setMessage(getString(R.string.invalidlogin_error_message));
            break;
        case BAXTER_NETWORK_FAILURE:
            errorDialogBuilder.setMessage(getString(R.string.backendsystem_error_message));
            break;
        // An id that is not a known code gets a dialog with no message, only the OK button.
        default:
            break;
        }
        errorDialogBuilder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismissDialog keeps the managed dialog cached for its id, so showing that id
                // again reuses this instance rather than building a new one.
                dismissDialog(id);
            }
        });

        // Creates the dialog
        errorAlertDialog = errorDialogBuilder.create();
        return errorAlertDialog;
    }

    /**
     * Builds the tablet forgot-password popup. Submit first sends the username and email to get
     * two security questions, then sends the answers to trigger a password email.
     */
    private void forgotPasswordPopup() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View forgotPassword = inflater.inflate(R.layout.forgot_password_screen, null);
        dialog = UIHelper.createDialog(this, forgotPassword);
        dialog.setView(forgotPassword);

        // Because the popup is not cancelable, the back key is handled only by the key listener
        // below.
        dialog.setCancelable(false);

        popUpUserNameEditText = (EditText) forgotPassword.findViewById(R.id.et_username);
        popUpUserEmailEditText = (EditText) forgotPassword.findViewById(R.id.et_email);
        loginSubDetailsLayout = (LinearLayout) forgotPassword.findViewById(R.id.login_details_for_layout);
        popUpSybDetailsLayout = (LinearLayout) forgotPassword.findViewById(R.id.other_details_layout);

        popUpQuestion1EditText = (EditText) forgotPassword.findViewById(R.id.ev_Question1);
        popUpQuestion2EditText = (EditText) forgotPassword.findViewById(R.id.ev_Question2);

        popUpAnswer1EditText = (EditText) forgotPassword.findViewById(R.id.ev_Answer1);
        popUpAnswer2EditText = (EditText) forgotPassword.findViewById(R.id.ev_Answer2);

        popUpSubmitButton = (Button) forgotPassword.findViewById(R.id.btn_submit);
        popUpCancelButton = (Button) forgotPassword.findViewById(R.id.btn_cancel);

        dialog.setOnDialogKeyListener(new UIHelper.BaxterDialog.OnDialogKeyListener() {
            @Override
            public void onDialogKey (DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back in stage one closes the popup; back in stage two returns to stage one by
                // swapping the two layouts' visibility.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (popUpSybDetailsLayout.getVisibility() == View.GONE) {
                        dialog.dismiss();
                    } else {
                        popUpSybDetailsLayout.setVisibility(View.GONE);
                        loginSubDetailsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        popUpSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stage one: check the username and email before asking the service for the
                // questions.
                if (popUpSybDetailsLayout.getVisibility() == View.GONE) {
                    boolean valid = true;
                    if (TextUtils.isEmpty(popUpUserNameEditText.getText().toString())) {
                        popUpUserNameEditText.setError(getString(R.string.error_username));
                        valid = false;
                    }
                    if (TextUtils.isEmpty(popUpUserEmailEditText.getText().toString())) {
                        popUpUserEmailEditText.setError(getString(R.string.forgotPasswordError_message_Email));
                        valid = false;
                    }

                    // An empty email also fails this pattern, so its message replaces the
                    // empty-email message set just above.
                    if (!Patterns.EMAIL_ADDRESS.matcher(popUpUserEmailEditText.getText().toString()).matches()) {
                        popUpUserEmailEditText.setError(getString(R.string.forgotPasswordError_message_validemail));
                        valid = false;
                    }

                    if (valid) {
                        // The username and email go into the user field, which the answer service
                        // reuses in stage two.
                        userName = popUpUserNameEditText.getText().toString();
                        user.setUsername(userName);
                        user.setEmail(popUpUserEmailEditText.getText().toString());

                        ForgotPasswordQuestionsService forgotPass = new ForgotPasswordQuestionsService(user, LoginActivity.this);
                        forgotPass.setListener(new ForgotPasswordQuestionsService.ForgotPasswordQuestionsServiceListener() {
                            @Override
                            public void onForgotPasswordQuestionsServiceFinished(ArrayList<SecurityQuestion> sq) {
                                // Removes the Progress Dialog if active.
                                if (loadingDialog != null) {
                                    try {
                                        loadingDialog.dismiss();
                                        loadingDialog.cancel();
                                        Log.d(TAG, "onForgotPasswordQuestionsServiceFailed :: LoadingDialog :: Removed");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Stage one's inputs are locked and their errors cleared before
                                // stage two is shown.
                                loginSubDetailsLayout.setVisibility(View.GONE);
                                popUpUserNameEditText.setEnabled(false);
                                popUpUserNameEditText.setError(null);

                                popUpUserEmailEditText.setEnabled(false);
                                popUpUserEmailEditText.setError(null);

                                // The questions are filled in only when exactly two come back; for
                                // any other count a toast is shown, but stage two still opens with
                                // empty question fields.
                                if (sq.size() == 2) {
                                    popUpQuestion1EditText.setText(sq.get(0).getQuestion());
                                    popUpQuestion2EditText.setText(sq.get(1).getQuestion());
                                } else {
                                    Toast.makeText(LoginActivity.this,
                                            getString(R.string.forgotPasswordError_question_not_received),
                                            Toast.LENGTH_LONG).show();
                                }
                                popUpSybDetailsLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onForgotPasswordQuestionsServiceFailed(int errorNumber, String errorMsg) {
                                if (loadingDialog != null) {
                                    try {
                                        loadingDialog.dismiss();
                                        loadingDialog.cancel();
                                        Log.d(TAG, "onForgotPasswordQuestionsServiceFailed :: LoadingDialog :: Removed");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }
                        });
                        ApplicationEx.operationsQueue.execute(forgotPass);
                        Log.d(TAG, "onClick :: LoadingDialog :: Created");
                        loadingDialog = ProgressDialog.show(LoginActivity.this, "", "Loading...", true, false);
                    }
                } else {
                    // Here The user has answered questions and is submitting them for verification.
                    boolean valid = true;
                    // Stage two: both answers must be non-empty; each empty one gets its own error
                    // message.
                    if (TextUtils.isEmpty(popUpAnswer1EditText.getText().toString())) {
                        popUpAnswer1EditText.setError(getString(R.string.changePasswordError_message_Answer1));
                        valid = false;
                    }
                    if (TextUtils.isEmpty(popUpAnswer2EditText.getText().toString())) {
                        popUpAnswer2EditText.setError(getString(R.string.changePasswordError_message_Answer2));
                        valid = false;
                    }
                    if (valid) {
                        // The answers are added to the same user that already holds the stage-one
                        // username and email.
                        user.setSecurityQuestion1Answer(popUpAnswer1EditText.getText().toString());
                        user.setSecurityQuestion2Answer(popUpAnswer2EditText.getText().toString());

                        ForgotPasswordAnswerService pfpas = new ForgotPasswordAnswerService(user,
                                LoginActivity.this);

                        pfpas.setListener(new ForgotPasswordAnswerService.ForgotPasswordAnswerServiceListener() {
                            @Override
                            public void onForgotPasswordAnswerServiceFinished() {
                                // Removes the Progress Dialog if active.
                                if (loadingDialog != null) {
                                    try {
                                        loadingDialog.dismiss();
                                        loadingDialog.cancel();
                                        Log.d(TAG, "onForgotPasswordAnswerServiceFinished :: LoadingDialog :: Removed");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The success toast appends the email address entered in stage
                                // one, and then the popup closes.
                                Toast.makeText(
                                        LoginActivity.this,
                                        getString(R.string.forgotPassword_Email_message_Toast)
                                                + popUpUserEmailEditText.getText().toString(), Toast.LENGTH_SHORT)
                                        .show();
                                dialog.dismiss();
                            }

                            @Override
                            public void onForgotPasswordAnswerServiceFailed(int errorNumber, String errorMsg) {

                                if (loadingDialog != null) {
                                    try {
                                        loadingDialog.dismiss();
                                        loadingDialog.cancel();
                                        Log.d(TAG, "onForgotPasswordAnswerServiceFailed :: LoadingDialog :: Removed");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // On failure the popup stays open in stage two, so the user can
                                // change the answers and submit again.
                                Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }

                        });

                        ApplicationEx.operationsQueue.execute(pfpas);
                        Log.d(TAG, "onClick :: LoadingDialog :: Created");
                        loadingDialog = ProgressDialog.show(LoginActivity.this, "", "Loading...", true, false);
                    }

                }

            }
        });

        // Cancel closes the popup from either stage without calling any service.
        popUpCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /** Initialization of the layout for the Login Page */
    private void initialize() {

        // The form width is based on the shorter screen side. For example, on a 800x1280 tablet
        // the width is 760 (800 - 40), and on a 480x800 phone it is 480.
        int heightPixel = getResources().getDisplayMetrics().heightPixels;
        int widthPixel = getResources().getDisplayMetrics().widthPixels;
        int finalScreenParam = Math.min(widthPixel, heightPixel);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);

        if (UIHelper.isTablet(this)) {
            mainView.getLayoutParams().width = finalScreenParam - 40;
        } else {
            // Phones keep the login form in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mainView.getLayoutParams().width = finalScreenParam;
        }

        lastLoginTextView = (TextView) findViewById(R.id.txt_lastlogin);
        // Shows the stored last login time, or an empty string when none is stored or the last
        // login was made with the box unchecked.
        lastLoginTextView.setText(getSharedPreferences(TAG, MODE_PRIVATE).getString(LASTLOGINTIME, ""));

        userNameEditText = (EditText) findViewById(R.id.et_username);
        userNameEditText.addTextChangedListener(UIHelper.removeErrorIndication(userNameEditText));

        passwordEditText = (EditText) findViewById(R.id.et_password);
        // The typeface is set to the default and masking is applied through the transformation
        // method.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

        logOnButton = (Button) findViewById(R.id.btn_logon);
        logOnButton.setOnClickListener(this);

        rememberUserNameCheckBox = (CheckBox) findViewById(R.id.remember_username);

        forgotPassWordTextView = (TextView) findViewById(R.id.txt_forgotpassword);
        TextHelper.drawUnderlineText(forgotPassWordTextView, getString(R.string.forgot_password), false);
        forgotPassWordTextView.setOnClickListener(this);

        changePasswordTextView = (TextView) findViewById(R.id.txt_changePassword);
        TextHelper.drawUnderlineText(changePasswordTextView, getString(R.string.changepassword_ChangePassword), false);
        changePasswordTextView.setOnClickListener(this);

        // The preferences file is named after TAG and private to the app.
        checkState = getSharedPreferences(TAG, MODE_PRIVATE).getBoolean(CHECKEDSTATE, false);

        // For storing user name when the Checkbox is selected
        // Retrieves the Check Box state value from the Shared Preferences
        if (checkState) {
            // With a remembered username filled in, focus moves to the password field so the user
            // can type the password right away.
            rememberUserNameCheckBox.setChecked(true);
            userName = getSharedPreferences(TAG, MODE_PRIVATE).getString(USERNAME, "");
            userNameEditText.setText(userName);
            passwordEditText.requestFocusFromTouch();
            passwordEditText.requestFocusFromTouch();
        }
    }

    /** Stores data in Shared Preferences */
    private void saveSharedPrefrences(boolean state) {
        // When checked, the username and the current time are saved; when unchecked, only the time
        // is cleared, and the username stays stored but is not filled in next time because the
        // state is saved as false.
        if (state) {
            // Login name in the User Name edit box
            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString(USERNAME, userNameEditText.getText().toString()).commit();

            // For storing last login date & time
            Calendar cal = Calendar.getInstance();
            // Month/day/four-digit year with a 12-hour clock and an AM/PM marker, in the device's
            // default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa");
            String loginTime = dateFormat.format(cal.getTime());
            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString(LASTLOGINTIME, loginTime).commit();
        } else {
            // For clearing last login time when the check box is unchecked.
            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString(LASTLOGINTIME, "").commit();
        }
        // Stores the check box state.
        getSharedPreferences(TAG, MODE_PRIVATE).edit().putBoolean(CHECKEDSTATE, state).commit();
    }

    /** This method retrieves Last Login date and time from shared preferences. */
    public String getLastLoginInformation() {
        // The current time is formatted only to serve as the default when nothing is stored under
        // LASTLOGINTIME.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa");
        String loginTime = dateFormat.format(cal.getTime());

        // A stored empty string, written after an unchecked login, is returned as is; the default
        // applies only when the key is absent.
        return getSharedPreferences(TAG, MODE_PRIVATE).getString(LASTLOGINTIME, loginTime);
    }

    /**
     * If the device has no GCM registration yet, it asks GCM to register with the configured
     * sender id. Otherwise it sends the existing id and the current user's credentials to the
     * backend through GCMService.
     */
    private void registerToCloud() {
        try {
            // checkDevice and checkManifest throw when the device or manifest can't support GCM;
            // the catch below logs that and lets login continue.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);

            String regId = GCMRegistrar.getRegistrationId(this);

            // GCMRegistrar returns an empty string when the device is not yet registered.
            if (regId.length() == 0) {
                // Registration is not present, register now with GCM   
                GCMRegistrar.register(this, getString(R.string.GCM_SENDER_ID));
            } else {
                Log.v(TAG, "Already registered");

                Context context = getApplicationContext();
                String username = ApplicationEx.currentUser.getUsername();
                String password = ApplicationEx.currentUser.getPassword();

                // The registration id is passed for two of the constructor's parameters, together
                // with the logged-in user's name and password from ApplicationEx.currentUser.
                gcms = new GCMService(context, username, regId, regId, password);
                gcms.setListener(new GCMService.GCMServiceListener() {
                    @Override
                    public void onGCMServiceListenerFinish() {}

                    @Override
                    public void onGCMServiceListenerFailes(int errorNumber, String errorMsg) {
                    	// If the backend rejects the registration, the device registration is
                    	// removed again.
                    	unregisterToCloud(getApplicationContext());
                    }

                });
                // Runs on the same queue as the login and forgot-password services.
                ApplicationEx.operationsQueue.execute(gcms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it can be called with any context; it logs the current registration id and then
     * asks GCM to unregister the device.
     */
    public static void unregisterToCloud(Context ctx) {
        // Unregister Notifications   
        GCMRegistrar.checkDevice(ctx);
        GCMRegistrar.checkManifest(ctx);
        String regId = GCMRegistrar.getRegistrationId(ctx);
        Log.d(TAG, "unregisterToCloud :: registration id: " + regId);
        GCMRegistrar.unregister(ctx);
    }

    @Override
    protected void onDestroy() {

        // When gcms was set during this activity's life, unregisterToCloud is called once here and
        // once more in the try block below.
        if (gcms != null) {
            unregisterToCloud(getApplicationContext());
        }

        // Errors from unregistering or from GCMRegistrar.onDestroy are logged, so super.onDestroy
        // still runs.
        try {
            unregisterToCloud(this);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }


}
