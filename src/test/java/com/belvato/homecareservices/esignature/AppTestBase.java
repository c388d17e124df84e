/*
 * Base class for the app's Robolectric tests. The @Before method fixes the port and the server URL
 * system properties the first time it runs, then starts a new server and resets the static state
 * of ApplicationEx and BaseActivity; @After stops the server. The helpers build activities
 * directly with Robolectric, log in through the real LoginActivity, and pump the main looper until
 * the app's asynchronous answers arrive.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvato.homecareservices.esignature.activities.BaseActivity;
import com.belvato.homecareservices.esignature.activities.LoginActivity;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import webservice.WebServiceStandIn;

/**
 * Base of the tests: a fresh web-service stand-in for each test, on one port per run that
 * eSignConstants.SERVER_URL points at, and the app's shared state cleared.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    /**
     * The login helpers here use only the first account.
     */
    protected static final String AVERY = "dr.avery", AVERY_PASSWORD = "Sign-2024";
    protected static final String BAKER = "m.baker@north", BAKER_PASSWORD = "Start-1357";

    protected WebServiceStandIn server;

    @Before
    public void startServer() throws Exception {
        // Only the first test in the JVM picks a port; later tests reuse the property, so every
        // test's server listens where the URL already points.
        String port = System.getProperty("esign.test.port");
        if (port == null) {
            // Binding port 0 gets a free port from the system; the socket is closed before the
            // server binds the same number.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = Integer.toString(socket.getLocalPort());
            }
            System.setProperty("esign.test.port", port);
            System.setProperty("esign.server.url", "http://127.0.0.1:" + port + "/dawebservice/resources/v1/");
        }
        server = WebServiceStandIn.start(Integer.parseInt(port));
        // Static fields outlive a test within one JVM, so a logged-in user or loaded clinics would
        // leak into the next test without this reset.
        ApplicationEx.currentUser = null;
        ApplicationEx.clinics = null;
        ApplicationEx.isLastActivityDashboard = false;
        BaseActivity.shiftToHomeScreen = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds: the services answer on it from the operations queue. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 seconds; each round sleeps 10 ms and then runs the tasks posted to the
        // main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("no answer in time");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until activity has started another activity, and returns that intent. */
    protected static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Builds and shows the activity that intent names, as the system would start it. */
    protected static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must be explicit;
        // setup() runs create, start and resume and makes the window visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Logs dr.avery in and opens the dashboard the app starts. */
    protected Activity dashboard() throws Exception {
        // The login starts the dashboard only after the server answers, which waitForStarted waits
        // for.
        return start(waitForStarted(logIn(AVERY, AVERY_PASSWORD)));
    }

    /** Types the credentials into LoginActivity and taps Log On. */
    protected static LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_logon).performClick();
        return login;
    }
}
