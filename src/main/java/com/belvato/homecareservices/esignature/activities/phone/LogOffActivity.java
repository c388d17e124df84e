/*
 * Shows a log-off screen whose single button ends the session. Pressing it clears the static
 * current user held in ApplicationEx and then returns to LoginActivity.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;

public class LogOffActivity extends BaseSinglePaneActivity {

	/** View Click Listener */
	 private View.OnClickListener buttonListener = new View.OnClickListener() {

		// The user is cleared before navigating, so by the time the login screen starts there is
		// no current user.
		public void onClick(View v) {		
			
			// log off  current user				            	        	        	        	    				
            ApplicationEx.currentUser = null;
            
            // Navigate to login screen
            Intent i = new Intent();
            i.setClass(LogOffActivity.this, LoginActivity.class); 
            // If LoginActivity is already in the back stack, CLEAR_TOP finishes every activity
            // above it, this one included, instead of stacking a new login screen on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // start the 'LoginActivity' via an intent	      
            startActivity(i);   
            
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.logoff_singlepane_screen);
		super.onCreate(savedInstanceState);

		//Customize the header bar
		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		
		getSupportHeaderHelper().setLableDetails(R.string.extraneal_logoff);
		
	    Button logOff = (Button) findViewById(R.id.btn_logoff);	
	  	
	    logOff.setOnClickListener(buttonListener);
		
	}

	/**
	 * Invoked when option menu item is clicked
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		// The menu entry for this same screen is reported as not handled; every other id goes to
		// the base class.
		case R.id.menu_logoff:
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

}
