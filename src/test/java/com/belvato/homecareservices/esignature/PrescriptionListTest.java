/*
 * Checks the prescription screens reached from a clinic on the dashboard: the phone to-do list and
 * details screen, and the tablet multi-pane screen with its list and detail panel. openClinic logs
 * in, waits for the clinic list, taps a row and builds the screen that row starts. Tests then read
 * rows through row and tap, which work on visible child views only. Rows are grouped under clinic
 * headers. Approval marks are checked as view visibility, and highlighting as the resource a
 * background drawable was created from. After each tap the main looper is idled so posted updates
 * land before the asserts.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.phone.PrescriptionDetailsActivity;
import com.belvato.homecareservices.esignature.activities.phone.TodoActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;
import com.belvato.homecareservices.esignature.activities.tablet.PrescriptionMultiPaneActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PrescriptionListTest extends AppTestBase {

    /** Logs in as Avery, waits for the dashboard's clinics and taps clinic row clinicRow; returns the screen it opens. */
    private <T extends Activity> T openClinic(Class<? extends Activity> dashboard, Class<T> next, int clinicRow) throws Exception {
        // The dashboard is built from the intent login started, so it runs with the same extras a
        // real launch would get.
        Activity home = Robolectric.buildActivity(dashboard, waitForStarted(logIn(AVERY, AVERY_PASSWORD))).setup().get();
        ListView clinics = (ListView) home.findViewById(R.id.lst_todo);
        // The clinic rows arrive asynchronously, and tapping before both exist would reach a null
        // child.
        waitFor(() -> clinics.getChildCount() == 2);
        tap(clinics, clinicRow);
        Intent started = waitForStarted(home);
        assertEquals(next.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(next, started).setup().get();
        // Advances the main looper clock by one second, so work the screen posts with a delay of
        // up to that long has run before the test reads the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    private static View row(AdapterView<?> list, int position) {
        // Child views exist only for visible rows, so the index is shifted by the first visible
        // position. For position 3 with row 1 first visible, child 2 is used; a row scrolled out
        // of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(AdapterView<?> list, int position) {
        // Passes the row's view and its position as a real tap would, then idles so anything the
        // click posted has run.
        list.performItemClick(row(list, position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private static String date(long millis) {
        // Builds the expected date text in the JVM's default time zone, so the expectation follows
        // the zone the test runs in instead of being a fixed string.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(millis));
    }

    /** Holm's prescription: dates, max quantity, litres per day. */
    private static void assertHolmDetails(Activity screen) {
        assertEquals("Holm, Ida", text(screen.getWindow().getDecorView(), R.id.patients_name));
        assertEquals(date(1717200000000L), text(screen.getWindow().getDecorView(), R.id.effective_date));
        assertEquals(date(1748736000000L), text(screen.getWindow().getDecorView(), R.id.expiration_date));
        // Quantity and litres are compared as the exact text shown, so 8.0 must keep its trailing
        // .0.
        assertEquals("30", text(screen.getWindow().getDecorView(), R.id.max_quantity));
        assertEquals("8.0", text(screen.getWindow().getDecorView(), R.id.liters_day));
    }

    private static int backgroundRes(View view) {
        // Reads which resource the current background drawable was loaded from, through
        // Robolectric's shadow, so colours and drawables can be compared by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void phoneTodoListGroupsByClinicAndMarksApproved() throws Exception {
        TodoActivity todo = openClinic(DashboardActivity.class, TodoActivity.class, 1);
        ListView list = (ListView) todo.findViewById(R.id.prescription_list);
        // Expected order across both clinics: two patients under the first header, then two under
        // the second.
        String[] names = { "Brandt, Oskar", "Holm, Ida", "Falk, Aron", "Sundberg, Greta" };
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(row(list, i), R.id.patients_name));
            // Only the first row of each group shows its header: rows 0 and 2 are VISIBLE, rows 1
            // and 3 are GONE.
            assertEquals(i % 2 == 0 ? View.VISIBLE : View.GONE, shown(row(list, i), R.id.title_view));
            // Nothing is approved yet, and on phone the mark is GONE rather than INVISIBLE.
            assertEquals(View.GONE, shown(row(list, i), R.id.is_approved));
        }
        assertEquals("Northside Home Care", text(row(list, 0), R.id.title));
        assertEquals("Riverbend Dialysis Centre", text(row(list, 2), R.id.title));

        tap(list, 1);
        // Robolectric does not pass a result between separately built activities. The details
        // screen's result code and intent are therefore handed to the list with receiveResult,
        // using the intent that started it.
        Intent started = shadowOf(todo).getNextStartedActivity();
        PrescriptionDetailsActivity details = Robolectric.buildActivity(PrescriptionDetailsActivity.class, started).setup().get();
        details.findViewById(R.id.chk_approve).performClick();
        shadowOf(todo).receiveResult(started, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Only the tapped row gains the mark; row 0 stays unmarked.
        assertEquals(View.VISIBLE, shown(row(list, 1), R.id.is_approved));
        assertEquals(View.GONE, shown(row(list, 0), R.id.is_approved));
    }

    @Test
    public void phoneDetailsShowLineItemsWithOneDotEach() throws Exception {
        TodoActivity todo = openClinic(DashboardActivity.class, TodoActivity.class, 0);
        // Row 1 of clinic 0 opens the prescription that assertHolmDetails expects.
        tap((ListView) todo.findViewById(R.id.prescription_list), 1);
        PrescriptionDetailsActivity details = Robolectric.buildActivity(PrescriptionDetailsActivity.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        assertHolmDetails(details);

        AdapterView<?> gallery = (AdapterView<?>) details.findViewById(R.id.horizontallistview);
        // getCount counts adapter items, whether or not each has a laid-out child.
        assertEquals(2, gallery.getCount());
        assertEquals("Dialysis solution 1.5% 2L bag", text(row(gallery, 0), R.id.tv_description));
        // Before any selection, the first item's background is the transparent colour.
        assertEquals(R.color.color_transperent, backgroundRes(row(gallery, 0).findViewById(R.id.description_layout)));
        // Selecting item 1 should move the highlight to it, and idling lets that update land
        // before the row is read.
        gallery.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Drain bag 2L", text(row(gallery, 1), R.id.tv_description));
        assertEquals("DB-0200", text(row(gallery, 1), R.id.tv_productCode));
        assertEquals(R.drawable.highlight, backgroundRes(row(gallery, 1).findViewById(R.id.description_layout)));

        int[] dots = new int[1];
        // A Canvas subclass counts drawCircle calls while the indicator draws itself, and all
        // other drawing goes to the base Canvas. Two circles for two line items means one dot per
        // item.
        details.findViewById(R.id.indicator).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots[0]++;
            }
        });
        assertEquals(2, dots[0]);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPatientsListGroupsByClinicAndMarksApproved() throws Exception {
        // Same clinic row as the phone list test, so the same four patients are expected.
        PrescriptionMultiPaneActivity screen = openClinic(DashboardMultiPaneActivity.class, PrescriptionMultiPaneActivity.class, 1);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        String[] names = { "Brandt, Oskar", "Holm, Ida", "Falk, Aron", "Sundberg, Greta" };
        for (int i = 0; i < 4; i++) {
            // The tablet row splits the name: the last_name text, a space and the first_name text
            // must rebuild the same string as on phone.
            assertEquals(names[i], text(row(list, i), R.id.last_name) + " " + text(row(list, i), R.id.first_name));
            assertEquals(i % 2 == 0 ? View.VISIBLE : View.GONE, shown(row(list, i), R.id.title_view));
            // On tablet the unapproved mark is INVISIBLE, which keeps its space, rather than GONE.
            assertEquals(View.INVISIBLE, shown(row(list, i), R.id.is_approved));
        }
        assertEquals("Northside Home Care", text(row(list, 0), R.id.title));
        assertEquals("Riverbend Dialysis Centre", text(row(list, 2), R.id.title));
        // Without any tap, the detail panel already shows row 2, the first patient of the second
        // group.
        assertEquals("Falk, Aron", text(screen.findViewById(R.id.sub_container), R.id.patients_name));

        // This approve acts on that preselected patient, so row 2 gains the mark and row 1 does
        // not.
        screen.findViewById(R.id.chk_approve).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, shown(row(list, 2), R.id.is_approved));
        assertEquals(View.INVISIBLE, shown(row(list, 1), R.id.is_approved));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletMarksTheLastPatientApprovedThenUnapproved() throws Exception {
        PrescriptionMultiPaneActivity screen = openClinic(DashboardMultiPaneActivity.class, PrescriptionMultiPaneActivity.class, 1);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The last row is tapped so the mark is checked at the end of the list.
        tap(list, 3);
        screen.findViewById(R.id.chk_approve).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, shown(row(list, 3), R.id.is_approved));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick(); // no e-sign yet
        // After the latest dialog is closed, a second approve on the same row clears the mark
        // again.
        tap(list, 3);
        screen.findViewById(R.id.chk_approve).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, shown(row(list, 3), R.id.is_approved));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPatientsListLeftWithinASecond() throws Exception {
        // The screen is set up without openClinic, so its one-second idle has not run when the
        // back press and teardown happen.
        Activity home = Robolectric.buildActivity(DashboardMultiPaneActivity.class, waitForStarted(logIn(AVERY, AVERY_PASSWORD))).setup().get();
        ListView clinics = (ListView) home.findViewById(R.id.lst_todo);
        waitFor(() -> clinics.getChildCount() == 2);
        tap(clinics, 0);
        ActivityController<PrescriptionMultiPaneActivity> screen = Robolectric.buildActivity(PrescriptionMultiPaneActivity.class, waitForStarted(home)).setup();
        screen.get().onBackPressed();
        // Drives the rest of the lifecycle by hand, since the back press alone does not run pause,
        // stop or destroy here.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // when the list would have been filled
        // The assertion only confirms the teardown. The test fails mainly if the delayed work run
        // above throws against the destroyed screen.
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRedDotMovesToTheTappedPatient() throws Exception {
        PrescriptionMultiPaneActivity screen = openClinic(DashboardMultiPaneActivity.class, PrescriptionMultiPaneActivity.class, 0);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Tapping row 2 must leave red_circle on that row alone. The loop checks all four rows and
        // uses the row index as the failure message.
        tap(list, 2);
        for (int i = 0; i < 4; i++)
            assertEquals("row " + i, i == 2, backgroundRes(row(list, i).findViewById(R.id.background_view)) == R.drawable.red_circle);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDetailsShowLineItems() throws Exception {
        PrescriptionMultiPaneActivity screen = openClinic(DashboardMultiPaneActivity.class, PrescriptionMultiPaneActivity.class, 0);
        // Row 1 of clinic 0 opens the same prescription as in the phone details test, shown here
        // in the side panel.
        tap((ListView) screen.findViewById(android.R.id.list), 1);
        assertHolmDetails(screen);

        ListView items = (ListView) screen.findViewById(R.id.product_list);
        // Here the line items are a plain ListView, whose two children match the two items.
        assertEquals(2, items.getChildCount());
        assertEquals("Dialysis solution 1.5% 2L bag", text(items.getChildAt(0), R.id.product_description));
        assertEquals("Drain bag 2L", text(items.getChildAt(1), R.id.product_description));
        assertEquals("DB-0200", text(items.getChildAt(1), R.id.product_code));
        // The second item is highlighted and the first is transparent, without any selection by
        // the test.
        assertEquals(R.drawable.highlight, backgroundRes(items.getChildAt(1)));
        assertEquals(R.color.color_transperent, backgroundRes(items.getChildAt(0)));
    }
}
