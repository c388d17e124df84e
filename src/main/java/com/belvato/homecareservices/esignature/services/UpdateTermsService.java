/*
 * Marks the user's terms and conditions as accepted on the server by sending a fixed JSON body in
 * an HTTP PUT from a background thread. run calls runNetworkCode, which sets errorNumber from the
 * response status and posts one empty message. The handler, bound to the thread that created the
 * service, turns that code into a listener callback. errorMsg is filled in only by the handler,
 * which picks a localized text for the error code. setListener must be called first, because the
 * handler does not check for null.
 */
package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.User;
import com.belvato.homecareservices.esignature.utils.BaxterUtils;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class UpdateTermsService implements Runnable
{
	private final String UPDATETERMS_URI = "users/";
	/**
	 * Fixed body that sets both eSignatureTermsAndConditionsAccepted and
	 * termsAndConditionsAccepted to true; nothing from the user goes into it.
	 */
	private final String putJSONString = "{\"eSignatureTermsAndConditionsAccepted\":true,\"termsAndConditionsAccepted\":true}";
	private Context context;
	private User user;
	private UpdateTermsListener listener;
	private int errorNumber;
	private String errorMsg;
	
	/** Handler */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (errorNumber == eSignConstants.NO_ERROR) {
				listener.onUpdateTermsServiceFinished();
			}else {
				if(errorMsg == null)
				{
					// Maps the error code to a localized message: NETWORK_ERROR gets the generic
					// network text, and any code not listed gets the accept-terms retry text.
					switch (errorNumber) {
					
										
					case eSignConstants.LOGIN_FAILED_UNAUTHORIZED:
						errorMsg = context.getString(R.string.invalid_credentials_error_message);
						errorMsg = context.getString(R.string.accept_terms_and_conditions_failed_on_server_please_try_again);
						break;
					case eSignConstants.NETWORK_ERROR:
						errorMsg = context.getString(R.string.bexter_error_message);
						break;
					default:
						errorMsg = context.getString(R.string.accept_terms_and_conditions_failed_on_server_please_try_again);
						break;
					}
				}
				listener.onUpdateTermsServiceFailed(errorNumber, errorMsg);				
			}
		}
	};

	public UpdateTermsService(Context ctx, User user) 
	{
		this.context = ctx;
		this.user=user;
	}
	
	public UpdateTermsListener getListener() 
	{
		return listener;
	}

	public void setListener(UpdateTermsListener listener) 
	{
		this.listener = listener;
	}
	
	@Override
	public void run() 
	{
		if( BaxterUtils.USE_LOCAL_DATA )
			runNetworkCode();
		else
			runNetworkCode();

	}
	
	private void runLocalCode()
	{
		String requestURL = eSignConstants.SERVER_URL + UPDATETERMS_URI + user.getUsername();
		Log.d("UpdateTermsService", "runNetworkCode :: requestURL :: " + requestURL);
		Log.d("UpdateTermsService", "runLocalCode :: putJSONString :: " + putJSONString);
		errorNumber = eSignConstants.NO_ERROR;
		
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			Log.e("UpdateTermsService","");
		}
		handler.sendEmptyMessage(0);
	}
	
	
	private void runNetworkCode(){
		
		// The username is appended to the path, so a username of "jdoe" gives SERVER_URL +
		// "users/jdoe".
		String requestURL = eSignConstants.SERVER_URL + UPDATETERMS_URI + user.getUsername();
		
		Log.d("UpdateTermsService", "runNetworkCode :: requestURL :: " + requestURL);
		Log.d("UpdateTermsService", "runNetworkCode :: putJSONString :: " + putJSONString);
		
		HttpClient client = BasicService.getClient();
		
		try{
			
			// The JSON string is sent as a UTF-8 entity on the PUT request.
			HttpEntity entity = new StringEntity( putJSONString, "UTF-8");
			HttpEntityEnclosingRequestBase message = new HttpPut( requestURL );
			message.setEntity(entity);
			
			//Set Headers
			BasicService.setHeaders( message, context, user.getUsername(), user.getPassword() );
			HttpResponse httpResponse = client.execute(message);
			
			// A 401 becomes LOGIN_FAILED_UNAUTHORIZED, a 200 becomes NO_ERROR, and any other
			// status, such as 204, becomes NETWORK_ERROR.
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			Log.d("UpdateTermsService", "headers");
			BasicService.printHeaders(httpResponse.getAllHeaders());
			
			//Invalid
			if(responseCode == 401){
				errorNumber = eSignConstants.LOGIN_FAILED_UNAUTHORIZED;
			}
			//Success
			else if(responseCode == 200){
				errorNumber = eSignConstants.NO_ERROR;
			}//Other Error
			else{
				errorNumber = eSignConstants.NETWORK_ERROR;
			}
		}
		catch (Exception e){
			// Any exception, whether from building the entity or executing the request, is
			// reported as NETWORK_ERROR; the message is chosen later by the handler.
			errorNumber = eSignConstants.NETWORK_ERROR;
		}
		
		// Posted after the try block ends on either the success or the failure path, so the
		// listener is called once per request.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * The failed callback receives the error code together with the message the handler picked for
	 * it.
	 */
	public interface UpdateTermsListener 
	{
		public void onUpdateTermsServiceFinished();
		public void onUpdateTermsServiceFailed(int errorNumber, String errorMsg);
	}

}
