package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.ClinicPhysician;
import com.belvato.homecareservices.esignature.entities.Patient;
import com.belvato.homecareservices.esignature.entities.Physician;
import com.belvato.homecareservices.esignature.entities.Prescription;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service to approve the patient prescription.
 * 
 */
public class ApprovePrescriptionService implements Runnable {

	/**
	 * Tag used only by log(); the other calls in this class pass their own literal tags.
	 */
	private static final String TAG = "PostPrescriptionApproveService";
	private static final String APPROVE_URL = "signatures";
	private ApprovePrescriptionServiceListener listener = null;

	private User user;
	private Context context;
	private ArrayList<Patient> aPresciption;
	private ArrayList<ClinicPhysician> aPhys;
	/**
	 * Result code read by the handler: 200 for HTTP 200, 201 for HTTP 401, 202 for any other
	 * status or for an exception during the request.
	 */
	private int errorNumber;
	private String errorMsg;

	/**
	 * Set to true only in getReqestEntity and never reset, so a reused instance keeps reporting
	 * true.
	 */
	private boolean wasMultiplePrescription = false;
	private Physician physician;

	public interface ApprovePrescriptionServiceListener {
		/**
		 * Called when the ApprovePrescriptionService is finished 
		 * sending prescription approved
		 * 
		 * @param wasMultiplePrescription
		 *            (boolean) flag to tell if there are more than 1
		 *            prescription to approve
		 */
		void onApprovePrescriptionServiceFinished(boolean wasMultiplePrescription);

		/**
		 * Called when the ApprovePrescriptionService fails to send prescription
		 * approved
		 * 
		 * @param errorCode
		 *            error code 
		 * @param errorMessage
		 *            (String) error message
		 */
		void onApprovePrescriptionServiceFailed(int errorCode,
				String errorMessage);
	}

	/**
	 * @param usr
	 *            (User) user object
	 * @param ctx
	 *            (Context)
	 * @param pesc
	 *            list of Patient objects holding the prescriptions
	 * @param phys
	 *            list of ClinicPhysician objects
	 */
	public ApprovePrescriptionService(User usr, Context ctx,
			ArrayList<Patient> pesc, ArrayList<ClinicPhysician> phys) {
		this.user = usr;
		this.context = ctx;
		this.aPresciption = pesc;
		this.aPhys = phys;
	}

	/**
	 * Set the service listener
	 * 
	 * @param postlistener
	 */
	public void setListener(ApprovePrescriptionServiceListener postlistener) {
		this.listener = postlistener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The code that goes over the network and returns a value
		runNetworkCode();

		// Send a message back to the UI that we finished
		handler.sendEmptyMessage(0);
	}

