/*
 * Robolectric tests for the phone and tablet dashboards, the announcements view and
 * PrescriptionService. Each test logs in through the shared base class and starts the dashboard
 * with the intent that login produced. Then it reads the views, or changes the fake server and
 * reads them again. The tests share static state in ApplicationEx: currentUser, clinics and
 * operationsQueue. Several tests stop the server partway through, so every change made earlier in
 * a test stays in force for the steps after it.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.activities.phone.AnnouncementScreen;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.services.PrescriptionService;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class DashboardTest extends AppTestBase {

    /** Logs in as Avery and opens the dashboard the app starts; returns its pane once both services answered. */
    private View dashboard(Class<? extends Activity> type) throws Exception {
        // The intent returned by waitForStarted is handed to buildActivity, so the dashboard
        // receives the same extras that login produced; setup() runs create, start and resume.
        Activity activity = Robolectric.buildActivity(type, waitForStarted(logIn(AVERY, AVERY_PASSWORD))).setup().get();
        // On a phone the dashboard fills the whole content view, while the tablet layout puts it
        // inside sub_container, so later lookups search the right subtree.
        View pane = type == DashboardActivity.class ? activity.findViewById(android.R.id.content)
                : activity.findViewById(R.id.sub_container);
        // Both conditions are needed because the announcement count and the clinic list are filled
        // separately; checking only one could leave the other view still empty when the assertions
        // run.
        waitFor(() -> text(pane, R.id.tv_annoucement_count).equals("2") && list(pane).getChildCount() > 0);
        return pane;
    }

    private static ListView list(View pane) {
        return (ListView) pane.findViewById(R.id.lst_todo);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Name, last login, clinics with counts and the announcement count; then refresh after the server changed. */
    private void assertDashboard(View pane, int refreshId) throws Exception {
        assertEquals("Nora Avery", text(pane, R.id.tv_name));
        // The expected text is built from the user that login stored, so it holds whatever date
        // the server returned.
        assertEquals("Last Login: " + ApplicationEx.currentUser.getLastlogindate(), text(pane, R.id.tv_loginTime));
        assertEquals("Northside Home Care", text(list(pane).getChildAt(0), R.id.clinic_name));
        assertEquals("2", text(list(pane).getChildAt(0), R.id.clinic_prescription_count));
        assertEquals("Riverbend Dialysis Centre", text(list(pane).getChildAt(1), R.id.clinic_name));
        assertEquals(2, ApplicationEx.clinics.size());

        // With clinicIds reduced to 20 alone, the account goes from two clinics to one; after
        // refresh the test expects only Riverbend to remain.
        server.user(AVERY).put("clinicIds", new JSONArray().put(20));
        pane.findViewById(refreshId).performClick();
        // This waits on both the static clinic list and the rendered rows, because the ListView
        // can lag behind the data it shows.
        waitFor(() -> ApplicationEx.clinics.size() == 1 && list(pane).getChildCount() == 1);
        assertEquals("Riverbend Dialysis Centre", text(list(pane).getChildAt(0), R.id.clinic_name));
    }

    @Test
    public void phoneDashboardShowsAndRefreshes() throws Exception {
        // The phone refresh control is R.id.refresh; the tablet passes R.id.btn_refresh instead.
        assertDashboard(dashboard(DashboardActivity.class), R.id.refresh);
    }

    @Test
    public void phoneDashboardRecreatedWithoutUser() throws Exception {
        // The controller is kept rather than the activity so that recreate() can run on the same
        // instance.
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class, waitForStarted(logIn(AVERY, AVERY_PASSWORD))).setup();
        ApplicationEx.currentUser = null; // the process was restarted while the dashboard was in the background
        home.recreate();
        // The test passes only if recreate does not throw and the name field is left blank.
        assertEquals("", text(home.get().findViewById(android.R.id.content), R.id.tv_name));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDashboardShowsAndRefreshes() throws Exception {
        assertDashboard(dashboard(DashboardMultiPaneActivity.class), R.id.btn_refresh);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRefreshFailingAfterTheDashboardClosed() throws Exception {
        Intent started = waitForStarted(logIn(AVERY, AVERY_PASSWORD));
        // With the server stopped, the refresh the dashboard queues can only fail.
        server.stop();
        CountDownLatch leaving = new CountDownLatch(1); // holds the queue's three threads until the user has left
        // Each task blocks on the latch, so while every queue thread is busy the refresh the
        // dashboard submits during setup cannot start until after destroy.
        for (int i = 0; i < 3; i++)
            ApplicationEx.operationsQueue.execute(() -> { try { leaving.await(); } catch (InterruptedException e) { } });
        // The activity runs its full lifecycle to destroy while its refresh is still waiting in
        // the queue.
        Robolectric.buildActivity(DashboardMultiPaneActivity.class, started).setup().pause().stop().destroy();
        leaving.countDown();
        ApplicationEx.operationsQueue.shutdown(); // runs the queued refresh to its end
        // A false result would mean a queued task never finished within 15 seconds.
        assertTrue(ApplicationEx.operationsQueue.awaitTermination(15, TimeUnit.SECONDS));
        // No assertion follows: the test passes if delivering the failure to the destroyed
        // activity throws nothing.
        ShadowLooper.idleMainLooper(); // its answers arrive
    }

    private static void assertNewestFirst(WebView page) {
        // The HTML read here is the last string given to loadDataWithBaseURL, not a loaded URL.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        int newer = html.indexOf("<h3>New solution strength</h3><span>A 2.5% 5L bag is now available for all home patients.</span>");
        int older = html.indexOf("<h3>Service window</h3><span>The e-signature service will be offline on Sunday from 02:00 to 04:00.</span>");
        // Requiring newer to be at least 0 and older to be greater than newer proves both entries
        // are present and in newest-first order; the HTML is the failure message.
        assertTrue(html, newer >= 0 && older > newer);
    }

    @Test
    public void phoneAnnouncementsNewestFirst() throws Exception {
        View pane = dashboard(DashboardActivity.class);
        pane.findViewById(R.id.annoucement_layout).performClick();
        // The click only records the started intent, so the test takes it from the hosting
        // activity and builds the announcement screen itself.
        Intent started = shadowOf((Activity) pane.getContext()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AnnouncementScreen.class, started).setup().get();
        assertNewestFirst((WebView) screen.findViewById(R.id.annoucement_webView));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletAnnouncementsPopupNewestFirst() throws Exception {
        dashboard(DashboardMultiPaneActivity.class).findViewById(R.id.annoucement_layout).performClick();
        WebView[] page = new WebView[1];
        // The one-element array lets the lambda save the WebView it found, so the condition both
        // looks up the view and captures it.
        waitFor(() -> (page[0] = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.annoucement_list)) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNewestFirst(page[0]);
    }

    /** PrescriptionService's listener: 200 gives the clinics, 401 gives 201 with the Warning text, no server gives 202. */
    @Test
    public void prescriptionServiceAnswers() throws Exception {
        // Answers are added in arrival order, so index i belongs to round i.
        ArrayList<Object> answers = new ArrayList<Object>();
        User user = new User();
        user.setUsername(AVERY);
        user.setPassword(AVERY_PASSWORD);
        PrescriptionService.PrescriptionServiceListener listener = new PrescriptionService.PrescriptionServiceListener() {
            public void onPrescriptionServiceFinished(ArrayList<Clinic> clinics) {
                // Index 1 is the second clinic after parsing sorts them by name, which is
                // Riverbend.
                answers.add(clinics.get(1).getName());
            }

            public void onPrescriptionServiceFailed(int code, String message) {
                answers.add(code + " " + message);
            }
        };
        // Round 0 uses the valid password, round 1 a wrong one, and round 2 a stopped server; each
        // change carries into the rounds after it because the user and server are reused.
        for (int i = 0; i < 3; i++) {
            if (i == 1)
                user.setPassword("wrong");
            if (i == 2)
                server.stop();
            PrescriptionService service = new PrescriptionService(RuntimeEnvironment.getApplication(), user);
            service.setListener(listener);
            ApplicationEx.operationsQueue.execute(service);
            // The copy gives the lambda an effectively final count.
            int n = i + 1;
            // Each round waits for its own answer before changing the user or server, so a late
            // reply cannot be caused by the next round's setup.
            waitFor(() -> answers.size() == n);
        }
        assertEquals("Riverbend Dialysis Centre", answers.get(0));
        assertEquals("201 Invalid user name or password.", answers.get(1));
        // The no-server message comes from a string resource, so the expectation reads it from the
        // application rather than hard-coding it.
        assertEquals("202 " + RuntimeEnvironment.getApplication().getString(R.string.bexter_error_message), answers.get(2));
    }
}
