/*
 * Rejects a prescription on a background thread and reports the outcome to a listener on the
 * thread that created the service. run chooses local or network mode from
 * BaxterUtils.USE_LOCAL_DATA. Either path builds a JSON body from the prescription, its clinic and
 * the comments, then sets the shared errorNumber and errorMsg fields. run then posts one empty
 * message, and the handler reads those fields to pick the listener's finished or failed callback.
 * The listener must be set before that message is handled, because the handler calls it without a
 * null check.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.Prescription;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.BaxterUtils;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RejectPrescriptionService implements Runnable{
	
	private static final String TAG = "PostPrescriptionApproveService";
	private static final String REJECTION_URL = "rejections/";
	private User user;
	private Context context;
	private Prescription aPresciption;
	private int errorNumber;
	private String errorMsg;
	private RejectPrescriptionServiceListener listener = null;
	private String comments;
	
	/** Handler */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if (errorNumber == eSignConstants.NO_ERROR) {
				listener.onRejectPrescriptionServiceFinished();
			}
			else if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
				// A 401 keeps the server's Warning header text when one was sent; otherwise the
				// localized invalid-login text is used.
				if(errorMsg == null){
					errorMsg = context.getString(R.string.invalidlogin_error_message);
				}
				listener.onRejectPrescriptionServiceFailed(eSignConstants.LOGIN_FAILED_UNAUTHORIZED, errorMsg);
			}//Any other error
			else{
				// Every other code, including NETWORK_ERROR set after an IOException, replaces
				// errorMsg with the generic message before it reaches the listener.
				errorMsg = context.getString(R.string.bexter_error_message);
				listener.onRejectPrescriptionServiceFailed(eSignConstants.NETWORK_ERROR, errorMsg);
			}
		}
	};

	public RejectPrescriptionService(User usr, Context ctx, Prescription pesc, String comments) {
		user = usr;
		context = ctx;
		aPresciption = pesc;
		this.comments = comments;
	}
	
	public void setListener(RejectPrescriptionServiceListener postlistener) {
		this.listener = postlistener;
	}
	
	@Override
	public void run() {
		if( BaxterUtils.USE_LOCAL_DATA )
			runLocalCode();
		else
			runNetworkCode();

		// Posted after whichever path ran, so the handler fires once per run using the fields that
		// path just set.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Returns a UTF-8 string entity holding prescriptionId, prescriptionDate, clinicId and
	 * comments, or null if StringEntity rejects its arguments.
	 */
	private HttpEntity getReqestEntity(){
		
		String postData = "";
		try {
			JSONObject object = new JSONObject();
			
			object.put("prescriptionId",
					aPresciption.getId());
			
			object.put("prescriptionDate",
					aPresciption.getEffectiveDate());
			
			
			Clinic clinic = aPresciption.getClinic();
			// Stays -1 when the prescription has no clinic, so the server receives clinicId -1 in
			// that case.
			int clicID = -1;
			if(clinic != null){
				clicID = clinic.getid();
			}
			object.put("clinicId", clicID);
			object.put("comments", comments);
			
		
			postData = object.toString();
			
			log("Data: " + postData);
		} catch (JSONException e) {
			// Falls back to an empty request body
		}
			
		HttpEntity entity = null;
		try {
			entity = new StringEntity(postData, "UTF-8");
		} catch (IllegalArgumentException e) {
			 Log.e("RejectPrescriptionService", e.getMessage());
		}
		
		return entity;
	}
	
	private void runNetworkCode(){
		
		// The endpoint is the base URL plus "rejections/" with no id appended; the prescription is
		// identified only by the body.
		String requestURL = eSignConstants.SERVER_URL + REJECTION_URL;
		
		HttpClient client = BasicService.getClient();
		HttpEntityEnclosingRequestBase http = new HttpPost(requestURL);

		HttpEntity reqEntity = getReqestEntity();

		http.setEntity(reqEntity);

		//Set Headers
		BasicService.setHeaders( http, context, user.getUsername(), user.getPassword() );

		HttpResponse httpResponse = null;
		int responseCode;
		StringBuffer result = new StringBuffer();		
		try {
			httpResponse = client.execute(http);
			responseCode = httpResponse.getStatusLine().getStatusCode();

			//Set result; a response that has no body, such as a 204, has no entity
			if (httpResponse.getEntity() != null) {
				// InputStreamReader is given no charset, so the platform default decodes the body;
				// readLine drops line breaks, so a multi-line body is joined into one line in
				// result.
				BufferedReader bReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
			
				//Read result
				String readLine = bReader.readLine();
				while (readLine != null) {
					result.append(readLine);
					readLine = bReader.readLine();
				}
			}
			
			//Log Result
			log("Result: " + result);

			Log.d("RejectPrescriptionService", "headers");
			BasicService.printHeaders(httpResponse.getAllHeaders());

			//Validate Response Code
			if (responseCode == 200) {
				//Success
				errorNumber = eSignConstants.NO_ERROR;
			}//Unauthorized (Invalid Login Details?)
			else if(responseCode == 401) {
				errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
				// The header value becomes the message the handler shows; null lets the handler
				// fall back to its own text.
				Header warning = httpResponse.getFirstHeader("Warning");
				errorMsg = warning != null ? warning.getValue() : null;
			}//Other error
			else {
				// Any status other than 200 or 401, for example 201 or 500, is reported as a
				// network error.
				errorNumber = eSignConstants.NETWORK_ERROR;
			}
		} catch (IOException ex) {
			// Covers failures both while executing the request and while reading the response
			// body.
			errorNumber = eSignConstants.NETWORK_ERROR;
			errorMsg = "Error message: " + ex.getMessage();
		}		
	}

	private void runLocalCode() {

		//Log Request URL
		log("Reqeust URL: https://service.example/dawebservice/resources/v1/" + REJECTION_URL);
		
		// Called only so the JSON body gets logged; the returned entity is discarded.
		getReqestEntity();
		
		// Set Success
		errorNumber = eSignConstants.NO_ERROR;

		try {
			// Holds the worker thread for five seconds before run posts its message, so the
			// listener is called only after that delay.
			Thread.sleep(5000);
		} catch (Exception e) {
			Log.e("RejectPrescriptionService","");
		}
	}
	
	//Helper Methods
	private void log(String msg){
		Log.d(TAG, msg);
	}
	
	public interface RejectPrescriptionServiceListener {
		public void onRejectPrescriptionServiceFinished();
		
		public void onRejectPrescriptionServiceFailed(int errorNumber, String errorMsg);
	}
}
