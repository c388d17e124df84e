/*
 * Drives the password screens through their views on phone and tablet layouts: forgot-password,
 * forced and voluntary password change, and validation of the login, forgot-password and
 * change-password forms. The helpers find views under an activity's decor view or a dialog's
 * window, type into EditTexts and read inline errors. Results are checked three ways: toasts,
 * ApplicationEx.currentUser, and the records held by server. Navigation is followed by taking the
 * next started intent from the current activity's shadow and building that activity with build,
 * which first checks the intent's target. Tests that depend on a reply poll with waitFor before
 * they assert.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.activities.ChangePassword;
import com.belvato.homecareservices.esignature.activities.ForgotPasswordActivity;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.services.ForgotPasswordAnswerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestBase {
    /**
     * The new password for every successful change. changePasswordRefusesMismatchedPasswords
     * relies on it differing from AVERY_PASSWORD to produce a mismatch.
     */
    private static final String NEW_PASSWORD = "Next-8642";

    /**
     * Activity views are searched from the decor view, just as dialog roots come from
     * getWindow().getDecorView(), so the helpers below work for both.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The cast is unchecked, so an id that is not an EditText fails with ClassCastException, and
     * an id missing from the layout fails with NullPointerException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        // A missing error becomes null, so callers can assertNull that a field passed validation.
        return e == null ? null : e.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Checks the target first, so a screen that navigates somewhere unexpected fails here with
        // a class-name mismatch instead of building the wrong activity. setup() then runs the
        // lifecycle through resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Both forgot-password steps for dr.avery, as a user types them. */
    private void forgotPassword(View root) throws Exception {
        type(root, R.id.et_username, AVERY);
        type(root, R.id.et_email, "nora.avery@clinic.test");
        // The same btn_submit serves both steps; this first click asks for the security questions.
        root.findViewById(R.id.btn_submit).performClick();
        // The question fields are read only after the reply has made the second step visible.
        waitFor(() -> root.findViewById(R.id.other_details_layout).getVisibility() == View.VISIBLE);
        assertEquals("What was the name of your first pet?", text(root, R.id.ev_Question1));
        assertEquals("What was the name of your primary school?", text(root, R.id.ev_Question2));
        type(root, R.id.ev_Answer1, "Biscuit");
        type(root, R.id.ev_Answer2, "Elm Street");
        // The second click sends the answers, and success shows up as a toast, so the wait is on
        // the toast.
        root.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your new password has been sent to nora.avery@clinic.test", ShadowToast.getTextOfLatestToast());
        // The server record holds the reset password, which proves the request reached it and did
        // more than raise a toast.
        assertEquals("Reset-2468", server.user(AVERY).getString("password"));
    }

    /**
     * Fills all five change-password fields, including both security answers, so each test varies
     * only the three password values.
     */
    private static void fillChangePassword(View root, String current, String newPassword, String repeated) {
        type(root, R.id.et_cuurentpassword, current);
        type(root, R.id.et_new_password, newPassword);
        type(root, R.id.et_reenterpassword, repeated);
        type(root, R.id.ev_answer1, "Millbrook");
        type(root, R.id.ev_answer2, "The Blue Kite");
    }

    /** Logs m.baker in after she has accepted the terms, and returns the dashboard intent. */
    private Intent bakerDashboard() throws Exception {
        // Both flags are set on the server record before logIn, so the login reply already carries
        // them.
        server.user(BAKER).put("termsAndConditionsAccepted", true).put("eSignatureTermsAndConditionsAccepted", true);
        return waitForStarted(logIn(BAKER, BAKER_PASSWORD));
    }

    private void assertPasswordChanged() throws Exception {
        // Checks both sides of the change: the toast, the in-memory user's flag, and the server's
        // password and flag. Call it only after the wait has seen the screen finish or the dialog
        // close.
        assertEquals("Your password has been changed successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationEx.currentUser.isPasswordChangeRequired());
        assertEquals(NEW_PASSWORD, server.user(BAKER).getString("password"));
        assertFalse(server.user(BAKER).getBoolean("passwordChangeRequired"));
    }

    /** dr.avery logged in, then the login screen's change-password link. */
    private ChangePassword changePasswordFromLoginLink() throws Exception {
        LoginActivity login = logIn(AVERY, AVERY_PASSWORD);
        // The link is clicked only after login has started its next screen, so
        // ApplicationEx.currentUser is set by then.
        waitForStarted(login);
        login.findViewById(R.id.txt_changePassword).performClick();
        return build(ChangePassword.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneForgotPasswordMailsNewPassword() throws Exception {
        // Default qualifiers give the phone layout, where the link starts ForgotPasswordActivity
        // rather than opening a popup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgotpassword).performClick();
        ForgotPasswordActivity forgot = build(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        forgotPassword(root(forgot));
        // On phone, success finishes the forgot-password activity.
        assertTrue(forgot.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletForgotPasswordPopupMailsNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgotpassword).performClick();
        // Runs the posted main-thread work so the popup is showing before getLatestDialog reads
        // it.
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        View root = popup.getWindow().getDecorView();
        type(root, R.id.et_username, AVERY);
        // An address without an @ is refused inline on the first submit. forgotPassword then
        // retypes both fields in the same popup and carries on.
        type(root, R.id.et_email, "nora.avery");
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a valid email address.", error(root, R.id.et_email));
        forgotPassword(root);
        // On tablet, success dismisses the popup instead of finishing an activity.
        assertFalse(popup.isShowing());
    }

    @Test
    public void phoneDashboardForcesPasswordChange() throws Exception {
        // The dashboard starts ChangePassword on its own during setup with no click, so the next
        // started intent is that screen.
        DashboardActivity dashboard = build(DashboardActivity.class, bakerDashboard());
        ChangePassword change = build(ChangePassword.class, shadowOf(dashboard).getNextStartedActivity());
        fillChangePassword(root(change), BAKER_PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        // The phone layout's submit id is btn__submit, unlike btn_submit in the tablet dialog.
        change.findViewById(R.id.btn__submit).performClick();
        waitFor(change::isFinishing);
        assertPasswordChanged();
        // The in-memory user's password is updated as well as the server's.
        assertEquals(NEW_PASSWORD, ApplicationEx.currentUser.getPassword());
    }

    @Test
    public void phonePasswordChangeCompletesAfterRotation() throws Exception {
        DashboardActivity dashboard = build(DashboardActivity.class, bakerDashboard());
        // The controller is kept, not just the activity, so the test can rotate it with
        // configurationChange.
        ActivityController<ChangePassword> change = Robolectric.buildActivity(ChangePassword.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        fillChangePassword(root(change.get()), BAKER_PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        synchronized (server) { // the stand-in answers only after the screen has turned
            change.get().findViewById(R.id.btn__submit).performClick();
            // A leading + adds land to the current qualifiers rather than replacing them, and
            // configurationChange applies the new configuration to the running activity.
            RuntimeEnvironment.setQualifiers("+land");
            change.configurationChange();
        }
        // change.get() is read after the rotation, so the wait is on the instance the controller
        // holds now. A reply handled only by the old instance would leave this one unfinished.
        waitFor(change.get()::isFinishing);
        assertPasswordChanged();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDashboardForcesPasswordChange() throws Exception {
        // The tablet dashboard shows the change form as a dialog instead of starting an activity,
        // so the form is found with getLatestDialog.
        build(DashboardMultiPaneActivity.class, bakerDashboard());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The repeat differs from NEW_PASSWORD only in its last digit. The first submit must stop
        // with an inline error and keep the dialog open for the retry.
        fillChangePassword(root, BAKER_PASSWORD, NEW_PASSWORD, "Next-8643");
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Passwords do not match.", error(root, R.id.et_reenterpassword));
        type(root, R.id.et_reenterpassword, NEW_PASSWORD);
        root.findViewById(R.id.btn_submit).performClick();
        // On tablet, success shows up as the dialog closing.
        waitFor(() -> !dialog.isShowing());
        assertPasswordChanged();
    }

    @Test
    public void emptyLoginFieldsGetErrors() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = root(login);
        // Three submits cover both fields empty, only the password empty, and only the user name
        // empty. Each submit clears the error of a field that is now filled.
        root.findViewById(R.id.btn_logon).performClick();
        assertEquals("Please enter your user name.", error(root, R.id.et_username));
        assertEquals("Please enter your password.", error(root, R.id.et_password));
        type(root, R.id.et_username, AVERY);
        root.findViewById(R.id.btn_logon).performClick();
        assertNull(error(root, R.id.et_username));
        assertEquals("Please enter your password.", error(root, R.id.et_password));
        type(root, R.id.et_username, "");
        type(root, R.id.et_password, AVERY_PASSWORD);
        root.findViewById(R.id.btn_logon).performClick();
        assertEquals("Please enter your user name.", error(root, R.id.et_username));
        assertNull(error(root, R.id.et_password));
        // No dialog was ever opened, so none of the three submits got past validation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordRefusesBadEmail() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        View root = root(forgot);
        // The user name is empty and the address has nothing after the @, so one submit must
        // report both errors together.
        type(root, R.id.et_email, "nora.avery@");
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter your user name.", error(root, R.id.et_username));
        assertEquals("Please enter a valid email address.", error(root, R.id.et_email));
        // No dialog appeared, so the submit stopped at validation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordAnswerForUserNameWithSpaceIsAnswered() throws Exception {
        // A hand-built User carries only a name and an email, and the name contains a space.
        User user = new User();
        user.setUsername("dr avery");
        user.setEmail("nora.avery@clinic.test");
        // A one-element array, so the anonymous listener can store the code that the lambda below
        // reads.
        int[] failed = new int[1];
        ForgotPasswordAnswerService answer = new ForgotPasswordAnswerService(user, RuntimeEnvironment.getApplication());
        answer.setListener(new ForgotPasswordAnswerService.ForgotPasswordAnswerServiceListener() {
            public void onForgotPasswordAnswerServiceFinished() {}

            public void onForgotPasswordAnswerServiceFailed(int errorNumber, String errorMsg) {
                failed[0] = errorNumber;
            }
        });
        // The wait ends only when the failure callback stores a non-zero code, so a call to
        // onForgotPasswordAnswerServiceFinished alone never satisfies it.
        ApplicationEx.operationsQueue.execute(answer);
        waitFor(() -> failed[0] != 0);
        // The test needs the request for the spaced name to get a definite answer, and 201 is the
        // code that answer carries.
        assertEquals(201, failed[0]);
    }

    @Test
    public void changePasswordRefusesMismatchedPasswords() throws Exception {
        ChangePassword change = changePasswordFromLoginLink();
        View root = root(change);
        // The new password equals the current one and the repeat differs, so one submit raises
        // both errors at once. The server password stays unchanged.
        fillChangePassword(root, AVERY_PASSWORD, AVERY_PASSWORD, NEW_PASSWORD);
        change.findViewById(R.id.btn__submit).performClick();
        assertEquals("New password must be different from the current password.", error(root, R.id.et_new_password));
        assertEquals("Passwords do not match.", error(root, R.id.et_reenterpassword));
        assertEquals(AVERY_PASSWORD, server.user(AVERY).getString("password"));
    }

    @Test
    public void refusedPasswordChangeReturnsToLogin() throws Exception {
        ChangePassword change = changePasswordFromLoginLink();
        // A wrong current password is refused, the user is logged out, and the app returns to the
        // login screen.
        fillChangePassword(root(change), "Wrong-0000", NEW_PASSWORD, NEW_PASSWORD);
        change.findViewById(R.id.btn__submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your credentials are no longer valid. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertNull(ApplicationEx.currentUser);
        Intent started = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // assertEquals on the whole flags value means FLAG_ACTIVITY_CLEAR_TOP is the only flag
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertEquals(AVERY_PASSWORD, server.user(AVERY).getString("password"));
    }
}
