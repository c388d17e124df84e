/*
 * Tests that follow the dashboard to the drug information and help screens. Phones navigate
 * through options-menu items and tablets through tiles that open dialogs. Robolectric only records
 * started intents, so next() checks each intent's target class and starts that activity, and the
 * following screen is reached one hop at a time. tap and dialogList advance the main looper so
 * that posted or delayed work, such as a dialog shown after an animation, has run before the
 * dialog is read. assertHelpPage checks that a help page comes from res/raw and that its
 * WebViewClient hands tel: and mailto: links to other apps.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.belvato.homecareservices.esignature.activities.DruginformationDetailsActivity;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.phone.DruginformationlActivity;
import com.belvato.homecareservices.esignature.activities.phone.HelpActivity;
import com.belvato.homecareservices.esignature.activities.phone.HelpSubActivity;
import com.belvato.homecareservices.esignature.activities.phone.LogOffActivity;
import com.belvato.homecareservices.esignature.activities.phone.TodoActivity;
import com.belvato.homecareservices.esignature.activities.tablet.PrescriptionMultiPaneActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class HelpAndDrugInfoTest extends AppTestBase {
    /**
     * The PDF address must appear both in the viewer URL loaded by the details page and as the
     * text shared from it.
     */
    private static final String ISI_PDF = "http://www.vendor.example/products/renal/downloads/extraneal_isi.pdf";

    @Test
    public void phoneDrugInfoPageLoadsAndShares() throws Exception {
        // Row 0 of the drug list, clicked next, leads to the details page for this PDF.
        Activity list = menu(dashboard(), R.id.menu_drug_info, DruginformationlActivity.class);
        ((ListView) list.findViewById(R.id.drug_list)).performItemClick(null, 0, 0);
        Activity details = next(list, DruginformationDetailsActivity.class);
        // The expected URL is the embedded viewer prefix followed by the unencoded PDF address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + ISI_PDF,
                shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
        details.findViewById(R.id.share).performClick();
        // Choosing the first share option should start a chooser rather than a direct intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, and the PDF address is that intent's
        // EXTRA_TEXT.
        assertEquals(ISI_PDF, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDrugTileOpensPage() throws Exception {
        Activity dash = dashboard();
        tap(dash.findViewById(R.id.drug_view));
        // Row 2 of the tile's dialog leads to the page that assertDrugPage expects.
        dialogList().performItemClick(null, 2, 0);
        assertDrugPage(dash);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPrescriptionDrugIconOpensPage() throws Exception {
        Activity dash = dashboard();
        // Clinics must be loaded so that the to-do list has a row 0 to click.
        waitFor(() -> ApplicationEx.clinics != null);
        ((ListView) dash.findViewById(R.id.lst_todo)).performItemClick(null, 0, 0);
        Activity prescriptions = next(dash, PrescriptionMultiPaneActivity.class);
        // The prescription screen's drug icon opens the same dialog as the dashboard tile, so row
        // 2 must lead to the same page.
        prescriptions.findViewById(R.id.iv_drug_info_tablet).performClick();
        dialogList().performItemClick(null, 2, 0);
        assertDrugPage(prescriptions);
    }

    @Test
    public void phoneHelpPageAndLinks() throws Exception {
        Activity help = menu(dashboard(), R.id.menu_help, HelpActivity.class);
        ((ListView) help.findViewById(R.id.help_list)).performItemClick(null, 4, 0);
        // Help row 4 opens the contacts page in HelpSubActivity.
        Activity page = next(help, HelpSubActivity.class);
        assertHelpPage(page, page.findViewById(R.id.webview), "contacts");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletHelpTileAndLinks() throws Exception {
        Activity dash = dashboard();
        tap(dash.findViewById(R.id.contact_us_view));
        // On a tablet the page opens in a dialog WebView, while started intents are still recorded
        // on the dashboard.
        assertHelpPage(dash, ShadowDialog.getLatestDialog().findViewById(R.id.web_view), "contacts");
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletHelpCardAndLinks() throws Exception {
        Activity dash = dashboard();
        // In portrait the help card sits inside sub_container, and this card shows the FAQ page.
        tap(dash.findViewById(R.id.sub_container).findViewById(R.id.help_faq_view));
        assertHelpPage(dash, ShadowDialog.getLatestDialog().findViewById(R.id.web_view), "help_faq_tab");
    }

    @Test
    public void phoneMenuOpensChosenScreens() throws Exception {
        Activity dash = dashboard();
        waitFor(() -> ApplicationEx.clinics != null);
        // Each menu call takes exactly one started intent off the dashboard's queue, so the calls
        // must run in this order.
        menu(dash, R.id.menu_todo, TodoActivity.class);
        menu(dash, R.id.menu_drug_info, DruginformationlActivity.class);
        menu(dash, R.id.menu_logoff, LogOffActivity.class);
        Activity help = menu(dash, R.id.menu_help, HelpActivity.class);
        // The last hop uses the help screen's own menu to return to the dashboard.
        menu(help, R.id.menu_dashboard, DashboardActivity.class);
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // getNextStartedActivity removes the intent it returns, so repeated calls see each started
        // intent only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    private static Activity menu(Activity from, int item, Class<? extends Activity> expected) throws Exception {
        shadowOf(from).clickMenuItem(item);
        return next(from, expected);
    }

    /** Taps a dashboard tile; its dialog opens when the lift animation ends. */
    private static void tap(View tile) {
        tile.performClick();
        // Idling for a second runs delayed main-looper tasks, including the end of the tile
        // animation that opens the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ListView dialogList() {
        // Running pending main-looper tasks makes sure the dialog from the previous click is
        // showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's list reuses the drug_view id.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.drug_view);
    }

    private static void assertDrugPage(Activity from) throws Exception {
        Activity details = next(from, DruginformationDetailsActivity.class);
        assertEquals("http://www.vendor.example/patients_and_caregivers/products/dianeal.html",
                shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The page is a file under res/raw; its tel: link opens the dialer and mailto: a send intent. */
    private static void assertHelpPage(Activity host, View view, String page) {
        WebView web = (WebView) view;
        assertEquals("file:///android_res/raw/" + page + ".html", shadowOf(web).getLastLoadedUrl());
        // A nonzero identifier proves the named page really exists in res/raw, not just that the
        // URL was formed.
        assertNotEquals(0, host.getResources().getIdentifier(page, "raw", host.getPackageName()));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the WebView does not load the tel: link itself; the client starts a
        // dial intent instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5555550100"));
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5555550100", dial.getDataString());
        // The return value for mailto: is not checked; only the intent it starts is.
        client.shouldOverrideUrlLoading(web, "mailto:support@example.com");
        Intent mail = shadowOf(host).getNextStartedActivity();
        // A send intent is accepted either on its own or wrapped in a chooser.
        if (Intent.ACTION_CHOOSER.equals(mail.getAction()))
            mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
