/*
 * Submits a user's email and two security-question answers as a JSON POST to the server's
 * users/{username}/passwordreset endpoint, then reports the outcome to a listener. run() performs
 * the blocking request through runNetworkCode, so it belongs on a worker thread. runNetworkCode
 * records the outcome in errorNumber, and run then posts one empty message to handler. Because
 * handler is built with the no-argument Handler constructor, it belongs to the looper of the
 * thread that created the service, so handleMessage and the listener callback run there.
 * setListener has to be called before run, because handleMessage calls the listener without a null
 * check.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAnswerService implements Runnable {


	// *******************************
    // ** INNER TYPES
    // *******************************
    private static final String TAG = "ForgotPasswordAnswerService";
    
    /**
     * Each run posts a single message, so exactly one of these two callbacks fires per run, on the
     * handler's thread. The failure callback gets errorNumber and the message picked by
     * handleMessage.
     */
    public interface ForgotPasswordAnswerServiceListener {
        void onForgotPasswordAnswerServiceFinished();
        void onForgotPasswordAnswerServiceFailed(int errorNumber, String errorMsg);
    }
    

    // *******************************
    // ** FIELDS
    // *******************************
    private static final String FORGOT_PASSWORD_ANSWER_SERVICE_URL1 = "users/";

    private static final String FORGOT_PASSWORD_ANSWER_SERVICE_URL2 = "/passwordreset";
    
    private User user;
    private Context context;

    private ForgotPasswordAnswerServiceListener listener;
    /**
     * Written on the worker thread by runNetworkCode and read on the handler's thread after the
     * message is posted; until a branch sets it, it holds the int default of 0.
     */
    private int errorNumber;
    private String errorMsg;
    
    
    // *******************************
    // ** CONSTRUCTORS
    // *******************************
    public ForgotPasswordAnswerService(User usr, Context ctx) {
    	this.user = usr;
    	this.context = ctx;
    	listener = null;
    }

    // *******************************
    // ** METHODS
    // *******************************

    public void setListener(ForgotPasswordAnswerServiceListener postlistener) {
    	listener = postlistener;
    }

    @Override
    public void run() {

		runNetworkCode();
        
        // Posted only after runNetworkCode has returned, so handleMessage reads the final
        // errorNumber; the message's contents carry nothing, since handleMessage ignores msg.
        handler.sendEmptyMessage(0);

    }
    
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
        	if (errorNumber == eSignConstants.NO_ERROR) {
        		listener.onForgotPasswordAnswerServiceFinished();
        	} else {
        		switch (errorNumber) {
					case eSignConstants.LOGIN_FAILED_UNAUTHORIZED :
						// unauthorized: keep the server message if there is one
						if(errorMsg == null){
	        				errorMsg = context.getString(R.string.invalid_credentials_error_message);
	        			}
    	       			break;
    	   			// Network errors and any unlisted code both overwrite errorMsg with the
    	   			// generic error text.
    	   			case eSignConstants.NETWORK_ERROR:
    	   				// unexpected exception
    	   	    		errorMsg = context.getString(R.string.bexter_error_message);
    	   	    		break;
					default:
	        			errorMsg = context.getString(R.string.bexter_error_message);
        		}
    			listener.onForgotPasswordAnswerServiceFailed(errorNumber, errorMsg);
        	}
        }
    };

    
    /**
     * Builds the POST body as one JSON object with the keys email, securityQuestionsAnswer1 and
     * securityQuestionsAnswer2. org.json's put removes a key whose value is null, so a missing
     * answer leaves its key out. If building the JSON throws, postData keeps its initial value and
     * that string is what gets wrapped.
     */
    private HttpEntity getReqestEntity() {
    	//--- It generates request entity with the email and the security answers
    	String postData = "";
    	
    	JSONObject object; 
		try {
			object = new JSONObject();
			object.put("email",user.getEmail());
	    	object.put("securityQuestionsAnswer1", user.getSecurityQuestion1Answer());
	    	object.put("securityQuestionsAnswer2", user.getSecurityQuestion2Answer()); 
	    	postData = object.toString();
	    	Log.d(TAG, "PostData created");
		} catch (JSONException e) {
			Log.d(TAG, "getReqestEntity :: JSON exception while creating JSON");
		}
    	//convert POST param to string entity
    	HttpEntity hte = null;
		try {
			// The body is encoded as UTF-8, so answers with non-ASCII characters reach the server
			// intact.
			hte = new StringEntity(postData, "UTF-8");
		} catch (IllegalArgumentException e1) {
			Log.d(TAG, "getReqestEntity :: UNsuported media type exception");
		}
		
		return hte;
    }

    /**
     * Sends the POST, with headers added by BasicService.setHeaders, and maps the status: 401
     * becomes LOGIN_FAILED_UNAUTHORIZED and 200 becomes NO_ERROR, while any other status leaves
     * errorNumber as it was. Any exception, whether from execute or from reading the body, becomes
     * NETWORK_ERROR. errorMsg is never assigned here, so on a 401 the handler supplies the
     * invalid-credentials text.
     */
    private void runNetworkCode() {

        // --- Generating url
    	
    	String requestURL = eSignConstants.SERVER_URL + FORGOT_PASSWORD_ANSWER_SERVICE_URL1 + Uri.encode(user.getUsername()) + FORGOT_PASSWORD_ANSWER_SERVICE_URL2;
    	// The username is encoded for the path: "j doe" becomes "j%20doe".
    	Log.d(TAG, "Reqeust URL: " + requestURL);

        HttpClient client = BasicService.getClient();
        // POST request
		HttpEntityEnclosingRequestBase httpRequestBase = new HttpPost(requestURL);
        
		HttpEntity hte = getReqestEntity();
        httpRequestBase.setEntity(hte);  
        
        BasicService.setHeaders(httpRequestBase, context);

        StringBuffer result = new StringBuffer();

        try {
            HttpResponse response = client.execute(httpRequestBase);
            int responceCode = response.getStatusLine().getStatusCode();
            
            // The body is drained line by line into result with its line breaks dropped, which
            // consumes the entity's stream.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            String line = bReader.readLine();
            while (line != null) {
                result.append(line);
                line = bReader.readLine();
            }
            Log.d(TAG, "ResponseCode: " + responceCode);
            
            Log.d(TAG, "headers");
            BasicService.printHeaders(response.getAllHeaders());
            
            if(responceCode == 401){
            	this.errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
            	Log.d("ChangePasswordService","runNetworkCode :: errorMsg :: "+ errorMsg);
            	return;
            }else if (responceCode == 200) {
               this.errorNumber = eSignConstants.NO_ERROR;
            }
            return;
        } catch (Exception e) {
        	errorNumber = eSignConstants.NETWORK_ERROR;
        }
    }

    /**
     * Builds the same URL with the username left unencoded and builds the same entity, but sends
     * nothing. It records NO_ERROR and then blocks the calling thread for 5000 ms; an interrupt
     * during the sleep is only logged.
     */
    private void runLocalCode() {

        // --- Generating url
        String requestUrl = "http://dev.service.example/dawebservice/resources/v1/";
        requestUrl += FORGOT_PASSWORD_ANSWER_SERVICE_URL1 + user.getUsername() + FORGOT_PASSWORD_ANSWER_SERVICE_URL2;

        Log.d(TAG, "Reqeust URL: " + requestUrl);

        HttpEntity hte = getReqestEntity();
        
        this.errorNumber = eSignConstants.NO_ERROR;
        try {
			Thread.sleep(5000);
		} catch (Exception e) {
			Log.e(TAG, "");
		}
    }

}
