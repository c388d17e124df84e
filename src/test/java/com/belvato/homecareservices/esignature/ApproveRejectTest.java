/*
 * Drives the approve-and-e-sign and reject flows end to end through the real screens against the
 * local web service, on phone layouts and on xlarge landscape tablet layouts. Phone tests build
 * each started activity by hand from the intent the previous screen fired, and pass results back
 * with returnResult; tablet tests stay in PrescriptionMultiPaneActivity, where the prompts and
 * forms are dialogs. Each test waits on the main looper for the server's answer, then checks the
 * screen text and the prescription as the server stored it.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.activities.phone.ApproveActivity;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.phone.PrescriptionDetailsActivity;
import com.belvato.homecareservices.esignature.activities.phone.RejectActivity;
import com.belvato.homecareservices.esignature.activities.phone.TodoActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;
import com.belvato.homecareservices.esignature.activities.tablet.PrescriptionMultiPaneActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (approve and e-sign) and 11 (reject with a comment), phone and tablet. */
public class ApproveRejectTest extends AppTestBase {
    /**
     * Controllers of the last to-do list and details screen opened; phoneTodo and openDetails
     * replace them, and returnResult and the lifecycle calls in the tests go through them.
     */
    private ActivityController<TodoActivity> todo;
    private ActivityController<PrescriptionDetailsActivity> details;

