/*
 * Fetches the clinics available to a user on a worker thread and delivers the list, or an error,
 * to a listener on the thread that created the service. A caller passes a context and a user, sets
 * a PrescriptionServiceListener, and runs the service. run() sends GET clinics?username=<name>
 * with the user's credentials, stores the status code, message and parsed Clinic list in fields,
 * and posts an empty message. The Handler reads those fields and calls
 * onPrescriptionServiceFinished or onPrescriptionServiceFailed.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.TextHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class PrescriptionService implements Runnable{

	/**
	 * The username is appended as a query value, so the request URL ends in
	 * clinics?username=<encoded name>.
	 */
	private final String PRESCRIPTION_SERVICE = "clinics?username=";

	private Context context;
	private User user;
	private int errorNumber;
	private String errorMsg;
	/**
	 * Assigned only on the success paths; after a 401 or another failure it keeps whatever an
	 * earlier run left in it.
	 */
	private ArrayList<Clinic>listClinic;
	private PrescriptionServiceListener listener;
	
	/**
	 * Bound to the Looper of the constructing thread, so the callbacks land there; the listener
	 * must be set before the message arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (errorNumber == eSignConstants.NO_ERROR){
				listener.onPrescriptionServiceFinished(listClinic);
			}else{
				// A Warning header text is kept; otherwise a 401 maps to the invalid-credentials
				// string and every other code to the general error string.
				if(errorMsg == null){
				    switch(errorNumber){
				    case eSignConstants.LOGIN_FAILED_UNAUTHORIZED: 
				    	errorMsg = context.getString(R.string.invalid_credentials_error_message);
				    	break;
				    case eSignConstants.NETWORK_ERROR: 
				    	errorMsg = context.getString(R.string.bexter_error_message);
				    	break;
				    default:
				    	errorMsg = context.getString(R.string.bexter_error_message);
				    	break;
				    }
				}
				listener.onPrescriptionServiceFailed(errorNumber, errorMsg);
			}
		}
	};
	
 	public PrescriptionService(Context context, User use){
		this.context = context;
		user = use;
		errorMsg = null;
	}
	
	public PrescriptionServiceListener getListener(){
		return this.listener;
	}
	
	public void setListener(PrescriptionServiceListener getGetPrescriptionServiceListener){
		listener = getGetPrescriptionServiceListener;
	}
	
	@Override
	public void run() {
		
		// This is blocking network work and must run on a background thread.
		runNetworkCode();
	}

	
	// Sends the request but answers with the clinics bundled in the assets
	private void runNetworkCode_asset(){
		Log.i("Prescritpion","Prescritpion Services Alex");
		// For every status the list comes from the asset Prescription_new.txt, while the server
		// response is only read and logged; on a 401 errorNumber stays LOGIN_FAILED_UNAUTHORIZED,
		// so the listener gets a failure even though a list was loaded.
		if (user != null){
			try{
				String requestURL = eSignConstants.SERVER_URL + PRESCRIPTION_SERVICE + user.getUsername();
				Log.d("PrescriptionService", "runNetworkCode :: requestURL :: " + requestURL);
				HttpClient client = BasicService.getClient();
				HttpRequestBase httpRequestBase = new HttpGet(requestURL);
				BasicService.setHeaders(httpRequestBase, context, user.getUsername(), user.getPassword());
				StringBuffer result = new StringBuffer();
	            HttpResponse response = client.execute(httpRequestBase);
	            int responseCode = response.getStatusLine().getStatusCode();
				InputStream iStream = response.getEntity().getContent();        
			    BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
			    String line = bReader.readLine();
			    while (line != null) {
					result.append(line);
					line = bReader.readLine();
				}
			    Log.d("PrescriptionService", "headers");
			    BasicService.printHeaders(response.getAllHeaders());
			    Log.d("PrescriptionService", "runNetworkCode :: result :: " + result);
				if (responseCode == 401){
					errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
			    	errorMsg = response.getFirstHeader("Warning").getValue();
			    	listClinic = Clinic.parseJSON(ReadJSONFromAssets("Prescription_new.txt",context));
			    }else if (responseCode == 200){
					errorNumber = eSignConstants.NO_ERROR;
					listClinic = Clinic.parseJSON(ReadJSONFromAssets("Prescription_new.txt",context));
				}else{
					errorNumber = eSignConstants.NO_ERROR;
			    	listClinic  = Clinic.parseJSON(ReadJSONFromAssets("Prescription_new.txt",context));
				}
			}catch(Exception ex){
				Log.d("PrescriptionService", "runNetworkCode Exception: " + ex.toString() + " - " + ex.getMessage());
				errorNumber = eSignConstants.NETWORK_ERROR;
			}
		    if (handler != null){
		    	handler.sendEmptyMessage(0);
		    }
		}
	}


	private void runNetworkCode(){
		// With a null user the method returns without posting a message, so the listener is never
		// called.
		if (user != null){
			try{
				String username;
				// The name is encoded as a query value, e.g. "ann smith" becomes "ann+smith".
				try {
					username = URLEncoder.encode(user.getUsername(), "utf-8");
				} catch(Exception encodeEx) {
					username = user.getUsername();
				}
				String requestURL = eSignConstants.SERVER_URL + PRESCRIPTION_SERVICE + username;
				Log.d("PrescriptionService", "runNetworkCode :: requestURL :: " + requestURL);
				HttpClient client = BasicService.getClient();
				HttpRequestBase httpRequestBase = new HttpGet(requestURL);
				BasicService.setHeaders(httpRequestBase, context, user.getUsername(), user.getPassword());
				StringBuffer result = new StringBuffer();
	            HttpResponse response = client.execute(httpRequestBase);
	            int responseCode = response.getStatusLine().getStatusCode();
				InputStream iStream = response.getEntity().getContent();        
			    BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
			    String line = bReader.readLine();
			    while (line != null) {
					result.append(line);
					line = bReader.readLine();
				}
			    Log.d("PrescriptionService", "headers");
			    BasicService.printHeaders(response.getAllHeaders());
			    Log.d("PrescriptionService", "runNetworkCode :: result :: " + result);
				// On a 401 listClinic is not touched; the handler reports the Warning text or the
				// invalid-credentials string.
				if (responseCode == 401){
					errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
			    	// A 401 without a Warning header leaves errorMsg null; the handler fills it in.
			    	errorMsg = response.containsHeader("Warning") ? response.getFirstHeader("Warning").getValue() : null;
			    }else if (responseCode == 200){
					errorNumber = eSignConstants.NO_ERROR;
					// If parsing throws, the catch below reports NETWORK_ERROR.
					listClinic = Clinic.parseJSON(result.toString());
				}else{
					// Any other status is a NETWORK_ERROR with errorMsg left as it was, which is
					// null unless an earlier run set it.
					errorNumber = eSignConstants.NETWORK_ERROR;
				}
			}catch(Exception ex){
				Log.d("PrescriptionService", "runNetworkCode Exception: " + ex.toString() + " - " + ex.getMessage());
				errorNumber = eSignConstants.NETWORK_ERROR;
			}
		    // Sent after the fields are written, so the handler reads their final values.
		    if (handler != null){
		    	handler.sendEmptyMessage(0);
		    }
		}
	}
	
	//Method read Json file from assets
	public String ReadJSONFromAssets(String fileName,Context context){
		// Returns the asset's lines joined without line breaks; open or read failures are
		// swallowed, yielding the text read so far or an empty string.
		Log.i("ReadJSON","ReadJSONPrescription");
	     StringBuilder returnString               = new StringBuilder();
	        InputStream fIn                                       = null;
	        InputStreamReader isr                                   = null;
	        BufferedReader input                                   = null;
	        try {
	               fIn                                                = context.getResources().getAssets()
	                             .open(fileName);
	               isr                                          = new InputStreamReader(fIn);
	               input                                          = new BufferedReader(isr);
	               String line                                  = "";
	                while ((line = input.readLine()) != null) {
	                          returnString.append(line);
	                }
	        } catch (Exception e) {
	                e.getMessage();
	        } finally {
	                       try {
	                                   if (isr != null)
	                                         isr.close();
	                                   if (fIn != null)
	                                         fIn.close();
	                                   if (input != null)
	                                         input.close();
	                       } catch (Exception e2) {
	                                   e2.getMessage();
	                       }
	         }
	        return returnString.toString();
	   }

	
	/**
	 * Loads clinics from the asset Prescription.txt without a request, sorts them, waits five
	 * seconds and then reports success.
	 */
	private void runLocalCode(){
		if (user != null){
			try{
				String requestURL = eSignConstants.SERVER_URL + PRESCRIPTION_SERVICE + user.getUsername();
				Log.d("PrescriptionService", "runNetworkCode :: requestURL :: " + requestURL);
				InputStream is = context.getAssets().open("Prescription.txt");
				String response = TextHelper.convertStreamToString(is);
				listClinic = Clinic.parseJSON(response);
				// The sort ignores case: names "beta", "Alpha", "Gamma" end up as Alpha, beta,
				// Gamma.
				Collections.sort(listClinic, new Comparator<Clinic> () {
			        public int compare(Clinic s1, Clinic s2) {
			            return s1.getName().compareToIgnoreCase(s2.getName());
			        }
			    });
			}catch(Exception ex){
				// A read, parse or sort failure leaves listClinic null, but errorNumber is still
				// set to NO_ERROR below, so the listener receives null as the list.
				listClinic = null;
			}
			//wait 5 seconds before notifying the listener
			try{
				Thread.sleep(5000);
			}catch(Exception ex){
				Log.e("PrescriptionService", "");
			}
			errorNumber = eSignConstants.NO_ERROR;
		    if (handler != null){
		    	handler.sendEmptyMessage(0);
		    }
		}
		
	}
	
	/**
	 * Both callbacks run on the handler's thread; the list passed from runNetworkCode is not
	 * sorted by this class.
	 */
	public interface PrescriptionServiceListener{
		
		void onPrescriptionServiceFinished(ArrayList<Clinic> listClinic);
		void onPrescriptionServiceFailed(int errorCode, String errorMsg);
	}
}
