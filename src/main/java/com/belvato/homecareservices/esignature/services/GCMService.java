/*
 * Registers a device's push-notification token for a user with a PUT to
 * users/{username}/notificationregistrations. The JSON body holds the username, the previous and
 * current tokens and the platform "Google", and the headers are built from the user's name and
 * password. run() performs the blocking request, records errorNumber and errorMsg, then posts to
 * handler. The handler is created with the no-argument Handler constructor, so handleMessage and
 * the listener callback run on the thread that constructed the service. setListener must be called
 * before run, because handleMessage calls the listener without a null check.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMService implements Runnable {
	private String userName = null;

	private String previousToken = null;
	
	private String currentToken = null;
	
	private String password = null;
	
	private Context context = null;
	
	private static final String PLATFORM = "Google";
	
	/*Request String*/
	private static final String GCM_SERVICE_URL_PART1 = "users/";
	private static final String GCM_SERVICE_URL_PART2 = "/notificationregistrations";

	
	
	public interface GCMServiceListener {
		public void onGCMServiceListenerFinish();
		public void onGCMServiceListenerFailes(int errorNumber, String errorMessage);
		}
	
	public static final String TAG = "GCMService";
	
	/**
	 * Starts at -1 and is changed only by run; a status other than 200 or 401 leaves it as it was.
	 */
	private int errorNumber = -1;
	private String errorMsg;
	
	private GCMServiceListener listener;
	
	
	public GCMService(Context ctx, String username, String regId, String prevToken, String pwd) {
		context = ctx;
		userName = username; 
		currentToken = regId;
		previousToken = prevToken;
		password = pwd;
	}
	

	
	private String getRequestUrl() {
	    
		// Uri.encode escapes reserved characters in the username, so "a/b" becomes "a%2Fb" and
		// stays one path segment.
		return eSignConstants.SERVER_URL+GCM_SERVICE_URL_PART1 +
				Uri.encode(this.userName) + GCM_SERVICE_URL_PART2;
	}
	
    @Override
	public void run() {
				
    	String requestURL = this.getRequestUrl();
    	Log.d("GCMService.java", "run :: Reqeust URL :: "+requestURL);
        
    	HttpClient client = BasicService.getClient();
    	
    	//Create JSON object
    	HttpEntity entity = null;
    	
		try {
			// tryMakeJson never returns null, so toString yields at least "{}".
			entity = new StringEntity(this.tryMakeJson().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			entity = null; 
			
			errorNumber = eSignConstants.REQUEST_ERROR;
		    handler.sendEmptyMessage(0);
		}

		
    	// PUT request
    	HttpEntityEnclosingRequestBase httpRequestBase = new HttpPut(requestURL);
        
		 httpRequestBase.setEntity(entity);
		 
		// This overload receives the username and password passed to the constructor, so the
		// request is made with this user's credentials.
		BasicService.setHeaders(httpRequestBase, context,userName,password);

         
        try {
            HttpResponse response = client.execute(httpRequestBase);

            int responceCode = response.getStatusLine().getStatusCode();
            
            Log.d(TAG, "headers");
            BasicService.printHeaders(response.getAllHeaders());
            
            // The Warning header's value is stored here, but handleMessage reassigns errorMsg in
            // both failure branches before calling the listener. If the header is absent,
            // getFirstHeader returns null, and the exception from getValue is caught below as
            // NETWORK_ERROR.
            if(responceCode == 401){
            	this.errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
            	this.errorMsg = response.getFirstHeader("Warning").getValue();
            }else if (responceCode == 200) {
               this.errorNumber = eSignConstants.NO_ERROR;
            }
            
        } catch (Exception e) {
        	this.errorNumber = eSignConstants.NETWORK_ERROR;
        }
        
        handler.sendEmptyMessage(0);
	}
	

	/**
	 * org.json's put removes a key when its value is null, so a null previousToken or currentToken
	 * leaves that key out of the body. If put throws a JSONException, a fresh empty object
	 * replaces the partly filled one.
	 */
	private JSONObject tryMakeJson() {
		JSONObject object;
		try {
			object = new JSONObject();
			
			object.put(STR_USERNAME, this.userName);
			object.put(STR_PREVIOUS_TOKEN, this.previousToken);
			object.put(STR_CURRENT_TOKEN, this.currentToken);
			object.put(STR_PLATFORM, PLATFORM);
			
		}catch (JSONException e){
			object = new JSONObject();
		}
		
		return object;
	}
	
	
	private static final String STR_USERNAME = "username";
	private static final String STR_PREVIOUS_TOKEN = "previousToken";
	private static final String STR_CURRENT_TOKEN = "currentToken";
	private static final String STR_PLATFORM = "platform";
	private static final String STR_CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE = "application/json";
	 

	 // Need handler for callbacks to the UI thread   
	 private Handler handler = new Handler() {
	      @Override
	       public void handleMessage(Message msg) {
	    	  
	    	  // NETWORK_ERROR gets the generic text; every other failure code, including 401 and
	    	  // REQUEST_ERROR, gets the forgot-password error text.
	    	  if(GCMService.this.errorNumber == eSignConstants.NO_ERROR) {
				GCMService.this.listener.onGCMServiceListenerFinish();
	    	  }else{
	    		   /*show error warning.*/
		    	    if(errorNumber == eSignConstants.NETWORK_ERROR){
		    	    	errorMsg = context.getString(R.string.bexter_error_message);
		    	    }else{
		    	    	errorMsg = context.getString(R.string.forgotPasswordError_message_Toast);
        			}
		    	    GCMService.this.listener.onGCMServiceListenerFailes(errorNumber, errorMsg);
	    	  }
	       }
	  };
	  
	  public void setListener(GCMServiceListener lis){
		  this.listener = lis;
	  }
}
