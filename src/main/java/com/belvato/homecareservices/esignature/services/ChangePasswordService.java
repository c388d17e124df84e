/*
 * Sends a password change together with two security questions and their answers to a per-user
 * URL, and reports the outcome through a listener. The expected order is: build with the
 * two-argument constructor (runNetworkCode reads user and context), call setListener, call
 * postChangePasswordData, then call run on a worker thread. run performs an HTTP POST
 * authenticated with the username and the current password, and stores the result in errorNumber
 * and errorMsg. It then posts an empty message to the handler, which calls the listener on the
 * handler's thread.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service to change the user's password and security questions.
 *
 */
public class ChangePasswordService implements Runnable {
    /**
     * The URL is built as these two parts with the encoded username between them.
     */
    private final String CHANGE_PASSWORD_SERVICE_URI_PART1 = "users/";
    private final String CHANGE_PASSWORD_SERVICE_URI_PART2 = "/passwordchange";
    
    private String ansQuestion1;
    private String ansQuestion2;
    private String securityQuestion1;
    private String securityQuestion2;
    private String newPassword;
    private String currentPassword;
    private String reEnterPassword;
    
    private ChangePasswordServiceListener listener = null;
    private Context context;
    /**
     * Both fields are written by runNetworkCode on the worker thread and read in handleMessage
     * once the message arrives, so the message send is what orders the two accesses.
     */
    public int errorNumber;
    public String errorMsg;
    private User user;

    /**
     * Callbacks for the result of the password change.
     */
    public interface ChangePasswordServiceListener {
        void onChangePasswordServiceFinished();
        void onChangePasswordServiceFailed(int errorCode, String errorMessage);
    }
    
    public ChangePasswordService() {

    }
    
    public ChangePasswordService(Context ctx, User usr) {
        user = usr;
        context = ctx;
        
    }
    
    public ChangePasswordServiceListener getListener() {
        return listener;
    }
    
    /**
     * Set the service listener
     * 
     * @param changePasswordServiceListener
     */
    public void setListener(ChangePasswordServiceListener changePasswordServiceListener) {
        listener = changePasswordServiceListener;
    }
    
    /**
     * Handler used for returning the message about the success or failure of
     * the service request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is made by the no-argument constructor at field initialisation, so it
            // uses the Looper of the thread that creates the service, and listener callbacks run
            // there. Both branches call listener, so it must be set before run.
            if (errorNumber == eSignConstants.NO_ERROR) {
                listener.onChangePasswordServiceFinished();
            } else {
            	switch (errorNumber) {
            		// errorMsg may hold the Warning header text from runNetworkCode. It is logged,
            		// then replaced by the localized invalid-credentials string, so the listener
            		// never receives the server's text.
            		case eSignConstants.LOGIN_FAILED_UNAUTHORIZED: //invalid credential
            			Log.d("ChangePasswordService", "handleMessage :: " + "errorMsg :: " + errorMsg);
            			errorMsg = context.getString(R.string.invalid_credentials_error_message);
            			break;
            		case eSignConstants.NETWORK_ERROR: //service error
            			errorMsg = context.getString(R.string.bexter_error_message);
            			break;
            		default: //all other error codes
            			errorMsg = context.getString(R.string.bexter_error_message);
            			break;

				   }
                listener.onChangePasswordServiceFailed(errorNumber, errorMsg);
            }
        }
    };

    /**
     * @param currentPassword
     * @param newPassword
     * @param reEnterPassword
     * @param ansQuestion1
     * @param ansQuestion2
     * @param securityQuestion1
     * @param securityQuestion2
     */
    public void postChangePasswordData(String currentPassword,
                            String newPassword,
                            String reEnterPassword,
                            String ansQuestion1,
                            String ansQuestion2,
                            String securityQuestion1,
                            String securityQuestion2) {
        // These values are only stored here; nothing is sent until run. If this is not called,
        // makeJSON receives nulls for all seven fields.
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.reEnterPassword = reEnterPassword;
        this.ansQuestion1 = ansQuestion1;
        this.ansQuestion2 = ansQuestion2;
        this.securityQuestion1 = securityQuestion1;
        this.securityQuestion2 = securityQuestion2;
    }

