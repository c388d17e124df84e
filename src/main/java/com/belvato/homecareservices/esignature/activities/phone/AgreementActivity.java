/*
 * Walks the signed-in user through the agreement pages they have not yet accepted, one page at a
 * time in a WebView with Accept and Decline buttons. updateHeaderLabel picks the pages from the
 * current user's two acceptance flags and must run before onCreate loads the first page. Each
 * Accept shows the next page. Once the pages run out, UpdateTermsService is queued on
 * ApplicationEx.operationsQueue behind a progress dialog, and its callbacks either mark both flags
 * accepted and finish, or report the failure. Decline and Back return to LoginActivity.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.services.UpdateTermsService;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

public class AgreementActivity extends BaseSinglePaneActivity implements UpdateTermsService.UpdateTermsListener{

	/**
	 * Identifiers for the pages, stored in currentTermsConditionsToBeAccepted and mapped to
	 * content by getUrl.
	 */
	private final int TRAINING_VIEW = 1000;
	private final int TERMS_CONDITION = 1001;
	private final int PRIVACY_POLICY = 1002;
	private final int ESIGN_TERMS_CONDITION = 1003;
	
	private int[] currentTermsConditionsToBeAccepted;
	private String[] currentTermsHeaderLabel;
	/**
	 * Index of the next page to show; onCreate shows page 0 and leaves it at 1.
	 */
	private int currentAcceptedTermsCount ;
	private boolean isTermsAndConditionsAccepted;
	private boolean iseSignaureTermsAndConditionsAccepted;
	private Button acceptButton;
	private Button declineButton;
	private LinearLayout buttonLayout;
	
	private TextView headerLabel;
	private WebView contentWebView;
	
	private ProgressDialog progressDialog;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpsub_singlepane_screen);
		
		isTermsAndConditionsAccepted = ApplicationEx.currentUser.isTermsAndConditionsAccepted();
		iseSignaureTermsAndConditionsAccepted = ApplicationEx.currentUser.iseSignaureTermsAndConditionsAccepted();
		updateHeaderLabel();
		
		headerLabel = (TextView)findViewById(R.id.header_lable);
		contentWebView = (WebView)findViewById(R.id.webview);
		acceptButton = (Button)findViewById(R.id.accept);
		acceptButton.setOnClickListener(btnListener);
		declineButton = (Button)findViewById(R.id.decline);
		declineButton.setOnClickListener(btnListener);
		buttonLayout = (LinearLayout)findViewById(R.id.button_layout);
		buttonLayout.setVisibility(View.VISIBLE);
		
		contentWebView.loadUrl(getUrl(currentTermsConditionsToBeAccepted[currentAcceptedTermsCount]));
		headerLabel.setText(currentTermsHeaderLabel[currentAcceptedTermsCount++]);
	}
	
	private View.OnClickListener btnListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.accept:
				// loadNextTermsUrl returns false once every page has been shown, and only then is
				// the acceptance sent.
				if(false == loadNextTermsUrl()) {
					final UpdateTermsService updateTermsService = new UpdateTermsService(AgreementActivity.this, ApplicationEx.currentUser);
					updateTermsService.setListener(AgreementActivity.this);
					ApplicationEx.operationsQueue.execute(updateTermsService);
					
					// Not cancelable by Back or an outside touch, so the user waits for one of the
					// service callbacks, which dismiss it.
					progressDialog = ProgressDialog.show(
							AgreementActivity.this,
							null,
							getString(R.string.loading), false, false);
				}
				break;
			case R.id.decline:
				Intent loginIntent = new Intent(AgreementActivity.this, LoginActivity.class);
				// CLEAR_TOP closes the activities above an existing LoginActivity in the task,
				// this one included, instead of stacking another login screen on top.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				break;
			default:
				break;
			}

		}
	};
	
	public void onBackPressed()
	{
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		// super.onBackPressed finishes this activity after the login screen is started.
		super.onBackPressed();
	}
	
    /**
     * Shows the page at the current index and advances it. Past the last page the array access
     * throws ArrayIndexOutOfBoundsException before anything loads, and the catch turns that into
     * false. With three pages, onCreate shows page 0, two Accepts show pages 1 and 2, and the
     * third Accept returns false.
     */
    private boolean loadNextTermsUrl() {
    	boolean nextUrlLoaded = false;
		try {
			contentWebView.loadUrl(getUrl(currentTermsConditionsToBeAccepted[currentAcceptedTermsCount]));
			headerLabel.setText(currentTermsHeaderLabel[currentAcceptedTermsCount++]);
			nextUrlLoaded = true;
		} catch (Exception e) {
			nextUrlLoaded = false;
		}
		return nextUrlLoaded;
	}
    /**
     * Builds the page list and matching header labels. Neither flag accepted gives all four pages.
     * Only the general terms unaccepted gives training, terms and privacy. Only the eSignature
     * terms unaccepted gives that single page.
     */
    private void updateHeaderLabel(){
    	if(!iseSignaureTermsAndConditionsAccepted && !isTermsAndConditionsAccepted) {
    		currentTermsConditionsToBeAccepted= new int[4];
    		currentTermsConditionsToBeAccepted[0] = TRAINING_VIEW;
    		currentTermsConditionsToBeAccepted[1] = TERMS_CONDITION;
    		currentTermsConditionsToBeAccepted[2] = PRIVACY_POLICY;
    		currentTermsConditionsToBeAccepted[3] = ESIGN_TERMS_CONDITION;
    		currentTermsHeaderLabel = new String[4];
    		currentTermsHeaderLabel[0] = getString(R.string.training_header);
    		currentTermsHeaderLabel[1] = getString(R.string.help_TnC);
    		currentTermsHeaderLabel[2] = getString(R.string.help_Privacy_Policy);
    		currentTermsHeaderLabel[3] = getString(R.string.help_esing_TnC);
    	}
    	else if(isTermsAndConditionsAccepted == false) {
    		currentTermsConditionsToBeAccepted= new int[3];
    		currentTermsConditionsToBeAccepted[0] = TRAINING_VIEW;
    		currentTermsConditionsToBeAccepted[1] = TERMS_CONDITION;
    		currentTermsConditionsToBeAccepted[2] = PRIVACY_POLICY;
    		currentTermsHeaderLabel = new String[3];
    		currentTermsHeaderLabel[0] = getString(R.string.training_header);
    		currentTermsHeaderLabel[1] = getString(R.string.help_TnC);
    		currentTermsHeaderLabel[2] = getString(R.string.help_Privacy_Policy);
    		
    	}
    	else if(iseSignaureTermsAndConditionsAccepted == false) {

    		currentTermsConditionsToBeAccepted= new int[1];
    		currentTermsConditionsToBeAccepted[0] = ESIGN_TERMS_CONDITION;
    		
    		currentTermsHeaderLabel = new String[1];
    		currentTermsHeaderLabel[0] = getString(R.string.help_esing_TnC);
    	}
    }
	private void startDashBoardActivity() {
		// Both flags are set here even when only one set of pages was shown.
		ApplicationEx.currentUser.seteSignaureTermsAndConditionsAccepted(true);
		ApplicationEx.currentUser.setTermsAndConditionsAccepted(true);
		finish();
	}
	
	/**
	 * Unknown identifiers map to an empty string.
	 */
	private String getUrl(int currentLocation) {
		String url;
		switch (currentLocation) {
		case TRAINING_VIEW:
			url = getString(R.string.training_tab);
			break;
		case TERMS_CONDITION:
			url = getString(R.string.t_and_c_tab);
			break;
		case PRIVACY_POLICY:
			url = getString(R.string.privacy_policy_tab);
			break;
		case ESIGN_TERMS_CONDITION:
			url = getString(R.string.esign_t_and_c_tab);
			break;
		default:
			url = "";
			break;
		}
		return url;
	}

	@Override
	public void onUpdateTermsServiceFinished() {
		progressDialog.dismiss();
		startDashBoardActivity();
	}

	@Override
	public void onUpdateTermsServiceFailed(int eNumber, String eMsg) {
		progressDialog.dismiss();
		Toast.makeText(AgreementActivity.this, eMsg, Toast.LENGTH_LONG).show();

		// On an unauthorized failure the signed-in user is cleared and the login screen is brought
		// back. Any other failure leaves the user here after the toast, and a further Accept,
		// still past the last page, sends the service again.
		if (eNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
        ApplicationEx.currentUser = null;
        // Return the user to the login activity
        
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
		
	}
}
