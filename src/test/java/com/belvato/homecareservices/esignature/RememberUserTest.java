/*
 * Checks that the login screen remembers the user name and that the dashboard shows the previous
 * login time, on phone and tablet. One helper logs in twice with the remember box checked. It
 * captures the last-login text the second login screen shows and expects the dashboard to repeat
 * it.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class RememberUserTest extends AppTestBase {
    /** Logs in with the box checked, then again from a new login screen, checking what each screen shows. */
    private void loginTwiceRemembered(Class<? extends Activity> dashboard) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.remember_username)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_username)).setText(AVERY);
        ((EditText) login.findViewById(R.id.et_password)).setText(AVERY_PASSWORD);
        login.findViewById(R.id.btn_logon).performClick();
        waitForStarted(login);
        // Waits until the wall clock enters a new second, so the second login comes later than the
        // first at second resolution. Otherwise the previous and current login could print the
        // same, and the check at the end could not tell them apart.
        long firstSecond = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 > firstSecond);

        // A fresh login screen must restore the name and the checked box and show a non-empty
        // last-login text.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String shown = ((TextView) login.findViewById(R.id.txt_lastlogin)).getText().toString();
        assertEquals(AVERY, ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.remember_username)).isChecked());
        assertFalse(shown.isEmpty());
        ((EditText) login.findViewById(R.id.et_password)).setText(AVERY_PASSWORD);
        login.findViewById(R.id.btn_logon).performClick();
        Intent started = waitForStarted(login);
        Activity board = Robolectric.buildActivity(dashboard, started).setup().get();
        // The dashboard must show the time captured before the second login, after the Last Login:
        // prefix, so it reports the previous login rather than the current one.
        assertEquals("Last Login: " + shown, ((TextView) board.findViewById(R.id.tv_loginTime)).getText().toString());
    }

    @Test
    public void phoneRemembersNameAndShowsPreviousLogin() throws Exception {
        loginTwiceRemembered(DashboardActivity.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletRemembersNameAndShowsPreviousLogin() throws Exception {
        loginTwiceRemembered(DashboardMultiPaneActivity.class);
    }
}
