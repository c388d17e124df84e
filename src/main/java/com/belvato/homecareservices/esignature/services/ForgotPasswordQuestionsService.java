/*
 * Fetches a user's security questions with a GET to
 * users/{username}/securityquestions?email={email} and hands the parsed list to a listener. run()
 * performs the blocking request through runNetworkCode, which stores errorNumber, errorMsg and
 * secQuestions, then posts one empty message to handler. The handler is created with the
 * no-argument constructor, so handleMessage reads those fields on the looper thread that built the
 * service. Success is reported only when errorNumber is NO_ERROR and secQuestions has been filled.
 * The listener must be set before run, because handleMessage calls it unconditionally.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.SecurityQuestion;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class ForgotPasswordQuestionsService implements Runnable {


    // *******************************
    // ** INNER TYPES
    // *******************************
    private static final String TAG = "ForgotPasswordQuestionsService";
    
    public interface ForgotPasswordQuestionsServiceListener {
        void onForgotPasswordQuestionsServiceFinished(ArrayList<SecurityQuestion> secQuestions);
        void onForgotPasswordQuestionsServiceFailed(int errorNumber, String errorMsg);
    }
    

    // *******************************
    // ** FIELDS
    // *******************************
    
    private static final String FORGOT_PASSWORD_QUESTION_SERVICE_URL1 = "users/";
    
    private static final String FORGOT_PASSWORD_QUESTION_SERVICE_URL2 = "/securityquestions?email=";
    
    /**
     * Stays null until a 200 response or the local asset is parsed; handleMessage treats null as a
     * failure even when errorNumber is NO_ERROR.
     */
    private ArrayList<SecurityQuestion> secQuestions = null;

    private User user;
    private Context context;

    private ForgotPasswordQuestionsServiceListener listener;
    /**
     * Set only by runNetworkCode or runLocalCode; a status other than 200 or 401 leaves it
     * unchanged, at the int default of 0 on a fresh instance.
     */
    private int errorNumber;
    private String errorMsg;
    
    
    // *******************************
    // ** CONSTRUCTORS
    // *******************************
    public ForgotPasswordQuestionsService(User user, Context context) {
    	this.user = user;
    	this.context = context;
    	listener = null;
    }

    // *******************************
    // ** METHODS
    // *******************************
    private String getRequestURL() {
    	String requestURL;
    	try {
	    	String encodedUsername = URLEncoder.encode(user.getUsername(), "utf-8" );
	    	String encodedEmail = URLEncoder.encode(user.getEmail() , "utf-8" );
	    	// GET request
	    	requestURL = eSignConstants.SERVER_URL + FORGOT_PASSWORD_QUESTION_SERVICE_URL1 +
	    					 encodedUsername + FORGOT_PASSWORD_QUESTION_SERVICE_URL2 + 
	    					encodedEmail;
	    } catch (UnsupportedEncodingException e) {
	    	requestURL = eSignConstants.SERVER_URL + FORGOT_PASSWORD_QUESTION_SERVICE_URL1 +
					 	 user.getUsername() + FORGOT_PASSWORD_QUESTION_SERVICE_URL2 + 
					 	user.getEmail();
		}    	
    	return requestURL;
    }
    
    public void setListener(ForgotPasswordQuestionsServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
		runNetworkCode();
        
        // Posted after runNetworkCode has stored every field, so handleMessage sees the complete
        // result.
        handler.sendEmptyMessage(0);
    }
    
        private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	// A NO_ERROR status paired with a null list, for example when no 200 body was parsed,
        	// still goes to the failure callback, with a message chosen by the switch.
        	if (errorNumber == eSignConstants.NO_ERROR && secQuestions != null){
        		listener.onForgotPasswordQuestionsServiceFinished(secQuestions);
        	} else {
        		switch (errorNumber) {
					case eSignConstants.LOGIN_FAILED_UNAUTHORIZED :
						// unauthorized: keep the server message if there is one
						if(errorMsg == null){
	        				errorMsg = context.getString(R.string.invalid_credentials_error_message);
	        			}
    	       			break;
    	   			// Network and unlisted codes both replace errorMsg with the generic text,
    	   			// discarding any Warning value stored on a 401.
    	   			case eSignConstants.NETWORK_ERROR:
    	   				// unexpected exception
    	   	    		errorMsg = context.getString(R.string.bexter_error_message);
    	   	    		break;
					default:
	        			errorMsg = context.getString(R.string.bexter_error_message);
        		}
    			listener.onForgotPasswordQuestionsServiceFailed(errorNumber, errorMsg);
        	}
        }
    };


    /**
     * Maps the response: 401 becomes LOGIN_FAILED_UNAUTHORIZED, with the Warning header as the
     * message, and 200 becomes NO_ERROR plus the parsed list. Other statuses leave errorNumber as
     * it was. NO_ERROR is set before parsing, so if parseJSON throws, the catch overwrites it with
     * NETWORK_ERROR and handleMessage reports the generic error.
     */
    private void runNetworkCode() {

        // --- Generating url
    	
    	String requestURL = getRequestURL();
        Log.d(TAG, "Reqeust URL: " + requestURL);

        HttpClient client = BasicService.getClient();
        HttpRequestBase httpRequestBase = new HttpGet(requestURL);
        
        BasicService.setHeaders(httpRequestBase, context);

        StringBuffer result = new StringBuffer();

        try {
            HttpResponse response = client.execute(httpRequestBase);
            int responceCode = response.getStatusLine().getStatusCode();
            // The whole body is joined without line breaks before parsing, so the JSON must not
            // depend on newlines.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            String line = bReader.readLine();
            while (line != null) {
                result.append(line);
                line = bReader.readLine();
            }
            
            Log.d(TAG, "RESULT: " + result);
            
            Log.d(TAG, "headers");
            BasicService.printHeaders(response.getAllHeaders());
            
            if(responceCode == 401){
            	this.errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
            	// With no Warning header, errorMsg stays null and the handler uses its own text.
            	this.errorMsg = response.containsHeader("Warning") ? response.getFirstHeader("Warning").getValue() : null;
            	Log.d("ChangePasswordService","runNetworkCode :: errorMsg :: "+ errorMsg);
            	return;
            }else if (responceCode == 200) {
               this.errorNumber = eSignConstants.NO_ERROR;
               secQuestions = SecurityQuestion.parseJSON(result.toString());
            }
            return;
        } catch (Exception e) {
        	this.errorNumber = eSignConstants.NETWORK_ERROR;
        }
    }



    /**
     * Reads the questions from the ForgotPassword.txt asset instead of the server. A failure to
     * open or parse the asset is only printed and leaves secQuestions null, so handleMessage would
     * report failure even though errorNumber is NO_ERROR. After that the calling thread blocks for
     * 5000 ms.
     */
    private void runLocalCode() {

        // --- Generating url
    	String requestURL = getRequestURL();
        Log.d(TAG, "Reqeust URL: " + requestURL);
        
        // we just need to open ForgotPassword file
        try{
	    	InputStream is = context.getAssets().open("ForgotPassword.txt");
	    	secQuestions = SecurityQuestion.parseJSON(TextHelper.convertStreamToString(is));
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
        
        this.errorNumber = eSignConstants.NO_ERROR;
        try {
			Thread.sleep(5000);
		} catch (Exception e) {
			Log.e(TAG, "");
		}
    }

}