	/**
	 * Handler used for returning the message about the success or failure of
	 * the service request.
	 */
	private Handler handler = new Handler() {
		// A Handler built with no Looper binds to the thread that constructs this service, so the
		// listener callbacks run on that thread, not on the worker running run().
		@Override
		public void handleMessage(Message msg) {
			// The listener is used with no null check, so setListener must be called before the
			// service is started.
			if (errorNumber == eSignConstants.NO_ERROR) {
				listener.onApprovePrescriptionServiceFinished(wasMultiplePrescription);
			} // invalid credential
			else if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
				// The server's Warning header text is kept when present; only when it is absent is
				// the local invalid-login text used.
				if (errorMsg == null) {
					errorMsg = context.getString(R.string.invalidlogin_error_message);
				}
				listener.onApprovePrescriptionServiceFailed(errorNumber, errorMsg);
			} // all other error codes
			else {
				// Every other code, including 202, replaces errorMsg with the generic message.
				errorMsg = context.getString(R.string.bexter_error_message);
				listener.onApprovePrescriptionServiceFailed(errorNumber, errorMsg);
			}
		}
	};

	/**
	 * Builds {"signatures":[...]} with one entry for each patient whose prescription has approved
	 * == 1; the others are skipped. For example, three patients with two approved give an array of
	 * 2. If a JSONException occurs, the body is an empty string. The result is null if UTF-8 is
	 * rejected.
	 */
	private HttpEntity getReqestEntity() {
		String postData = new String();
		try {
			JSONObject obPhys = null;
			JSONObject obj = new JSONObject();
			int countPrescription = 0;
			JSONArray ja = new JSONArray();

			for (int i = 0; i < aPresciption.size(); i++) {
				Prescription ps = aPresciption.get(i).getPrescription();
				if (ps.getApproved() == 1) {
					countPrescription += 1;
					// Reset for each prescription so that a physician matched for the previous one
					// is not carried over.
					obPhys = null;
					
					Log.d("ApprovePrescriptionService", "getReqestEntity :: "
							+ "Prescription :: " + ps.getId() + " :: "
							+ "Clinic :: " + (ps.getClinic() != null ? ps.getClinic().getid() : -1));
					
					if (aPhys != null) {
						for (int j = 0; j < aPhys.size(); j++) {
							// Only the first ClinicPhysician of the prescription's clinic is used.
							if ((ps.getClinic() != null ? ps.getClinic().getid() : -1) == aPhys.get(j).clinicId) {
								obPhys = new JSONObject();
								obPhys.put("id", aPhys.get(j).physicianId);
								obPhys.put("key", aPhys.get(j).phyKey);
								break;
							}
						}
					}
					JSONObject object = new JSONObject();
					if (obPhys != null) {
						object.put("physician", obPhys);
					} else {
						// org.json's put with a null value removes the key, so an unmatched
						// prescription has no "physician" field rather than a JSON null.
						object.put("physician", null);
					}
					
					object.put("prescriptionId", ps.getId());
					
					long date;
					String dateString = ps.getLastUpdateDate();
					try {
						// Surrounding whitespace is tolerated: " 42 " becomes 42. A null or
						// non-numeric string throws and falls through to the catch.
						date = Long.parseLong(dateString.trim());
					} catch (Exception e) {
						// fall back to the current time if the date is missing or not numeric
						date = System.currentTimeMillis();
					}
					object.put("prescriptionDate", date);
					
					if (ps.getClinic() != null) {
						object.put("clinicId", ps.getClinic().getid());
					} else {
						// -1 marks a prescription with no clinic, matching the value logged above.
						object.put("clinicId", -1);
					}
					
					ja.put(object);
					
				}
			}
			// One approved prescription leaves the flag false. None gives an empty "signatures"
			// array, which is still posted.
			if (countPrescription > 1)
				wasMultiplePrescription = true;
			obj.put("signatures", ja);
			postData = obj.toString();

			log("Data: " + ja.length() + " signatures");
			Log.i("Post Data", "Data1 " + ja.length() + " signatures");

		} catch (JSONException e) {
			postData = "";
			Log.e("ApprovePrescriptionService", e.getMessage());
		}
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(postData, "UTF-8");
		} catch (IllegalArgumentException e) {
			Log.e("ApprovePrescriptionService", e.getMessage());
		}
		return httpEntity;
	}

	/*
	 * Posts the approved prescriptions to the web service and records the
	 * result code.
	 */
	private void runNetworkCode() {
		// The full target is the base path plus "signatures".
		String requestURL = eSignConstants.SERVER_URL + APPROVE_URL;
		log("Reqeust URL: " + requestURL);
		// Get a client which allows us to talk HTTP
		HttpClient client = BasicService.getClient();
		HttpEntityEnclosingRequestBase httpRequestBase = new HttpPost(requestURL);
		httpRequestBase.setEntity(getReqestEntity());
		// Sends Basic credentials from the stored user. This also adds the JSON content type and
		// other generic headers.
		BasicService.setHeaders(httpRequestBase, context,
				user.getUsername(), user.getPassword());
		Log.d("ApprovePrescriptionService",
				"runNetworkCode :: " + "Request Headers");
		// printHeaders masks the Authorization value.
		BasicService.printHeaders(httpRequestBase.getAllHeaders());

		StringBuffer result = new StringBuffer();

		try {
			HttpResponse response = client.execute(httpRequestBase);
			int responseCode = response.getStatusLine().getStatusCode();

			// Parse the response
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = bReader.readLine();

			while (line != null) {
				result.append(line);
				line = bReader.readLine();
			}

			log("Response Headers");
			BasicService.printHeaders(response.getAllHeaders());

			// Only the status code decides the outcome; the response body read above does not.
			if (responseCode == HttpStatus.SC_OK) {
				errorNumber = eSignConstants.NO_ERROR;
			} else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
				errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
				Header warning = response.getFirstHeader("Warning");
				errorMsg = warning != null ? warning.getValue() : null;
				Log.d("ChangePasswordService", "runNetworkCode :: "
						+ "errorMsg :: " + errorMsg);
			} else {
				errorNumber = eSignConstants.NETWORK_ERROR;
			}

		} catch (Exception e) {
			// Any failure, including a missing response entity, is reported the same as an
			// unexpected status.
			errorNumber = eSignConstants.NETWORK_ERROR;
		} finally {
			// The client's connection manager is this request's own: closing it frees its connections.
			client.getConnectionManager().shutdown();
		}
	}

	/*
	 * Offline stand-in for runNetworkCode: builds the request data and
	 * reports success after a delay.
	 */
	private void runLocalCode() {
		String requestURL = eSignConstants.SERVER_URL + APPROVE_URL;
		log("Reqeust URL: " + requestURL);
		HttpEntity entity = getReqestEntity();
		errorNumber = eSignConstants.NO_ERROR;
		try {
			// simulate the network delay
			Thread.sleep(5000);
		} catch (Exception e) {
			Log.e("ApprovePrescriptionService", "");
		}
	}

	/**
	 * Debug logging
	 */
	private void log(String msg) {
		Log.d(TAG, msg);
	}
}
