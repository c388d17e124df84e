/*
 * Base for the app's activities that logs the user out after a period without interaction. Each
 * user interaction cancels and re-posts one shared delayed runnable on a static handler. When the
 * runnable fires, it returns to LoginActivity and clears the current user and clinics. If the app
 * is in the background at that moment, it instead sets a flag that the next onResume acts on. The
 * static fields are shared by all activities, and baseActivity records whichever one last saw a
 * touch, so the logout is started from it.
 */
package com.belvato.homecareservices.esignature.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

public class BaseActivity extends FragmentActivity {

    private final HeaderHelperSupport headerSupport;
    public static boolean shiftToHomeScreen = false;

    public static boolean isDirty = true;
    public static boolean isHomeScreenDisplayed = true;
    public static boolean isAppMinimized;

    /**
     * Created once for the whole process, so removeCallbacks in any activity cancels the timer
     * posted by any other.
     */
    private static Runnable runnable;
    private static Handler handler;
    public static BaseActivity baseActivity;

    public HeaderHelperSupport getSupportHeaderHelper() {
        return headerSupport;
    }

    public BaseActivity() {
        super();
        this.headerSupport = HeaderHelperSupport.createInstance(this);
    }

    public void openActivityOfFragment(Intent intent) {
        startActivity(intent);
    }

    /**
     * Copies the intent's extras into a new Bundle; an intent without extras yields an empty
     * Bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();

        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    static {
        runnable = new Runnable() {

            @Override
            public void run() {
                Log.d("BaseActivity", "ShowHomeScreen Runnable :: Will start LoginActivity");

                // isDirty is true only while a timer is being reset, and in that case this run
                // does nothing.
                if (!isDirty) {
                    if (!isAppMinimized) {
                        startHomeScreen();
                    } else {
                        Log.d("BaseActivity", "ShowHomeScreen Runnable :: Setting shiftToHomeScreen = true as App is minimized");
                        shiftToHomeScreen = true;
                    }
                }

                Log.d("BaseActivity", "ShowHomeScreen Runnable :: Ends");
            }
        };

        // The handler binds to the looper of the thread that first initializes this class, and the
        // runnable runs on that thread.
        handler = new Handler();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        isAppMinimized = false;

        Log.d("BaseActivity", "onResume :: isAppMinimized :: " + isAppMinimized);

        if (shiftToHomeScreen) {
            shiftToHomeScreen = false;
            startHomeScreen();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        isAppMinimized = true;

        Log.d("BaseActivity", "onPause :: isAppMinimized :: " + isAppMinimized);
    }

    private static void startHomeScreen() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        // CLEAR_TOP finishes any activities stacked above an existing LoginActivity in the task,
        // so the login screen comes back on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(intent);
        ApplicationEx.currentUser = null;
        ApplicationEx.clinics = null;
        shiftToHomeScreen = false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Log.d("BaseActivity", "onUserInteraction :: startingInactiveity");
        baseActivity = this;
        startInactiveUserTimer();
    }

    public void startInactiveUserTimer() {
        isDirty = true;

        handler.removeCallbacks(runnable);

        // AUTO_LOGOUT_TIMER is taken as minutes: multiplying by 60 and 1000 gives milliseconds, so
        // a value of 5 would become 300000.
        if (!isHomeScreenDisplayed) {
            Log.d("BaseActivity", "startInactiveUserTimer :: Starting");
            // No timer is posted while the home screen is displayed, but any pending one is still
            // cancelled.
            handler.postDelayed(runnable, eSignConstants.AUTO_LOGOUT_TIMER * 60 * 1000);
        }

        isDirty = false;
    }

    /**
     * Same as startInactiveUserTimer, but posts the timer even while the home screen flag is set.
     */
    public void startInactiveUserTimerForcefully() {

        Log.d("BaseActivity", "startInactiveUserTimerForcefully :: starting");

        isDirty = true;

        handler.removeCallbacks(runnable);

        handler.postDelayed(runnable, eSignConstants.AUTO_LOGOUT_TIMER * 60 * 1000);

        isDirty = false;
    }
}