    private JSONObject makeJSON() {
        JSONObject jsonObject = new JSONObject();
        
        try {
            // With org.json, put with a null value removes the key, so any null argument is left
            // out of the body instead of being sent as JSON null.
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("securityQuestion1",securityQuestion1);
            jsonObject.put("newPasswordRepeat", reEnterPassword);
            jsonObject.put("securityQuestion2Answer", ansQuestion2);
            jsonObject.put("securityQuestion1Answer", ansQuestion1);
            jsonObject.put("currentPassword", currentPassword);
            jsonObject.put("securityQuestion2", securityQuestion2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Only the field count is logged, never the values, because they include passwords. When
        // all seven arguments are non-null this logs 7 fields.
        Log.d("PutChangePasswordService", "makeJSON :: " +  "jsonObject :: " + jsonObject.length() + " fields");
        return jsonObject;
    }

    private HttpEntity getReqestEntity() {

        JSONObject object = makeJSON();
        String postData = object.toString();

        // If StringEntity rejects its input, the exception is printed and null is returned.
        // setEntity then gets null, and the POST is sent with no body.
        HttpEntity hte = null;
        try {
            hte = new StringEntity(postData, "UTF-8");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return hte;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The code that goes over the network and notifies the UI
        runNetworkCode();
    }
    
    private String getRequestURL() {
            // The username goes into the path encoded. For example, "u 1" gives
            // .../users/u%201/passwordchange.
            return eSignConstants.SERVER_URL + CHANGE_PASSWORD_SERVICE_URI_PART1 + Uri.encode(user.getUsername())
                    + CHANGE_PASSWORD_SERVICE_URI_PART2;
    }

    /*
     * Posts the password change to the web service, records the result code
     * and notifies the UI thread.
     */
    private void runNetworkCode() {
        // getRequestURL dereferences user, so the no-argument constructor cannot reach this point
        // without failing.
        String requestURL = getRequestURL();
        Log.d("PostChangePasswordService", "runNetworkCode :: " +  "requestURL :: " + requestURL);
        // Get a client which allows us to talk HTTP
        HttpClient client = BasicService.getClient();
        HttpEntityEnclosingRequestBase httpRequestBase = new HttpPost(requestURL);
        httpRequestBase.setEntity(getReqestEntity());
        // The Authorization header uses currentPassword from postChangePasswordData rather than
        // user.getPassword(), so the server authenticates against the password being replaced.
        BasicService.setHeaders(httpRequestBase, context, user.getUsername(), currentPassword);
        
        int responseCode;
        StringBuffer result = new StringBuffer();
        
        try {
            HttpResponse response = client.execute(httpRequestBase);
            // The status code is read before the body. Any exception while reading the body sends
            // control to the catch, which overrides the status and records NETWORK_ERROR.
            responseCode = response.getStatusLine().getStatusCode();

            // Parse the response
            BufferedReader bReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            String line = bReader.readLine();

            while (line != null) {
                result.append(line);
                line = bReader.readLine();
            }
            Log.d("ChangePasswordService", result.toString());
            Log.d("ChangePasswordService", "headers");
            BasicService.printHeaders(response.getAllHeaders());

            // For 401 the server's Warning header becomes errorMsg. If the header is absent,
            // errorMsg is null; handleMessage replaces it in either case.
            if(responseCode == HttpStatus.SC_UNAUTHORIZED){
                errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
                Header warning = response.getFirstHeader("Warning");
                errorMsg = warning != null ? warning.getValue() : null;
                Log.d("ChangePasswordService", "runNetworkCode :: " + "errorMsg :: " + errorMsg);
            } else if (responseCode == HttpStatus.SC_OK){
                errorNumber = eSignConstants.NO_ERROR;
                // Only on 200 is the password in the static ApplicationEx.currentUser changed, and
                // it is changed to newPassword. The user field passed to the constructor is not
                // touched.
                ApplicationEx.currentUser.setPassword(newPassword);
            } else {
                errorNumber = eSignConstants.NETWORK_ERROR;
            }
        } catch (Exception e) {
            // Every failure, including a null entity or an I/O error, maps to NETWORK_ERROR.
            // errorMsg keeps whatever value it had before.
            errorNumber = eSignConstants.NETWORK_ERROR;
        } finally {
            // The client's connection manager is this request's own: closing it frees its connections.
            client.getConnectionManager().shutdown();
        }
        // Notify the UI thread of the result
        handler.sendEmptyMessage(0);    
    }

    /*
     * Offline stand-in for runNetworkCode: builds the request data and
     * reports success.
     */
    private void runLocalCode() {
        String requestURL = getRequestURL();
        Log.d("PostChangePasswordService", "runNetworkCode :: " + "requestURL :: " + requestURL);
        // The JSON body is built and then discarded. Unlike the 200 path, this does not change
        // ApplicationEx.currentUser's password, yet the listener still receives success.
        JSONObject object = makeJSON();
        
        errorNumber = eSignConstants.NO_ERROR;
        // Notify the UI thread of the result
        handler.sendEmptyMessage(0);
    }
}
