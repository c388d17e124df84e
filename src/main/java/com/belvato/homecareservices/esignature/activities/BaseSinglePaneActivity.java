/*
 * Gives every phone screen that extends it one shared options menu: onCreateOptionsMenu inflates
 * main_menu, and onOptionsItemSelected maps each of its five item ids to an Intent for the
 * matching screen and starts it, passing any other id on to BaseActivity.
 */
package com.belvato.homecareservices.esignature.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.phone.DashboardActivity;
import com.belvato.homecareservices.esignature.activities.phone.DruginformationlActivity;
import com.belvato.homecareservices.esignature.activities.phone.HelpActivity;
import com.belvato.homecareservices.esignature.activities.phone.LogOffActivity;
import com.belvato.homecareservices.esignature.activities.phone.TodoActivity;

/*
 * Common code for the phone's screens: the options menu that leads to the dashboard, the to-do
 * list, drug information, help and log off. Each screen sets its own layout.
 */
public class BaseSinglePaneActivity extends BaseActivity {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown; false would keep it hidden.
        return true;
    }

    /**
     * Opens the screen of the chosen item. Subclasses return false for their own item first, so
     * a screen is not opened again on top of itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case R.id.menu_dashboard:
            intent = new Intent(this, DashboardActivity.class);
            // Back to the dashboard already in the task rather than a second one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            break;
        case R.id.menu_todo:
            intent = new Intent(this, TodoActivity.class);
            break;
        case R.id.menu_drug_info:
            intent = new Intent(this, DruginformationlActivity.class);
            break;
        case R.id.menu_help:
            intent = new Intent(this, HelpActivity.class);
            break;
        case R.id.menu_logoff:
            intent = new Intent(this, LogOffActivity.class);
            break;
        default:
            // Ids outside the five cases go to BaseActivity's handler, and its answer is returned
            // as it is, so nothing is started here for them.
            return super.onOptionsItemSelected(item);
        }
        // Only the five cases reach this point, so intent is always assigned; returning true tells
        // the framework the selection was handled.
        startActivity(intent);
        return true;
    }
}