    @Test
    public void phoneApproveOnBehalfOfPhysicianPerClinic() throws Exception {
        // Rows 1 to 3 are three prescriptions, which the form's count confirms.
        ApproveActivity approve = phoneEsign(1);
        assertEquals("You are about to eSign 3 Prescriptions", text(approve, R.id.approval_lable));
        // The picker has one row per clinic, each with its own physician choice; the asserts at
        // the end check that each clinic's prescriptions went to the physician picked in its row.
        approve.findViewById(R.id.tv_behalf_selection).performClick();
        ListView picker = laidOut(approve.findViewById(R.id.user_listview));
        pick(picker.getChildAt(0), "Dr. Nora Avery");
        pick(picker.getChildAt(1), "Dr. Felix Grant");
        approve.findViewById(R.id.btn_done).performClick();
        submit(approve, AVERY, AVERY_PASSWORD, true);
        waitFor(approve::isFinishing);

        // Results are passed back in the order the screens were stacked: from the e-sign screen to
        // the details screen, then from the details screen to the to-do list.
        returnResult(details, approve);
        returnResult(todo, details.get());
        // Three of the four prescriptions were signed, so one is left on the list.
        assertEquals("1 Prescription", text(todo.get(), R.id.header_lable));
        assertEquals("Thank you. The prescriptions have been approved and eSigned.", text(latestDialog(), R.id.approval_lable));
        assertSignedFor(101, 1001);
        assertSignedFor(102, 2001, 2002);
        // Row 0 was never approved, so its prescription must not have changed on the server.
        assertFalse(server.prescription(AVERY, 1002).has("status"));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("PHY-10")));
    }

    @Test
    @Config(qualifiers = "land")
    public void phonePickerWithoutFocusShowsEachScrolledClinic() throws Exception {
        // The user gets a third clinic and the second physician is given clinics 20 and 30, so the
        // picker has more clinic rows than the landscape screen shows at once.
        server.user(AVERY).put("clinicIds", new JSONArray().put(10).put(20).put(30));
        server.user(AVERY).getJSONArray("physicians").getJSONObject(1).put("clinicIds", new JSONArray().put(20).put(30));
        PrescriptionDetailsActivity screen = openDetails(phoneTodo(), 0);
        for (int i = 0; i < 6; i++)
            screen.findViewById(R.id.chk_approve).performClick();
        latestDialog().findViewById(R.id.btn_eSign).performClick();
        ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        approve.findViewById(R.id.tv_behalf_selection).performClick(); // no field holds focus
        ListView picker = laidOut(approve.findViewById(R.id.user_listview));
        // Only two clinic rows fit before scrolling.
        assertEquals(2, picker.getChildCount());
        picker.scrollListBy(picker.getChildAt(0).getHeight() + 1); // the first clinic's row leaves, the third comes in
        // getChildAt counts from the first visible row, so the row at adapter position 2 is child
        // 2 minus the first visible position, for example child 1 when position 1 is the first one
        // visible.
        View riverbend = laidOut(picker).getChildAt(2 - picker.getFirstVisiblePosition());
        assertEquals("Riverbend Dialysis Centre", ((TextView) riverbend.findViewById(R.id.textSeparator)).getText().toString());
        pick(riverbend, "Dr. Felix Grant");
        approve.findViewById(R.id.btn_done).performClick();
        submit(approve, AVERY, AVERY_PASSWORD, true);
        waitFor(approve::isFinishing);
        // The choice made in the row that was scrolled in must reach the server: both
        // prescriptions end up signed for physician 102.
        assertSignedFor(102, 2001, 2002);
    }

    @Test
    public void phoneEsignedFirstRowOfClinicHandsItsTitleOn() throws Exception {
        // Approving row 0 and going back leaves it approved but still on the list.
        TodoActivity list = phoneTodo();
        openDetails(list, 0).findViewById(R.id.chk_approve).performClick();
        returnResult(todo, details.get());
        // The header badge opens the e-sign screen for everything approved, here one prescription.
        list.findViewById(R.id.header_bedge_button).performClick();
        ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        approve.findViewById(R.id.tv_behalf_selection).performClick();
        pick(laidOut(approve.findViewById(R.id.user_listview)).getChildAt(0), "Dr. Nora Avery");
        approve.findViewById(R.id.btn_done).performClick();
        submit(approve, AVERY, AVERY_PASSWORD, true);
        waitFor(approve::isFinishing);

        returnResult(todo, approve);
        // Once the clinic's first row is signed and removed, the row that now leads the group must
        // show the clinic title itself.
        View first = laidOut(list.findViewById(R.id.prescription_list)).getChildAt(0);
        assertEquals("Holm, Ida", ((TextView) first.findViewById(R.id.patients_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.title_view).getVisibility());
    }

    @Test
    public void phoneCancelledRejectOfApprovedPrescriptionCanBeApprovedAgain() throws Exception {
        TodoActivity list = phoneTodo();
        // Row 0 is approved first, then reopened and rejected.
        openDetails(list, 0).findViewById(R.id.chk_approve).performClick();
        returnResult(todo, details.get());
        PrescriptionDetailsActivity screen = openDetails(list, 0);
        screen.findViewById(R.id.chk_reject).performClick();
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        reject.findViewById(R.id.btn_cancel).performClick();
        details.pause().resume(); // back from RejectActivity
        // After the cancelled reject the approve box must be clear, yet tapping it again must
        // still approve.
        assertFalse(((CheckBox) screen.findViewById(R.id.chk_approve)).isChecked());

        screen.findViewById(R.id.chk_approve).performClick();
        assertEquals("Holm, Ida", text(screen, R.id.patients_name)); // approving moves on to the next patient
        returnResult(todo, screen);
        // The badge counts the one approved prescription.
        assertEquals("1", text(list, R.id.header_bedge));
    }

    @Test
    public void phoneRotationWithEsignPromptOpen() throws Exception {
        // Approving the last row opens the e-sign prompt at once, with no next patient to move on
        // to.
        openDetails(phoneTodo(), 3).findViewById(R.id.chk_approve).performClick();
        assertTrue(latestDialog().isShowing());
        // "+land" adds the qualifier to the current ones, and configurationChange delivers the
        // change to the details screen as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        details.configurationChange();
        assertFalse(latestDialog().isShowing()); // no empty prompt that cannot be closed
        // The approval itself must survive the change.
        assertTrue(((CheckBox) details.get().findViewById(R.id.chk_approve)).isChecked());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletApproveOnBehalfOfPhysician() throws Exception {
        PrescriptionMultiPaneActivity screen = tabletClinic(1);
        // Two taps approve two prescriptions of this clinic, after which the prompt asks to
        // e-sign.
        screen.findViewById(R.id.chk_approve).performClick();
        screen.findViewById(R.id.chk_approve).performClick();
        latestDialog().findViewById(R.id.btn_eSign).performClick();
        Dialog form = latestDialog();
        assertEquals("You are about to eSign 2 Prescriptions", text(form, R.id.approval_lable));
        form.findViewById(R.id.tv_behalf_selection).performClick();
        // On tablet the form and the picker are dialogs, each found as the latest dialog shown.
        Dialog picker = latestDialog();
        pick(laidOut(picker.findViewById(R.id.user_listview)).getChildAt(0), "Dr. Felix Grant");
        picker.findViewById(R.id.btn_done).performClick();
        submit(latestDialog(), AVERY, AVERY_PASSWORD, true);

        // The total text changes only after the server answers, so it marks that the signing has
        // finished.
        waitFor(() -> "2 Prescriptions".equals(text(screen, R.id.total_patient)));
        assertEquals("Thank you. The prescriptions have been approved and eSigned.", text(latestDialog(), R.id.approval_lable));
        assertSignedFor(102, 2001, 2002);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRejectCancelledOrFailedKeepsApproval() throws Exception {
        PrescriptionMultiPaneActivity screen = tabletClinic(0);
        CheckBox approve = (CheckBox) screen.findViewById(R.id.chk_approve);
        approve.performClick();
        // Approving moves on to the next patient, so the first row is shown again before the
        // reject.
        showRow(screen, 0);
        screen.findViewById(R.id.chk_reject).performClick();
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        // A cancelled reject must keep the approval.
        assertTrue(approve.isChecked());

        screen.findViewById(R.id.chk_reject).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText("Dose too high.");
        // With the server stopped the reject cannot be delivered; after the error toast,
        // cancelling must still keep the approval and a badge count of 1.
        server.stop();
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> screen.getString(R.string.bexter_error_message).equals(ShadowToast.getTextOfLatestToast()));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(approve.isChecked());
        assertEquals("1", text(screen, R.id.header_bedge));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOnBehalfPickerKeepsLineItemsOfShownPatient() throws Exception {
        PrescriptionMultiPaneActivity screen = tabletClinic(0);
        screen.findViewById(R.id.chk_approve).performClick();
        showRow(screen, 0);
        // The badge opens the e-sign form, its on-behalf picker opens over it, and both are
        // cancelled in turn, newest first.
        screen.findViewById(R.id.header_bedge_button).performClick();
        latestDialog().findViewById(R.id.tv_behalf_selection).performClick();
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        latestDialog().findViewById(R.id.btn_cancel).performClick();

        ListView items = (ListView) screen.findViewById(R.id.product_list);
        items.requestLayout(); // the rows are laid out again, as on a scroll or a rotation
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Brandt, Oskar", text(screen, R.id.patients_name));
        // After the relayout, the right pane must still hold the shown patient's three line items
        // in order.
        assertEquals(3, items.getChildCount());
        assertEquals("CP-0050", ((TextView) items.getChildAt(2).findViewById(R.id.product_code)).getText().toString());
    }

    /** Tablet: taps the patient row, as the user picks a patient in the left pane. */
    private static void showRow(PrescriptionMultiPaneActivity screen, int row) {
        // android.R.id.list is the left pane's patient list; performItemClick calls its item click
        // listener with that row's view.
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void esignFormRefusesMissingUserNamePasswordOrTerms() throws Exception {
        // Only row 3 is approved, so the form covers one prescription.
        ApproveActivity approve = phoneEsign(3);
        approve.findViewById(R.id.tv_behalf_selection).performClick();
        pick(laidOut(approve.findViewById(R.id.user_listview)).getChildAt(0), "Dr. Felix Grant");
        approve.findViewById(R.id.btn_done).performClick();

        // Each submit leaves one requirement out in turn: the user name, then the password, then
        // the terms box.
        submit(approve, "", AVERY_PASSWORD, true);
        assertEquals("Please enter your user name.", ((EditText) approve.findViewById(R.id.et_username)).getError());
        submit(approve, AVERY, "", true);
        assertEquals("Please enter your password.", ((EditText) approve.findViewById(R.id.et_password)).getError());
        submit(approve, AVERY, AVERY_PASSWORD, false);
        assertEquals(View.VISIBLE, approve.findViewById(R.id.esign_error_text).getVisibility());
        // None of the refused submits may reach the server.
        assertNothingSent();
    }

    @Test
    public void phoneRejectWithComment() throws Exception {
        openDetails(phoneTodo(), 0).findViewById(R.id.chk_reject).performClick();
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class, shadowOf(details.get()).getNextStartedActivity()).setup().get();
        // A submit before any comment is typed must be refused without a request.
        reject.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a reason for rejecting this prescription.", ((EditText) reject.findViewById(R.id.et_comments)).getError());
        assertNothingSent();
        ((EditText) reject.findViewById(R.id.et_comments)).setText("Dose too high.");
        reject.findViewById(R.id.btn_submit).performClick();
        waitFor(reject::isFinishing);

        assertEquals("Your request has been completed.", ShadowToast.getTextOfLatestToast());
        details.pause().resume(); // back from RejectActivity
        returnResult(todo, details.get());
        // Rejecting one of four prescriptions leaves three on the list.
        assertEquals("3 Prescriptions", text(todo.get(), R.id.header_lable));
        assertRejected(1002, "Dose too high.");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRejectWithComment() throws Exception {
        PrescriptionMultiPaneActivity screen = tabletClinic(0);
        screen.findViewById(R.id.chk_reject).performClick();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a reason for rejecting this prescription.", ((EditText) dialog.findViewById(R.id.et_comments)).getError());
        assertNothingSent();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText("Dose too high.");
        dialog.findViewById(R.id.btn_submit).performClick();

        // The count text changing to three marks that the server has answered.
        waitFor(() -> "3 Prescriptions".equals(text(screen, R.id.total_patient)));
        assertEquals("Your request has been completed.", ShadowToast.getTextOfLatestToast());
        assertRejected(1002, "Dose too high.");
    }

    @Test
    public void rejectAnsweredWithoutBodyShowsError() throws Exception {
        openDetails(phoneTodo(), 0).findViewById(R.id.chk_reject).performClick();
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class, shadowOf(details.get()).getNextStartedActivity()).setup().get();
        ((EditText) reject.findViewById(R.id.et_comments)).setText("Dose too high.");
        server.stop();
        // A plain JDK HttpServer takes the freed port and answers every path with 204; the -1
        // length in sendResponseHeaders means no body follows.
        HttpServer noBody = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("esign.test.port")), 0);
        noBody.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noBody.start();
        // The finally block frees the port even when the wait fails, so the next test's server can
        // bind it.
        try {
            reject.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            noBody.stop(0);
        }
        assertEquals("Unable to connect to the server. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        // An empty answer must be reported as a connection failure, and the reject screen must
        // stay open.
        assertFalse(reject.isFinishing());
    }

    /** Phone: logs in and opens the to-do list from the first clinic on the dashboard. */
    private TodoActivity phoneTodo() throws Exception {
        // The login starts the dashboard; the clinics arrive asynchronously, so the list is
        // clicked only after ApplicationEx.clinics is set.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, waitForStarted(logIn(AVERY, AVERY_PASSWORD))).setup().get();
        waitFor(() -> ApplicationEx.clinics != null);
        shadowOf((ListView) dashboard.findViewById(R.id.lst_todo)).performItemClick(0);
        todo = Robolectric.buildActivity(TodoActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        return todo.get();
    }

    private PrescriptionDetailsActivity openDetails(TodoActivity list, int row) {
        shadowOf((ListView) list.findViewById(R.id.prescription_list)).performItemClick(row);
        // The details controller is kept so tests can pause, resume or reconfigure the screen
        // later.
        details = Robolectric.buildActivity(PrescriptionDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        return details.get();
    }

    /** Phone: approves the to-do rows from row to the last one and opens the e-sign screen. */
    private ApproveActivity phoneEsign(int row) throws Exception {
        PrescriptionDetailsActivity screen = openDetails(phoneTodo(), row);
        // Taps approve once for each row from row to 3, since each tap moves on to the next
        // patient: row 1 gives three taps.
        for (int i = row; i < 4; i++)
            screen.findViewById(R.id.chk_approve).performClick();
        // After the last approval the e-sign prompt is the latest dialog.
        latestDialog().findViewById(R.id.btn_eSign).performClick();
        ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Robolectric's getCurrentFocus gives only what a test sets; a device gives the focused field
        shadowOf(approve).setCurrentFocus(approve.getWindow().getDecorView().findFocus());
        return approve;
    }

    /** Tablet: logs in and opens the prescriptions of the dashboard's clinic row. */
    private PrescriptionMultiPaneActivity tabletClinic(int row) throws Exception {
        DashboardMultiPaneActivity dashboard = Robolectric.buildActivity(DashboardMultiPaneActivity.class, waitForStarted(logIn(AVERY, AVERY_PASSWORD))).setup().get();
        waitFor(() -> ApplicationEx.clinics != null);
        shadowOf((ListView) dashboard.findViewById(R.id.lst_todo)).performItemClick(row);
        PrescriptionMultiPaneActivity screen = Robolectric.buildActivity(PrescriptionMultiPaneActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list fills after a second
        return screen;
    }

    /** Hands the result the finished activity set back to the one that started it. */
    private static void returnResult(ActivityController<? extends Activity> to, Activity from) {
        // Pausing before and resuming after follows the lifecycle of an activity that gets a
        // result; receiveResult finds the request by the intent that started from and calls
        // onActivityResult with its code and data.
        to.pause();
        shadowOf(to.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        to.resume();
    }

    /** No request went out: the app shows its "Loading..." dialog whenever it sends one. */
    private static void assertNothingSent() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a ProgressDialog that is still showing counts; one already dismissed is allowed.
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
    }

    private static Dialog latestDialog() {
        // Idling first lets a dialog posted to the main looper appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the list lay out its rows. */
    private static ListView laidOut(View list) {
        // 100 ms of looper time lets the list run its pending layout; the cast needs the view to
        // be a ListView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ListView) list;
    }

    /** Taps the radio button of the physician in one clinic's row of the on-behalf-of picker. */
    private static void pick(View clinicRow, String physician) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views in that row whose text contains the name, ignoring case; get(0)
        // throws if the physician is not in the row.
        clinicRow.findViewsWithText(found, physician, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Fills the e-sign form (activity or dialog) and taps Submit. */
    private static void submit(Object form, String user, String password, boolean terms) {
        View root = root(form);
        ((EditText) root.findViewById(R.id.et_username)).setText(user);
        ((EditText) root.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) root.findViewById(R.id.chk_terms)).setChecked(terms);
        root.findViewById(R.id.btn_submit).performClick();
    }

    private static String text(Object screen, int id) {
        return ((TextView) root(screen).findViewById(id)).getText().toString();
    }

    private static View root(Object screen) {
        // Works for phone activities and for tablet dialogs alike; any other object fails the
        // Dialog cast.
        return (screen instanceof Activity ? ((Activity) screen).getWindow() : ((Dialog) screen).getWindow()).getDecorView();
    }

    private void assertSignedFor(int physician, int... prescriptions) throws Exception {
        for (int id : prescriptions) {
            // The server's stored copy of each prescription must be signed and carry the given
            // physician id.
            JSONObject p = server.prescription(AVERY, id);
            assertEquals("signed", p.getString("status"));
            assertEquals(physician, p.getJSONObject("physician").getInt("id"));
        }
    }

    private void assertRejected(int id, String comment) throws Exception {
        // Both the status and the typed comment must have reached the server.
        assertEquals("rejected", server.prescription(AVERY, id).getString("status"));
        assertEquals(comment, server.prescription(AVERY, id).getString("comments"));
    }
}
