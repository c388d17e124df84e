package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.activities.ChangePassword;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.activities.phone.AgreementActivity;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.tablet.DashboardMultiPaneActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class TermsTest extends AppTestBase {
    private static final String RAW = "file:///android_res/raw/";

    /** m.baker (terms not accepted, must change password) logs in; returns the dashboard the app starts. */
    private <T extends Activity> ActivityController<T> bakerDashboard(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, waitForStarted(logIn(BAKER, BAKER_PASSWORD))).setup();
    }

    private AgreementActivity phoneAgreement(DashboardActivity dashboard) {
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
    }

    private void assertTermsAccepted() throws Exception {
        assertTrue(ApplicationEx.currentUser.isTermsAndConditionsAccepted());
        assertTrue(ApplicationEx.currentUser.iseSignaureTermsAndConditionsAccepted());
        assertTrue(server.user(BAKER).getBoolean("termsAndConditionsAccepted"));
        assertTrue(server.user(BAKER).getBoolean("eSignatureTermsAndConditionsAccepted"));
    }

    private void assertDeclineReturnsToLogin(Activity screen, View decline) throws Exception {
        decline.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertFalse(server.user(BAKER).getBoolean("termsAndConditionsAccepted"));
    }

    @Test
    public void phoneAcceptingAllPagesSetsBothFlags() throws Exception {
        ActivityController<DashboardActivity> dashboard = bakerDashboard(DashboardActivity.class);
        AgreementActivity agreement = phoneAgreement(dashboard.get());
        TextView header = agreement.findViewById(R.id.header_lable);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pages.add(header.getText().toString());
            agreement.findViewById(R.id.accept).performClick();
        }
        waitFor(agreement::isFinishing);
        assertEquals(Arrays.asList("Training", "Terms & Conditions", "Privacy Policy", "eSignature Terms & Conditions"), pages);
        assertTermsAccepted();
        dashboard.pause().resume();
        assertEquals(ChangePassword.class.getName(), shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletAcceptingAllPagesSetsBothFlags() throws Exception {
        bakerDashboard(DashboardMultiPaneActivity.class);
        Dialog popup = ShadowDialog.getLatestDialog();
        WebView web = popup.findViewById(R.id.web_view);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pages.add(shadowOf(web).getLastLoadedUrl());
            popup.findViewById(R.id.accept).performClick();
        }
        waitFor(() -> !popup.isShowing());
        assertEquals(Arrays.asList(RAW + "training_tab.html", RAW + "t_and_c_tab.html", RAW + "privacy_policy_tab.html",
                RAW + "esign_t_and_c_tab.html"), pages);
        assertTermsAccepted();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_cuurentpassword));
    }

    @Test
    public void phoneDeclineReturnsToLogin() throws Exception {
        AgreementActivity agreement = phoneAgreement(bakerDashboard(DashboardActivity.class).get());
        assertDeclineReturnsToLogin(agreement, agreement.findViewById(R.id.decline));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDeclineReturnsToLogin() throws Exception {
        DashboardMultiPaneActivity dashboard = bakerDashboard(DashboardMultiPaneActivity.class).get();
        assertDeclineReturnsToLogin(dashboard, ShadowDialog.getLatestDialog().findViewById(R.id.decline));
    }
}
