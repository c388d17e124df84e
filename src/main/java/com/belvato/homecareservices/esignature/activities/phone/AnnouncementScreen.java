/*
 * Shows the announcements passed in the intent's "announcements" extra as one HTML page in a
 * WebView, each with its title as a heading and its text beneath. The page is built as a string
 * from a fixed style header, one escaped block per announcement and a closing footer, then loaded
 * directly instead of from a URL.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.entities.Announcement;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;

import java.util.ArrayList;

public class AnnouncementScreen extends BaseSinglePaneActivity {

	private WebView announcementWebView;
	private ArrayList<Announcement> announcements;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_singlepane_screen);
		
		Intent intent = getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null) {
            	announcements = (ArrayList<Announcement>) extras.getSerializable("announcements");
            }
        }
		
		// The header bar shows a centred label with the announcements title.
		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		getSupportHeaderHelper().setLableDetails(R.string.extraneal_annoucements);
	
		announcementWebView = (WebView) findViewById(R.id.annoucement_webView);
		announcementWebView.getSettings().setJavaScriptEnabled(true);
		String head = "<!DOCTYPE html><html><head><style type=\"text/css\">h3{font-size: 1.0em;font-family: helvetica;color: black;text-decoration: none;background-color: lightgrey;}span{font-size: 0.8em;font-family: helvetica;color: black;text-decoration: none;background-color: white;}</style></head><body>";
		String footer = "</body></html>";
		String data = "";
		// Counts down so the last announcement in the list comes first; with three, indices 2, 1
		// and 0 are written in that order.
		for(int i=announcements.size();i>=1;i--){
			Log.i("annouc", "data::" + announcements.get(i-1).getTitle());
			data += ("<h3>"+htmlText(announcements.get(i-1).getTitle())+"</h3><span>" + htmlText(announcements.get(i-1).getText())+"</span>");
		}
		// The whole page is passed as a string with its MIME type and encoding, so nothing is
		// fetched to show it.
		announcementWebView.loadDataWithBaseURL("", head + data + footer, "text/html", "UTF-8", "");
	}

	/**
	 * String.valueOf turns a null into the text "null". Escaping keeps announcement text from
	 * being read as markup, for example "a<b" becomes "a&lt;b".
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
