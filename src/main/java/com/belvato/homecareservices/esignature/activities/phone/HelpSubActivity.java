/*
 * Shows one help topic as a web page chosen by the integer HELP_MENU_ID extra. onCreate reads the
 * extra, finds the header label and web view, and setTitleAndLoadURL maps the number to a title
 * string and a page constant and loads that page. Links followed inside the page go through
 * HelpContentWebViewClient, which hands phone and mail links to other apps and loads web links in
 * the same view.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

public class HelpSubActivity extends BaseSinglePaneActivity {

	/**
	 * These numbers match the row order of HelpActivity's list, so TERMS_CONDITION_VIEW is 1 and
	 * ESIGNATURE_TERMS_CONDITION_VIEW is 2 even though they are declared in the other order.
	 */
	private final int PRIVACY_POLICY_VIEW = 0;
	private final int ESIGNATURE_TERMS_CONDITION_VIEW = 2;
	private final int TERMS_CONDITION_VIEW = 1;
	private final int HELP_VIEW = 3;
	private final int CONTACT_US_VIEW = 4;
	
	private TextView headerLabelTextView;
	private WebView helpContentWebView;
	private int helpTopicItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.helpsub_singlepane_screen);
		super.onCreate(savedInstanceState);

		// -1 is used when the extra is absent, and it matches no topic.
		helpTopicItem = this.getIntent().getIntExtra("HELP_MENU_ID", -1);
		
		headerLabelTextView = (TextView) findViewById(R.id.header_lable);
		helpContentWebView = (WebView) findViewById(R.id.webview);
		setTitleAndLoadURL(helpTopicItem);
		helpContentWebView.setWebViewClient(new HelpContentWebViewClient());
	}

	/**
	 * For an unmatched number such as -1 no case runs: the header label is left unchanged and the
	 * initial url value is still passed to loadUrl.
	 */
	void setTitleAndLoadURL(int menuItem){

		String url = "";
	    switch(menuItem){
	    case PRIVACY_POLICY_VIEW:
			headerLabelTextView.setText(R.string.help_Privacy_Policy); 
			url= eSignConstants.PRIVACY_POLICY_HTML;
			
			break;
	    case TERMS_CONDITION_VIEW:
			headerLabelTextView.setText(R.string.help_TnC); 
			url= eSignConstants.T_C_HTML;			
			break;
	    case ESIGNATURE_TERMS_CONDITION_VIEW:
			headerLabelTextView.setText(R.string.help_esing_TnC); 
			url= eSignConstants.ESIGN_T_C_HTML;			
			break;
	    case HELP_VIEW:
			headerLabelTextView.setText(R.string.help_HelpFAQ);
			url= eSignConstants.HELP_FAQ_HTML;			

			break;
	    case CONTACT_US_VIEW:
			headerLabelTextView.setText(R.string.help_contactus); 			
			url= eSignConstants.CONTACT_US_HTML;			

			break;
	    }
	    helpContentWebView.loadUrl(url);
	}
	
	private class HelpContentWebViewClient extends WebViewClient{
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view, url, favicon);
	    }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				// Opens the dialer with the number filled in, without placing the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {
				// The mailto: prefix is dropped and whitespace trimmed, leaving the recipient that
				// goes into EXTRA_EMAIL; the chooser lets the user pick the mail app.
				final String mailSupport = url.replaceFirst("mailto:", "")
						.trim();
				final Intent intentSupport = new Intent(
						Intent.ACTION_SEND);
				intentSupport.setType("plain/text");
				intentSupport.putExtra(Intent.EXTRA_EMAIL,new String[] { mailSupport });
				startActivity(Intent.createChooser(intentSupport,"Send mail..."));
	        // This is for URL links in HTML page:
	        } else if (url.startsWith("http:") || url.startsWith("https:") ) {
		         // Web links load in this same view rather than in an outside browser.
		         view.loadUrl( url );
			}
			return true;
		}
	}

}
