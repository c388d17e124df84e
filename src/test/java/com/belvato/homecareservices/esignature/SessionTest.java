package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.activities.phone.LogOffActivity;
import com.belvato.homecareservices.esignature.entities.Announcement;
import com.belvato.homecareservices.esignature.services.AnnouncementService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

public class SessionTest extends AppTestBase {
    @Test
    public void phoneLogOffReturnsToLogin() throws Exception {
        Activity dash = dashboard();
        shadowOf(dash).clickMenuItem(R.id.menu_logoff);
        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(LogOffActivity.class.getName(), intent.getComponent().getClassName());
        Activity logOff = start(intent);
        logOff.findViewById(R.id.btn_logoff).performClick();
        assertLogin(shadowOf(logOff).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLogOffReturnsToLogin() throws Exception {
        Activity dash = dashboard();
        dash.findViewById(R.id.btn_logoff).performClick();
        assertLogin(shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void phoneLogsOutAfterTwentyIdleMinutes() throws Exception {
        assertIdleLogout();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLogsOutAfterTwentyIdleMinutes() throws Exception {
        assertIdleLogout();
    }

    @Test
    public void phoneExpiredSessionReturnsToLogin() throws Exception {
        assertExpiredSessionReturnsToLogin();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletExpiredSessionReturnsToLogin() throws Exception {
        assertExpiredSessionReturnsToLogin();
    }

    @Test
    public void phoneBackOnDashboardLeavesApp() throws Exception {
        assertBackLeavesApp();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletBackOnDashboardLeavesApp() throws Exception {
        assertBackLeavesApp();
    }

    /** A 401 is an expired session (201, Warning text); any other failing status is 202. */
    @Test
    public void announcementFailuresAreTold() throws Exception {
        waitForStarted(logIn(AVERY, AVERY_PASSWORD));
        server.user(AVERY).put("password", "Changed-1");
        Object[] failure = announcementFailure();
        assertEquals(201L, failure[0]);
        assertEquals("Invalid user name or password.", failure[1]);

        server.user(AVERY).put("password", AVERY_PASSWORD);
        Field data = WebServiceStandIn.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(server)).remove("announcements");
        failure = announcementFailure();
        assertEquals(202L, failure[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bexter_error_message), failure[1]);
    }

    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(ApplicationEx.currentUser);
    }

    private void assertIdleLogout() throws Exception {
        Activity dash = dashboard();
        waitFor(() -> ApplicationEx.clinics != null);
        dash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertNotNull(ApplicationEx.currentUser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertLogin(shadowOf(dash).getNextStartedActivity());
        assertNull(ApplicationEx.clinics);
    }

    private void assertExpiredSessionReturnsToLogin() throws Exception {
        Intent dashboard = waitForStarted(logIn(AVERY, AVERY_PASSWORD));
        server.user(AVERY).put("password", "Changed-1");
        assertLogin(waitForStarted(start(dashboard)));
        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
    }

    private void assertBackLeavesApp() throws Exception {
        LoginActivity login = logIn(AVERY, AVERY_PASSWORD);
        Activity dash = start(waitForStarted(login));
        assertFalse(login.isFinishing());
        dash.onBackPressed();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(login);
        assertTrue(dash.isFinishing());
        assertTrue(login.isFinishing());
    }

    /** Runs AnnouncementService for the current user and returns its failure {number, message}. */
    private static Object[] announcementFailure() throws Exception {
        Object[] failure = new Object[2];
        AnnouncementService service = new AnnouncementService(RuntimeEnvironment.getApplication(), ApplicationEx.currentUser);
        service.setListener(new AnnouncementService.AnnouncementServiceListener() {
            public void onAnnouncementServiceFinished(ArrayList<Announcement> announcements) {
                failure[1] = "no failure";
            }

            public void onAnnouncementServiceFailed(long errorNumber, String error) {
                failure[0] = errorNumber;
                failure[1] = error;
            }
        });
        ApplicationEx.operationsQueue.execute(service);
        waitFor(() -> failure[1] != null);
        return failure;
    }
}
