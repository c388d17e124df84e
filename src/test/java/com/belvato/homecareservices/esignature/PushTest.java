/*
 * Covers push messaging. After login the app starts a registration service whose token must reach
 * the server's record. Incoming messages then become a single notification that opens
 * LoginActivity. Intents are run through GCMIntentService synchronously with handle, so each
 * notification exists before it is read.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.services.GCMService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {
    @Test
    public void loginRegistersAndMessagesShowNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitForStarted(logIn(AVERY, AVERY_PASSWORD));
        // Robolectric only records started services, so the one login started is run directly with
        // its own intent.
        handle(shadowOf(app).getNextStartedService());
        waitFor(() -> server.user(AVERY).has("currentToken"));
        // The token stored on the server must equal the id GCMRegistrar holds.
        assertEquals(GCMRegistrar.getRegistrationId(app), server.user(AVERY).getString("currentToken"));

        // The payload extra becomes the notification text.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "Two new prescriptions"));
        assertEquals("Two new prescriptions", notificationText(app));
        // Without a payload the default string is used. notificationText still expects exactly one
        // notification, so the second message replaces the first rather than adding another.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        assertEquals(app.getString(R.string.Notification_default_message), notificationText(app));
    }

    @Test
    public void registrationForUserNameWithSpaceIsAnswered() throws Exception {
        int[] failed = new int[1];
        // As in the forgot-password test, a user name with a space must get an answer, and the
        // wait ends only on a failure callback with a non-zero code.
        GCMService send = new GCMService(RuntimeEnvironment.getApplication(), "dr avery", "token", "", AVERY_PASSWORD);
        send.setListener(new GCMService.GCMServiceListener() {
            public void onGCMServiceListenerFinish() {}

            public void onGCMServiceListenerFailes(int errorNumber, String errorMsg) {
                failed[0] = errorNumber;
            }
        });
        ApplicationEx.operationsQueue.execute(send);
        waitFor(() -> failed[0] != 0);
        assertEquals(201, failed[0]);
    }

    private static void handle(Intent intent) {
        // create and then handleIntent run the service's work on the test thread, so it has
        // finished when handle returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /** The text of the one notification shown; it opens LoginActivity. */
    private static String notificationText(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // The content intent is unwrapped from its PendingIntent to check that it targets
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n.extras.getString(Notification.EXTRA_TEXT);
    }
}
