/*
 * Fetches announcements for a user from the server on whatever thread runs it, and delivers the
 * result to a listener through a Handler. run parses the response into the announcements field,
 * records an error number and message, then posts an empty message. The handler reads those shared
 * fields and calls the listener with either the list or the error. The handler is created along
 * with the object, so construction needs a thread with a Looper, and that thread receives the
 * callbacks. With no user, as with the no-argument constructor, nothing is sent and the listener
 * is never called.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.Announcement;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class AnnouncementService implements Runnable {
	
	/**
	 * Callbacks arrive on the Handler's thread, and exactly one of them is called per message.
	 */
	public interface AnnouncementServiceListener{
		public void onAnnouncementServiceFinished(ArrayList<Announcement> announcements);
		public void onAnnouncementServiceFailed(long errorNumber, String error);
	}
	
	private final String ANNOUNCEMENT_SERVICE_URI = "announcements?username=";
	 
	private ArrayList<Announcement> announcements;
	private User user;
	private int errorNumber;
    private String errorMsg;
    private Context context;
	
	/**
	 * Must be set before run completes, because the handler calls it with no null check.
	 */
	private AnnouncementServiceListener listener = null;
	
	public AnnouncementServiceListener getListener() {
		return listener;
	}

	public void setListener(AnnouncementServiceListener listener) {
		this.listener = listener;
	}

	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			
			if(errorNumber == eSignConstants.NO_ERROR){
				listener.onAnnouncementServiceFinished(announcements);
			}else{
				Log.d("AnnouncementService", "enclosing_method :: errorMsg: " + errorMsg);
								
				// A message taken from the server's Warning header is kept; otherwise a 401 gets
				// the invalid-credentials text and every other error gets the generic one.
				if (null == errorMsg) {
					switch (errorNumber) {
					case eSignConstants.LOGIN_FAILED_UNAUTHORIZED:
						if (null == errorMsg)
							errorMsg = context
									.getString(R.string.invalid_credentials_error_message);
						break;
					case eSignConstants.NETWORK_ERROR:
						errorMsg = context
								.getString(R.string.bexter_error_message);
						break;
					default:
						errorMsg = context
								.getString(R.string.bexter_error_message);
						break;
					}
				}
				listener.onAnnouncementServiceFailed(errorNumber, errorMsg);
			}
		}
	};

	
	
	public AnnouncementService(Context ctx, User usr){
		this.user = usr;
		this.context = ctx;
	}
	
	public AnnouncementService(){	}

	@Override
	public void run() {
		// Only the network path runs; runNetworkCode_asset and runLocalCode are alternative bodies
		// that read bundled asset files.
		runNetworkCode();
	}
	
	/**
	 * Makes the same request as runNetworkCode but takes the announcements from the asset
	 * AnnouncementSuccess_new.txt, and ends with NO_ERROR whatever the status; only an exception
	 * sets NETWORK_ERROR.
	 */
	private void runNetworkCode_asset(){

		if(null != user){
			
			 String requestURL = null;
			    HttpResponse response;
			    HttpRequestBase httpRequestBase;
			    HttpClient client;
			    BufferedReader bReader;
			 
			try {
				requestURL = eSignConstants.SERVER_URL + ANNOUNCEMENT_SERVICE_URI + user.getUsername();
				Log.d("GetAnnouncementService", "runNetworkCode :: requestURL :: " + requestURL);
				
				client = BasicService.getClient();
				httpRequestBase = new HttpGet(requestURL);
				BasicService.setHeaders(httpRequestBase, this.context, user.getUsername(), user.getPassword());
	            

				String line = null;
				StringBuffer result = new StringBuffer();
				
				response = client.execute(httpRequestBase);
				
				int responseCode = response.getStatusLine().getStatusCode();  
			    
				bReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				

				while ((line = bReader.readLine()) != null) {
					result.append(line);
				}
				Log.d("AnnouncementService", result.toString());
				
				
				Log.d("AnnouncementService", "headers");
				BasicService.printHeaders(response.getAllHeaders());
				
				// announcements are taken from the bundled asset file whatever the response
				if(responseCode == 200)
				{
					errorNumber = eSignConstants.NO_ERROR;
				    announcements = Announcement.parseResponse(ReadJSONFromAssets("AnnouncementSuccess_new.txt", context));
				}
				else if ((responseCode == 401)) 
			      {
			        this.errorNumber = eSignConstants.NETWORK_ERROR;
			        this.errorNumber = eSignConstants.NO_ERROR;
			        announcements = Announcement.parseResponse(ReadJSONFromAssets("AnnouncementSuccess_new.txt", context));
			        this.errorMsg = response.getFirstHeader("Warning").getValue();
			        this.errorNumber = eSignConstants.NO_ERROR;
			        this.errorMsg = null;
			      }
				else 
			      {
			        this.errorNumber = eSignConstants.NO_ERROR;
			        announcements = Announcement.parseResponse(ReadJSONFromAssets("AnnouncementSuccess_new.txt", context));
			      }
				this.errorNumber = eSignConstants.NO_ERROR;
			    }
			    catch (Exception e)
			    {
			      this.errorNumber = eSignConstants.NETWORK_ERROR;
			    }

				if (null != handler) handler.sendEmptyMessage(0);
		}
	}
	
	private void runNetworkCode(){

		if(null != user){
			
			 String requestURL = null;
			    HttpResponse response;
			    HttpRequestBase httpRequestBase;
			    HttpClient client;
			    BufferedReader bReader;
			 
			try {
				requestURL = eSignConstants.SERVER_URL + ANNOUNCEMENT_SERVICE_URI + user.getUsername();
				Log.d("GetAnnouncementService", "runNetworkCode :: requestURL :: " + requestURL);
				
				client = BasicService.getClient();
				httpRequestBase = new HttpGet(requestURL);
				BasicService.setHeaders(httpRequestBase, this.context, user.getUsername(), user.getPassword());
	            

				String line = null;
				StringBuffer result = new StringBuffer();
				
				response = client.execute(httpRequestBase);
				
				int responseCode = response.getStatusLine().getStatusCode();  
			    
				// Lines are joined without their line breaks, which JSON parsing does not need.
				bReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				

				while ((line = bReader.readLine()) != null) {
					result.append(line);
				}
				Log.d("AnnouncementService", result.toString());
				
				
				Log.d("AnnouncementService", "headers");
				BasicService.printHeaders(response.getAllHeaders());
				
				if(responseCode == 200)
				{
					errorNumber = eSignConstants.NO_ERROR;
				    // Only a 200 body is parsed; on other statuses the announcements field keeps
				    // whatever it held before.
				    announcements = Announcement.parseResponse(result.toString());
				}
				else if ((responseCode == 401)) 
			      {
			        this.errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
			        // Without a Warning header errorMsg stays null; the handler fills it in.
			        this.errorMsg = response.containsHeader("Warning") ? response.getFirstHeader("Warning").getValue() : null;
			      }
				else 
			      {
			        // Any other status reports 202 with no message, so the handler shows the
			        // generic error text.
			        this.errorNumber = eSignConstants.NETWORK_ERROR;
			        this.errorMsg = null;
			      }
			    }
			    catch (Exception e)
			    {
			      // Any failure in the request, the reading or the parsing, such as a
			      // JSONException from a malformed body, is reported as a network error. errorMsg
			      // is left as it was, so the handler supplies text only if it is null.
			      this.errorNumber = eSignConstants.NETWORK_ERROR;
			    }

				// handler is assigned when the object is built, so this always posts; the message
				// only wakes the handler, which reads the fields set above.
				if (null != handler) handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Reads announcements from the asset AnnouncementSuccess.txt without any network call, and
	 * builds the URL only for the log. On an IOException or NullPointerException, errorNumber is
	 * left unchanged and the message is still sent.
	 */
	private void runLocalCode(){
		
		if(null != user){
			
			 String requestURL = null;
			 
			try {
				requestURL = eSignConstants.SERVER_URL + ANNOUNCEMENT_SERVICE_URI + user.getUsername();
				Log.d("GetAnnouncementService", "runNetworkCode :: requestURL :: " + requestURL);
				
				InputStream is = context.getAssets().open("AnnouncementSuccess.txt");

				announcements = Announcement.parseResponse(TextHelper.convertStreamToString(is));
				errorNumber = eSignConstants.NO_ERROR;
				
			     
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			if (null != handler) handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Returns the asset's lines joined without line breaks. On any error it returns what was read
	 * so far, which may be an empty string, and the finally block closes the streams.
	 */
	public String ReadJSONFromAssets(String name,Context context)
	   	{
	   	InputStream fIn = null;
	   	InputStreamReader isr = null;
	   	BufferedReader input = null;
	   	StringBuilder returnString = new StringBuilder();
	   	try {
		   		AssetManager am = context.getResources().getAssets();
		   		fIn = am.open(name, AssetManager.ACCESS_RANDOM);
		   		isr = new InputStreamReader(fIn);
		   		 input = new BufferedReader(isr);
		   		String line = null;
		   		while ((line = input.readLine()) != null) {
		   		returnString.append(line);
		   		}
		   		} 
	   	catch (Exception e) 
	   		{
	   		e.getMessage();
	   		} 
	   	finally 
	   			{
	   			try 
	   			{
	   				if (isr != null)
	   					isr.close();
	   				if (fIn != null)
	   					fIn.close();
	   				if (input != null)
	   					input.close();
	   			} 
	   			catch (Exception e2)
	   			{
	   				e2.getMessage();
	   			}
	   			}
	   		return returnString.toString();
	   		}
}
