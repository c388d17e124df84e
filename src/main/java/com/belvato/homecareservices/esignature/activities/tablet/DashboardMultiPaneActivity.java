/*
 * Runs the tablet dashboard as two panes and decides at creation which mandatory pop-ups the
 * signed-in user must pass through first. onCreate builds an ordered list of terms pages from the
 * user's acceptance flags. Each accept tap loads the next page, and accepting the last page posts
 * the acceptance through UpdateTermsService. A required password change is shown straight away
 * only when no terms pages are due; otherwise it waits until the terms callback succeeds. Both
 * services run on ApplicationEx.operationsQueue and report back through this activity's listener
 * methods, which dismiss the shared progress dialog and send the user to login on an unauthorized
 * error.
 */
package com.belvato.homecareservices.esignature.activities.tablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseMultiPaneActivity;
import com.belvato.homecareservices.esignature.activities.DashboardFragment;
import com.belvato.homecareservices.esignature.activities.DashboardRightFragment;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.entities.SecurityQuestion;
import com.belvato.homecareservices.esignature.services.ChangePasswordService;
import com.belvato.homecareservices.esignature.services.UpdateTermsService;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

/**
 * Registers itself as the listener for the right dashboard pane and for both background services,
 * so every service result comes back through this activity.
 */
public class DashboardMultiPaneActivity extends BaseMultiPaneActivity implements
        DashboardRightFragment.DashboardRightFragmentListener,
        UpdateTermsService.UpdateTermsListener, ChangePasswordService.ChangePasswordServiceListener {

    /**
     * Ordered page codes for the first-time pop-up, shown front to back. It stays null when
     * nothing is due, and that null is the signal onCreate uses to go straight to the password
     * check.
     */
    private int[] condition;
    /**
     * Shared by both service flows: each submit replaces it, and each success or failure callback
     * dismisses whichever one is current.
     */
    private ProgressDialog progressDialog;
    private DashboardFragment dashboardFragment;
    private DashboardRightFragment dashbaordRightFragment;
    /**
     * The left and right pane frames whose LinearLayout weights are rewritten on every orientation
     * change.
     */
    private FrameLayout rootContainer, subContainer;

    /* POP up */
    private static final int TRAINING_VIEW = 1000;
    private static final int TERMS_CONDITION = 1001;
    private static final int PRIVACY_POLICY = 1002;
    private static final int ESIGN_TERMS_CONDITION = 1003;

    private WebView webView;
    /**
     * Index of the next entry in condition to load. It is post-incremented on each load, so after
     * the first page is shown it is 1.
     */
    private int currentCount;

    /**
     * The terms pop-up. It is nulled when a new flow starts and again after the terms are
     * accepted.
     */
    private UIHelper.BaxterDialog dialog;

    private EditText popupCurrentPasswordEditText, popupNewPasswordEditText,
            popupReEnterNewPasswordEditText, popupSecurityAnswer1EditText,
            popupSecurityAnswer2EditText;

    private Button popupSubmitButton, popupCancelButton;
    /**
     * Kept as a field so the success callback can close it; the form's buttons and text fields are
     * bound to it when it is built.
     */
    private AlertDialog changePasswordDialog;
    private Spinner securuty1Spinner, securuty2Spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootContainer = (FrameLayout) findViewById(R.id.root_container);
        subContainer = (FrameLayout) findViewById(R.id.sub_container);

        /**
         * 1, if user has never accepted both terms and conditions, than need to display 4 screens
         * 2, if user has never accepted both eSigature term, than need to display 1 screen 3, if
         * user has never accepted normal terms, than need to display 3 screen.
         */
        if (ApplicationEx.currentUser != null
                && !ApplicationEx.currentUser.iseSignaureTermsAndConditionsAccepted()
                && !ApplicationEx.currentUser.isTermsAndConditionsAccepted()) {
            condition = new int[4];
            condition[0] = TRAINING_VIEW;
            condition[1] = TERMS_CONDITION;
            condition[2] = PRIVACY_POLICY;
            condition[3] = ESIGN_TERMS_CONDITION;
        } else if (ApplicationEx.currentUser != null
                && !ApplicationEx.currentUser.isTermsAndConditionsAccepted()) {
            condition = new int[3];
            condition[0] = TRAINING_VIEW;
            condition[1] = TERMS_CONDITION;
            condition[2] = PRIVACY_POLICY;
        } else if (ApplicationEx.currentUser != null
                && !ApplicationEx.currentUser.iseSignaureTermsAndConditionsAccepted()) {
            condition = new int[1];
            condition[0] = ESIGN_TERMS_CONDITION;
        }
        // The password dialog is not shown here when terms pages are due;
        // onUpdateTermsServiceFinished shows it afterwards, so the two pop-ups are never open
        // together.
        if (condition != null) {
            displayFirstTimeUserFlowDialogs();
        } else if (ApplicationEx.currentUser != null
                && ApplicationEx.currentUser.isPasswordChangeRequired()) {
            displayChangePasswordDialog();
        }
    }

    @Override
    public Fragment setupRootActivity() {
        // Created once and reused, so the same instance receives later orientation and refresh
        // calls. It gets the launching intent's extras as its arguments.
        if (dashboardFragment == null) {
            dashboardFragment = new DashboardFragment();
            dashboardFragment.setArguments(this.getIntent().getExtras());
        }
        return dashboardFragment;
    }

    @Override
    public Fragment setupSubActivity() {
        // Same lazy, single-instance rule as the left pane. onResume and onConfigurationChanged
        // call this field directly.
        if (dashbaordRightFragment == null) {
            dashbaordRightFragment = new DashboardRightFragment();
            dashbaordRightFragment.setArguments(this.getIntent().getExtras());
        }
        return dashbaordRightFragment;
    }

    @Override
    public int setLayout() {
        return R.layout.dashboard_multipane_empty;
    }

    @Override
    public void onBackPressed() {
        // The flag is set on ApplicationEx before the activity finishes, so it is already in place
        // when control leaves this screen.
        ApplicationEx.isLastActivityDashboard = true;

        /*
         * If user has opened the application for the first time,& the dashboard is the initial
         * screen then the application should be exited when the back button is pressed.
         */
        finish();
        super.onBackPressed();
    }

    /**
     * Show all the dialogs for first time user like trainingview, terms and policy.
     */
    public void displayFirstTimeUserFlowDialogs() {

        // Resetting both fields makes a repeat call start again from the first page with a new
        // dialog.
        currentCount = 0;
        dialog = null;
        final View dialogView = createLayoutFromResource(R.layout.dashboard_popup_screen);
        webView = (WebView) dialogView.findViewById(R.id.web_view);

        LinearLayout buttonlayout = (LinearLayout) dialogView.findViewById(R.id.button_layout);
        buttonlayout.setVisibility(View.VISIBLE);

        Button acceptBtn = (Button) dialogView.findViewById(R.id.accept);
        acceptBtn.setOnClickListener(popupListener);

        Button declineBtn = (Button) dialogView.findViewById(R.id.decline);
        declineBtn.setOnClickListener(popupListener);

        dialog = UIHelper.createDialog(this, dialogView);
        dialog.setView(dialogView);
        // Loads condition[0] and leaves currentCount at 1, so the first accept shows condition[1].
        // Example with four pages: three accepts show pages 2 to 4, and the fourth accept finds no
        // page left and posts the acceptance.
        webView.loadUrl(getUrl(condition[currentCount++]));

        // Back key on the dialog returns to the Login Screen
        dialog.setOnDialogKeyListener(new UIHelper.BaxterDialog.OnDialogKeyListener() {
            @Override
            public void onDialogKey(DialogInterface dialog, int keyCode,
                    android.view.KeyEvent event) {
                // Checking ACTION_UP makes one back press start the login screen once rather than
                // on both key down and key up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent loginIntent = new Intent(DashboardMultiPaneActivity.this,
                            LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                }
            }
        });
    }

    /**
     * When currentCount has passed the end of condition, the array access throws before loadUrl
     * runs, and the method returns false. The index is still incremented in that case.
     */
    private boolean loadNewUrl() {
        boolean loadURL = false;
        try {
            webView.loadUrl(getUrl(condition[currentCount++]));
            loadURL = true;
        } catch (Exception e) {
            // no more pages to show
        }
        return loadURL;
    }

    /**
     * Maps a page code to its string resource. An unknown code yields an empty string.
     */
    private String getUrl(int currentLocation) {
        String result = "";
        switch (currentLocation) {
            case TRAINING_VIEW:
                result = getString(R.string.training_tab);
                break;
            case TERMS_CONDITION:
                result = getString(R.string.t_and_c_tab);
                break;
            case PRIVACY_POLICY:
                result = getString(R.string.privacy_policy_tab);
                break;
            case ESIGN_TERMS_CONDITION:
                result = getString(R.string.esign_t_and_c_tab);
                break;
        }
        return result;
    }

    private View createLayoutFromResource(int resourceID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(resourceID, null);
        return dialogView;
    }

    /**
     * This method will handle the UI for change password flow. Required change screen on start up.
     */
    private void displayChangePasswordDialog() {
        // Launch complete window/dialog change password view
        View changePassword = LayoutInflater.from(this).inflate(R.layout.change_password_screen,
                null);
        // Builds the mandatory change-password form as a dialog that cannot be dismissed. Submit
        // validates the input and posts it through ChangePasswordService; Cancel opens the login
        // screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(changePassword);
        alertDialogBuilder.setInverseBackgroundForced(true);
        changePasswordDialog = alertDialogBuilder.create();
        // Window features must be requested before show() adds the content, so this call has to
        // stay ahead of the next line.
        changePasswordDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        changePasswordDialog.show();
        // With cancelable off, the back key cannot close the form; only a successful change or the
        // Cancel button leaves it.
        changePasswordDialog.setCancelable(false);

        // get reference to the views
        popupCurrentPasswordEditText = (EditText) changePassword
                .findViewById(R.id.et_cuurentpassword);
        popupNewPasswordEditText = (EditText) changePassword.findViewById(R.id.et_new_password);
        popupReEnterNewPasswordEditText = (EditText) changePassword
                .findViewById(R.id.et_reenterpassword);
        popupSecurityAnswer1EditText = (EditText) changePassword.findViewById(R.id.ev_answer1);
        popupSecurityAnswer2EditText = (EditText) changePassword.findViewById(R.id.ev_answer2);
        popupSubmitButton = (Button) changePassword.findViewById(R.id.btn_submit);
        popupCancelButton = (Button) changePassword.findViewById(R.id.btn_cancel);
        securuty1Spinner = (Spinner) changePassword.findViewById(R.id.sp_question1);
        securuty2Spinner = (Spinner) changePassword.findViewById(R.id.sp_question2);

        Log.d("DashboardMultiPaneActivity",
                "displayChangePasswordDialog :: ApplicationEx.currentUser.getSecurityQuestions1() :: "
                        + ApplicationEx.currentUser.getSecurityQuestions1());
        // The spinner labels come from each SecurityQuestion's toString(), which is what
        // ArrayAdapter displays by default.
        ArrayAdapter<SecurityQuestion> securityAdapter1 = new ArrayAdapter<SecurityQuestion>(this,
                android.R.layout.simple_spinner_item,
                ApplicationEx.currentUser.getSecurityQuestions1());
        securityAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Log.d("DashboardMultiPaneActivity", "displayChangePasswordDialog :: securityAdapter1 :: "
                + securityAdapter1);
        Log.d("DashboardMultiPaneActivity", "displayChangePasswordDialog :: securityAdapter1.getCount() :: "
                + securityAdapter1.getCount());
        securuty1Spinner.setAdapter(securityAdapter1);

        ArrayAdapter<SecurityQuestion> securityAdapter2 = new ArrayAdapter<SecurityQuestion>(this,
                android.R.layout.simple_spinner_item,
                ApplicationEx.currentUser.getSecurityQuestions2());

        securityAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securuty2Spinner.setAdapter(securityAdapter2);

        // Submit button listener
        popupSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get values from UI
                String currentPassword = popupCurrentPasswordEditText.getText().toString();
                String newPassword = popupNewPasswordEditText.getText().toString();
                String reEnterPassword = popupReEnterNewPasswordEditText.getText().toString();
                String ansQuestion1 = popupSecurityAnswer1EditText.getText().toString();
                String ansQuestion2 = popupSecurityAnswer2EditText.getText().toString();

                // Perform validation
                boolean validation = true;
                if (TextUtils.isEmpty(currentPassword)) {
                    popupCurrentPasswordEditText
                            .setError(getString(R.string.changepassword_CurrentPassword));
                    validation = false;
                }

                if (TextUtils.isEmpty(newPassword)) {
                    popupNewPasswordEditText
                            .setError(getString(R.string.changepassword_NewPassword));
                    validation = false;
                }

                if (TextUtils.equals(currentPassword, newPassword)) {
                    popupNewPasswordEditText
                            .setError(getString(R.string.changePasswordError_message_NewAndCurrent));
                    validation = false;
                }

                if (TextUtils.isEmpty(reEnterPassword)) {
                    popupReEnterNewPasswordEditText
                            .setError(getString(R.string.changePasswordError_message_ReEnterNewPassword));
                    validation = false;
                }

                if (!TextUtils.isEmpty(reEnterPassword)
                        && !TextUtils.equals(newPassword, reEnterPassword)) {
                    popupReEnterNewPasswordEditText
                            .setError(getString(R.string.changePasswordError_message_NewAndReEnterPasswordNotMantch));
                    validation = false;
                }

                if (TextUtils.isEmpty(ansQuestion1)) {
                    popupSecurityAnswer1EditText
                            .setError(getString(R.string.changePasswordError_message_Answer1));
                    validation = false;
                }

                if (TextUtils.isEmpty(ansQuestion2)) {
                    popupSecurityAnswer2EditText
                            .setError(getString(R.string.changePasswordError_message_Answer2));
                    validation = false;
                }

                // Spinner positions index the same lists the adapters were built from, so each
                // position maps to the id of the question the user sees.
                int securityQuestion1 = securuty1Spinner.getSelectedItemPosition();
                int securityQuestion2 = securuty2Spinner.getSelectedItemPosition();

                String securityQuestionId1 = ApplicationEx.currentUser.getSecurityQuestions1()
                        .get(securityQuestion1).getId();
                String securityQuestionId2 = ApplicationEx.currentUser.getSecurityQuestions2()
                        .get(securityQuestion2).getId();

                if (validation) {
                    // Create the change password service
                    ChangePasswordService postChangePasswordService = new ChangePasswordService(
                            DashboardMultiPaneActivity.this.getApplicationContext(),
                            ApplicationEx.currentUser);
                    postChangePasswordService.postChangePasswordData(currentPassword, newPassword,
                            reEnterPassword, ansQuestion1, ansQuestion2, securityQuestionId1,
                            securityQuestionId2);
                    // The listener is attached before the service is queued, so it is already in
                    // place when the queue runs the service.
                    postChangePasswordService
                            .setListener(DashboardMultiPaneActivity.this);

                    // Call the service to post the change password data
                    ApplicationEx.operationsQueue.execute(postChangePasswordService);
                    progressDialog = null;
                    // Non-cancelable, so the user cannot interact with the form until a callback
                    // dismisses this dialog.
                    progressDialog = ProgressDialog.show(DashboardMultiPaneActivity.this, null,
                            getString(R.string.loading), false, false);
                }
            }

        });

        popupCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens login with CLEAR_TOP, so activities above an existing login instance in
                // the task are cleared.
                Intent loginIntent = new Intent(DashboardMultiPaneActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);

            }
        });
    }

    /**
     * Drives the terms pop-up. Decline returns to login; accept either advances to the next page
     * or, once every page has been seen, posts the acceptance.
     */
    private View.OnClickListener popupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.decline:
                    // Go back to Login Screen
                    Intent loginIntent = new Intent(DashboardMultiPaneActivity.this,
                            LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    break;

                case R.id.accept:
                    // A false result means every page in condition has been shown.
                    if (!loadNewUrl()) { // Call update terms and condition API
                        UpdateTermsService updateTermsService = new UpdateTermsService(
                                DashboardMultiPaneActivity.this,
                                ApplicationEx.currentUser);
                        updateTermsService.setListener(DashboardMultiPaneActivity.this);
                        ApplicationEx.operationsQueue.execute(updateTermsService);
                        progressDialog = ProgressDialog.show(
                                DashboardMultiPaneActivity.this, null,
                                getString(R.string.loading), false, false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Both panes receive the new orientation before the container weights change, in
            // portrait and landscape alike; other orientation values do nothing.
            dashbaordRightFragment.setDashboardItemPortraitModeVisibility(Configuration.ORIENTATION_PORTRAIT);
            dashboardFragment.updateLayoutDetails(Configuration.ORIENTATION_PORTRAIT);
            adjustLayoutWeightBasedOnOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dashbaordRightFragment.setDashboardItemPortraitModeVisibility(Configuration.ORIENTATION_LANDSCAPE);
            dashboardFragment.updateLayoutDetails(Configuration.ORIENTATION_LANDSCAPE);
            adjustLayoutWeightBasedOnOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void adjustLayoutWeightBasedOnOrientation(int orientation) {
        LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) rootContainer
                .getLayoutParams();
        LinearLayout.LayoutParams subLayoutParams = (LinearLayout.LayoutParams) subContainer
                .getLayoutParams();
        // Weights are set as a ratio of 25:75 in portrait and 40:60 in landscape between the left
        // and right frames. Any other orientation leaves the weights unchanged.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootLayoutParams.weight = 25;
            subLayoutParams.weight = 75;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayoutParams.weight = 40;
            subLayoutParams.weight = 60;
        }
    }

    @Override
    public void onUpdateTermsServiceFinished() {
        // Both acceptance flags are set true whichever pages were shown, matching the single
        // update call that covered them.
        ApplicationEx.currentUser.setTermsAndConditionsAccepted(true);
        ApplicationEx.currentUser.seteSignaureTermsAndConditionsAccepted(true);
        // Close progress dialog
        progressDialog.dismiss();
        dialog.dismiss();
        dialog = null;
        // This is the deferred password step that onCreate skipped while terms pages were due.
        if (ApplicationEx.currentUser.isPasswordChangeRequired()) {
            displayChangePasswordDialog();
        }
    }

    @Override
    public void onUpdateTermsServiceFailed(int errorNumber, String errorMsg) {
        // Make Toast and handle the error
        progressDialog.dismiss();
        Toast.makeText(DashboardMultiPaneActivity.this, errorMsg, Toast.LENGTH_LONG).show();

        // If it is 201 error move to the Login Screen
        if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
            ApplicationEx.currentUser = null;
            // Transit to the Login Screen
            Intent intent = new Intent(DashboardMultiPaneActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onChangePasswordServiceFinished() {
        // Make is-password-change-required as false for current user
        ApplicationEx.currentUser.setPasswordChangeRequired(false);

        // Close progress dialog
        progressDialog.dismiss();
        Toast.makeText(DashboardMultiPaneActivity.this,
                getString(R.string.your_password_has_been_changed), Toast.LENGTH_SHORT).show();
        changePasswordDialog.dismiss();
    }

    @Override
    public void onChangePasswordServiceFailed(int errorNumber, String errorMsg) {
        // Close progress dialog
        progressDialog.dismiss();
        Toast.makeText(DashboardMultiPaneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

        // If it is 201 error move to the Login Screen
        if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
            ApplicationEx.currentUser = null;
            // Transit to the Login Screen
            Intent intent = new Intent(DashboardMultiPaneActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the right pane's prescription and
        // announcement call repeats each time the activity returns to the foreground.
        dashbaordRightFragment.getPrescriptionAndAnnouncementService();
    }
}
