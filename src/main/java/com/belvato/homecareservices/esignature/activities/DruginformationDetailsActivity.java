/*
 * Shows one drug information document in a WebView, chosen by the integer extra DRUG_URL_ID, and
 * lets the user share its title and link by email or message. onCreate reads the id once, and both
 * load and the share dialog map it through getURL and getDrugInformationTitle, so the same id
 * drives the page, the subject and the message body. Addresses ending in .pdf are prefixed with
 * the Google Docs viewer address, both on the first load and when the page follows a link. A
 * progress dialog opened at the end of onCreate is closed by the WebView client's onPageFinished
 * through hideDialog.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

public class DruginformationDetailsActivity extends BaseSinglePaneActivity {
	
	private WebView webView;
	/**
	 * Ids 0 to 5 are the values expected in the DRUG_URL_ID extra; getURL and
	 * getDrugInformationTitle both switch on them, so adding a document means adding a case to
	 * both.
	 */
	private final int INFO_EXTRANEAL_ICODEXTRIN_PD=0;
	private final int EXTRANEAL_ICODEXTRIN_PD=1;
	private final int DIANEAL_PD=2;
	private final int DIANEAL_LOW_CALCIUM_PD=3;
	private final int DIANEAL_PD_2_PD_SOLUTION=4;
	private final int DIANEAL_LOW_CALCIUM_AMBUFLEX=5;
	/**
	 * Loading dialog, set by showDialog and cleared to null by hideDialog, so a later page finish
	 * finds nothing to close.
	 */
	private ProgressDialog pd;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Phones are kept in portrait after any configuration change; tablets may rotate freely.
		if(!UIHelper.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!UIHelper.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.druginformationsub_singlepane_screen);
		super.onCreate(savedInstanceState);
		final int urlItem;
		
		// A missing extra gives -1, which matches no case, so the URL and the title both come back
		// empty.
		urlItem=getIntent().getIntExtra("DRUG_URL_ID",-1);
		final ImageButton shareButton;
		shareButton=(ImageButton)findViewById(R.id.share);
		//	Set share icon
		shareButton.setImageResource(android.R.drawable.ic_menu_share);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {getString(R.string.option_email),getString(R.string.option_message)};

			    AlertDialog.Builder builder = new AlertDialog.Builder(DruginformationDetailsActivity.this);
			    builder.setTitle(getString(R.string.share_via));
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			        	Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
			        	// Position 0 is the email entry in items; any other position, here only 1,
			        	// sends a message instead.
			        	if(item==0)
			        	{
			        		Intent emailIntent= new Intent(android.content.Intent.ACTION_SEND);
			        		emailIntent.setType("plain/text");
			        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getDrugInformationTitle(urlItem));
			        		// The shared text goes through removeGoogleDocsUrl so it carries the
			        		// document address rather than a viewer address.
			        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, removeGoogleDocsUrl(getURL(urlItem)));
			        		DruginformationDetailsActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			        	}
			        	else
			        	{
			        		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			        		sendIntent.putExtra("sms_body", getDrugInformationTitle(urlItem) + " URL: "+removeGoogleDocsUrl(getURL(urlItem))); 
			        		sendIntent.setType("vnd.android-dir/mms-sms");
			        		DruginformationDetailsActivity.this.startActivity(sendIntent);
			        	}
			        }
			    });
			    AlertDialog alert = builder.create();
			    alert.show();
				
			}
		});
		
		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		getSupportHeaderHelper().setLableDetails(getString(R.string.drugInfo_title));
		
		webView = (WebView) findViewById(R.id.webview); 
		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true);
		
		load(urlItem);
		webView.setWebViewClient(new DrugInfoWebViewClient());
		
		// The dialog is opened after loading starts and closed by onPageFinished; being
		// cancelable, the user can also dismiss it with back.
		showDialog();
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		return super.onCreateDialog(id);
	}
	
	/**
	 * Maps the same ids as getURL to display titles; an unknown id returns an empty string.
	 */
	private String getDrugInformationTitle(int position)
	{
		String str="";
		switch(position)
		{
		case INFO_EXTRANEAL_ICODEXTRIN_PD: 
			str=  getString(R.string.drugInfo_Option1);
			break;
		case EXTRANEAL_ICODEXTRIN_PD: 
			str = getString(R.string.drugInfo_Option2);
			break;
		case DIANEAL_PD: 
			str = getString(R.string.drugInfo_Option3);
			break;
		case DIANEAL_LOW_CALCIUM_PD: 
			str = getString(R.string.drugInfo_Option4);
			break;
		case DIANEAL_PD_2_PD_SOLUTION: 
			str = getString(R.string.drugInfo_Option5);
			break;
		case DIANEAL_LOW_CALCIUM_AMBUFLEX: 
			str = getString(R.string.drugInfo_Option6);
			break;
		}
		return str;
			
	}
	
	/**
	 * Loads the document for the id; the empty URL from an unknown id does not end with .pdf, so
	 * it is passed to loadUrl unchanged.
	 */
	void load(int position){ 
		String url = getURL(position);

		// PDFs are shown through the Google Docs viewer
		if(url.endsWith(".pdf")){
			webView.loadUrl(eSignConstants.GOOGLE_DOCS_URL + url); 
		}else{
			webView.loadUrl(url);
		}
		
	} 

	/**
	 * Strips a viewer prefix by keeping what follows the last '='; for example 'a?b=c' gives 'c'.
	 * A URL without the Google Docs prefix is returned unchanged, even if it contains '='.
	 */
	private String removeGoogleDocsUrl(String url)	{
		String formatedURL=url;
		if(formatedURL.contains(eSignConstants.GOOGLE_DOCS_URL)){
			formatedURL=formatedURL.substring(formatedURL.lastIndexOf('=')+1);
		} 
		return formatedURL;
	}
	
	  private class DrugInfoWebViewClient extends WebViewClient  {

	    public void onPageStarted(WebView view, String  url, Bitmap favicon) {
	    	super.onPageStarted(view,  url, favicon);
	    }

	    public void onPageFinished(WebView view, String  url) {
	    	super.onPageFinished(view, url);
	    	// Every finished page calls hideDialog; after the first, pd is null and the call does
	    	// nothing.
	    	hideDialog();
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (url.endsWith(".pdf")) {
           	 	webView.loadUrl(eSignConstants.GOOGLE_DOCS_URL + url);
           	 	return true;
           	} else {
           		webView.loadUrl(url);
	        	return true;
           	}


	    }
	  }
	 
	
	/**
	 * Unknown ids fall through every case and return an empty string.
	 */
	private String getURL(int urlItem){
		String str="";
		switch(urlItem)
		{
		case INFO_EXTRANEAL_ICODEXTRIN_PD: 
			str= eSignConstants.INFO_EXTRANEAL_ICODEXTRIN_PD;
			break;
		case EXTRANEAL_ICODEXTRIN_PD: 
			str= eSignConstants.EXTRANEAL_ICODEXTRIN_PD;
			break;
		case DIANEAL_PD: 
			str= eSignConstants.DIANEAL_PD;
			break;
		case DIANEAL_LOW_CALCIUM_PD: 
			str= eSignConstants.DIANEAL_LOW_CALCIUM_PD;
			break;
		case DIANEAL_PD_2_PD_SOLUTION: 
			str= eSignConstants.DIANEAL_PD_2_PD_SOLUTION;
			break;
		case DIANEAL_LOW_CALCIUM_AMBUFLEX: 
			str= eSignConstants.DIANEAL_LOW_CALCIUM_AMBUFLEX;
			break;
		}
		return str;
	}
	
	

	private void showDialog() {
		// Indeterminate and cancelable; the cancel listener only dismisses, and pd keeps its
		// reference until hideDialog runs.
		pd = ProgressDialog.show(DruginformationDetailsActivity.this, null,getString(R.string.loading), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	private void hideDialog(){
		// Any exception from cancel is printed and pd is still cleared, so hideDialog never
		// retries the same dialog.
		try {
			if (pd != null) {
				pd.cancel();
				pd = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}
	}

}
