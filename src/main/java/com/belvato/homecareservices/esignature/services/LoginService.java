/*
 * Checks a user's credentials against the server on a worker thread and reports the outcome to a
 * listener on the thread that built the service. A caller constructs it with the typed username
 * and password, sets a LoginServiceListener, then runs it on a background thread. run() sends a
 * GET to users/<name>, records the result in errorNumber, errorMsg and user, and posts an empty
 * message. The Handler then reads those fields and calls onLoginServiceFinished with the parsed
 * user or onLoginServiceFailed with a code and a text.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class LoginService implements Runnable{
	private final String LOGIN_SERVICE_URI = "users/";
	
	/**
	 * Holds the credentials to send; after a 200 it is replaced by the user parsed from the
	 * response, with the same username and password copied onto it.
	 */
	private User user;
	private LoginServiceListener listener = null;
	private Context context;
	
	/**
	 * Written on the worker thread before the message is posted and read by the handler
	 * afterwards, so the message queue orders these accesses.
	 */
	private int errorNumber;
	private String errorMsg;
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs the service, so the service
	 * must be built on a thread with a Looper, and the listener callbacks run there rather than on
	 * the worker. The listener must be set before the message is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (errorNumber == eSignConstants.NO_ERROR){
				listener.onLoginServiceFinished(user);
			}else{
				// A message captured from the server's Warning header is kept; only when none was
				// captured is a localized text chosen from the code: LOGIN_FAILED_UNAUTHORIZED
				// gives the invalid-login string and every other code the general error string.
				if(errorMsg == null){
				    switch(errorNumber){
				    case eSignConstants.LOGIN_FAILED_UNAUTHORIZED: 
				    	if (errorMsg == null){
					    	errorMsg = context.getString(R.string.invalidlogin_error_message);
				    	}
				    	break;
				    case eSignConstants.NETWORK_ERROR: 
				    	errorMsg = context.getString(R.string.bexter_error_message);
				    	break;
				    default:
				    	errorMsg = context.getString(R.string.bexter_error_message);
				    	break;
				    }
				}
				listener.onLoginServiceFailed(errorNumber, errorMsg);
			}
		}
	};
	
	public LoginService(User usr, Context ctx){
		user = usr;
		context = ctx;
	}
	
	public LoginServiceListener getListener(){
		return this.listener;
	}
	
	public void setListener(LoginServiceListener loginServiceListener){
		listener = loginServiceListener;
	}
	
	@Override
	public void run() {
		runNetworkCode();
	}
	
	private void runNetworkCode(){
		
		String requestURL;
		// The name is URL-encoded, e.g. "a b@c" becomes "a+b%40c", giving SERVER_URL +
		// "users/a+b%40c"; if encoding throws, the raw name is appended instead.
		try {
			requestURL = eSignConstants.SERVER_URL + LOGIN_SERVICE_URI + URLEncoder.encode(user.getUsername(), "utf-8");
		} catch(Exception ex) {
			requestURL = eSignConstants.SERVER_URL + LOGIN_SERVICE_URI + user.getUsername();
		}

		Log.d("LoginService", "runNetworkCode :: requestURL :: " + requestURL);
		HttpClient client = BasicService.getClient();
		HttpRequestBase httpRequestBase = new HttpGet(requestURL);
		BasicService.setHeaders(httpRequestBase, context, user.getUsername(), user.getPassword());
		
		Log.d("LoginService", "runNetworkCode :: Request Headers");
		BasicService.printHeaders(httpRequestBase.getAllHeaders());
		
		StringBuffer result = new StringBuffer();
		
		try {
			HttpResponse response = client.execute(httpRequestBase);
				
			int responseCode = response.getStatusLine().getStatusCode();
			
			InputStream iStream = response.getEntity().getContent();        
		    
			BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
			        
			// readLine drops line endings, so the body is joined into one string without newlines,
			// which is still parseable as JSON.
			String line = bReader.readLine();
			while (line != null) {
				 result.append(line);
				 line = bReader.readLine();
			}
			Log.d("LoginService","Response Headers : " + responseCode);
			BasicService.printHeaders(response.getAllHeaders());
			// Only 401 and 200 are told apart; any other status becomes NETWORK_ERROR with no
			// message, so the handler shows the general error text.
			if (responseCode == 401){
				errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
				// If the response has no Warning header, errorMsg stays null and the handler
				// uses the invalid-login text.
				errorMsg = response.containsHeader("Warning") ? response.getFirstHeader("Warning").getValue() : null;
			}else if (responseCode == 200){
				errorNumber = eSignConstants.NO_ERROR;
				// If parsing throws, control goes to the catch below and the result is reported as
				// NETWORK_ERROR rather than as a login failure.
				User newuser = User.parseJSON(result.toString());
				newuser.setUsername(user.getUsername());
				newuser.setPassword(user.getPassword());
				user = newuser;
			}else{
				errorNumber = eSignConstants.NETWORK_ERROR;
				errorMsg = null;
			}
		}catch(Exception ue){
			errorNumber = eSignConstants.NETWORK_ERROR;
			ue.printStackTrace();
		}
		// Posted after the fields are written, so the handler sees their final values; the message
		// content itself is not used.
		handler.sendEmptyMessage(0);         
	}
	
	
	// Sends the request but answers with the user data bundled in the assets
    private void runNetworkCode_asset(){
		
		// Unless a step throws, the user is built from the asset LoginSuccesWithPhysician.txt and
		// errorNumber ends as NO_ERROR for every status; the real response is read and logged but
		// not parsed.
		String requestURL;
		try {
			requestURL = eSignConstants.SERVER_URL + LOGIN_SERVICE_URI + URLEncoder.encode(user.getUsername(), "utf-8");
		} catch(Exception ex) {
			requestURL = eSignConstants.SERVER_URL + LOGIN_SERVICE_URI + user.getUsername();
		}

		Log.d("LoginService", "runNetworkCode :: requestURL :: " + requestURL);
		HttpClient client = BasicService.getClient();
		HttpRequestBase httpRequestBase = new HttpGet(requestURL);
		BasicService.setHeaders(httpRequestBase, context, user.getUsername(), user.getPassword());
		
		Log.d("LoginService", "runNetworkCode :: Request Headers");
		BasicService.printHeaders(httpRequestBase.getAllHeaders());
		
		StringBuffer result = new StringBuffer();
		
		try {
			HttpResponse response = client.execute(httpRequestBase);
				
			int responseCode = response.getStatusLine().getStatusCode();
			
			InputStream iStream = response.getEntity().getContent();        
		    
			BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
			        
			String line = bReader.readLine();
			while (line != null) {
				 result.append(line);
				 line = bReader.readLine();
			}
			Log.d("LoginService","Response Headers : " + responseCode);
			BasicService.printHeaders(response.getAllHeaders());
			if (responseCode == 401){
				errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
				errorMsg = response.getFirstHeader("Warning").getValue();
				errorNumber = eSignConstants.NO_ERROR;
		        User newuser = User.parseJSON(ReadJSONFromAssets("LoginSuccesWithPhysician.txt",context));
				newuser.setUsername(user.getUsername());
				newuser.setPassword(user.getPassword());
				user = newuser;
			}else if (responseCode == 200){
				errorNumber = eSignConstants.NO_ERROR;
		        User newuser = User.parseJSON(ReadJSONFromAssets("LoginSuccesWithPhysician.txt",context));
				newuser.setUsername(user.getUsername());
				newuser.setPassword(user.getPassword());
				user = newuser;
			}else{
				Log.i("call assets json file err no " + errorNumber, "call assets json file");
				errorMsg = null;
				errorNumber         = eSignConstants.NO_ERROR;
		        User newuser        = User.parseJSON(ReadJSONFromAssets("LoginSuccesWithPhysician.txt",context));				 
				newuser.setUsername(user.getUsername());
				newuser.setPassword(user.getPassword());
				user = newuser;
			}
		}catch(Exception ue){
			errorNumber = eSignConstants.NETWORK_ERROR;
			ue.printStackTrace();
		}
		handler.sendEmptyMessage(0);         
	}
	
	
	/**
	 * Reads a whole asset file into one string with line breaks dropped. Failures while opening or
	 * reading are swallowed, and the text read so far is returned, which is an empty string when
	 * the file cannot be opened.
	 */
	public String ReadJSONFromAssets(String fileName,Context context) 
	{
	        StringBuilder returnString                   = new StringBuilder();
	        InputStream fIn                              = null;
	        InputStreamReader isr                        = null;
	        BufferedReader input                         = null;
	        try {
	               fIn                                   = context.getResources().getAssets()
	            		                                        .open(fileName);
	               isr                                   = new InputStreamReader(fIn);
	               input                                 = new BufferedReader(isr);
	               String line                           = "";
	                while ((line                         = input.readLine()) != null) {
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

	
	/**
	 * Builds the user from the asset LoginSucces.txt without any request, then waits five seconds
	 * before notifying. If the asset cannot be read or parsed, errorNumber and user keep their
	 * earlier values.
	 */
	private void runLocalCode(){	
		try{
			String requestURL = eSignConstants.SERVER_URL + LOGIN_SERVICE_URI + user.getUsername();
			Log.d("LoginService", "runNetworkCode :: requestURL :: " + requestURL);
	        InputStream is = context.getAssets().open("LoginSucces.txt");
		    User newuser = User.parseJSON(TextHelper.convertStreamToString(is));
		    newuser.setUsername(user.getUsername());
		    newuser.setPassword(user.getPassword());
		    user = newuser;
		    errorNumber = eSignConstants.NO_ERROR;
		}catch(Exception ue){
			ue.printStackTrace();
		}
		//wait 5 seconds before notifying the listener
		try{
			Thread.sleep(5000);
		}catch(Exception ex){
			Log.e("LoginService", "");
		}
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Both callbacks run on the handler's thread; onLoginServiceFailed receives the int error code
	 * widened to long.
	 */
	public interface LoginServiceListener{
		void onLoginServiceFinished(User user);
		
		void onLoginServiceFailed(long errorNumber, String errorMsg);
	}
}
