/*
 * Logs in through the user interface and checks where it leads. With default qualifiers it leads
 * to the phone dashboard, on an xlarge-land screen to the multi-pane dashboard, and with a bad
 * password to a warning toast.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    @Test
    public void phoneLoginOpensDashboard() throws Exception {
        Intent started = waitForStarted(logIn(AVERY, AVERY_PASSWORD));
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        // Login also fills ApplicationEx.currentUser from the account held by server, so the first
        // name is read from there.
        assertEquals("Nora", ApplicationEx.currentUser.getFirstName());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLoginOpensMultiPaneDashboard() throws Exception {
        // The xlarge-land qualifiers select the tablet layout, where the same login starts
        // DashboardMultiPaneActivity.
        Intent started = waitForStarted(logIn(AVERY, AVERY_PASSWORD));
        assertEquals(DashboardMultiPaneActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsWarning() throws Exception {
        logIn(AVERY, "wrong");
        // The warning comes as a toast once the reply arrives, so the test waits for a toast
        // before reading its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
    }
}
