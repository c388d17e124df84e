/*
 * Handles push messages from Google Cloud Messaging. On registration it sends the new registration
 * id, with the logged-in user's name and password, to the server through a GCMService run on the
 * shared operations queue. If that request fails, it unregisters the device again through
 * LoginActivity. The payload extra of each incoming message is shown as a status bar notification
 * that opens the login screen when tapped.
 */
package com.belvato.homecareservices.esignature;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.services.GCMService;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * This class implements GCM intent service. 
 */
public class GCMIntentService extends GCMBaseIntentService
{

	private static final String CONTENT_TITLE = "Baxter ";

	/**
	 * The key to the message contents
	 */
	private static final String MESSAGE_KEY = "payload";
	/**
	 * Unique ID of this intent service
	 */
	private static int ID; 

	static {
		// Sums the character codes of the class's toString text ("class " plus the full name), so
		// ID is the same on every run. It is used as the notification id.
		int id = 0;
		for (Character token : GCMIntentService.class.toString().toCharArray())
			id += (int)token;
		ID = id;
	}
	

	public GCMIntentService()
	{
		super();
	}

	protected GCMIntentService(String senderId)
	{
		super(senderId);
	}

	@Override
	protected String[] getSenderIds(Context context)
	{
		// The library registers with the single sender id held in the app's string resources.
		return new String[] { context.getString(R.string.GCM_SENDER_ID) };
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String message = intent.getStringExtra(MESSAGE_KEY);		
	      // A message without a payload extra still produces a notification, using the default
	      // text from resources.
	      if (message == null)
	         message = getString(R.string.Notification_default_message);
	      
	      showNotification(context, message);
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		// ApplicationEx.currentUser must be set when this runs, because its credentials are read
		// here without a null check.
		String userName = ApplicationEx.currentUser.getUsername();
		String password = ApplicationEx.currentUser.getPassword();
		GCMService gcms = new GCMService(context, userName, regId, "", password);
		gcms.setListener(new GCMService.GCMServiceListener() {
			
			@Override
			public void onGCMServiceListenerFinish()
			{
				
			}
			
			@Override
			public void onGCMServiceListenerFailes(int errorNumber, String errorMsg)
			{
				// A failed server registration undoes the device registration, so the device is
				// not left registered under an id the server never received.
				LoginActivity.unregisterToCloud(getApplicationContext());
			}
		});
		
		ApplicationEx.operationsQueue.execute(gcms);
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
		
	}
	
	/**
	 * Show the notification
	 * 
	 * @param _context context intent
	 * @param _message The notification message
	 */
	private void showNotification(Context _context, String _message)
	{
	 	Notification.Builder b = new Notification.Builder(_context).setSmallIcon(R.drawable.ic_launcher).setTicker(_message).setWhen(System.currentTimeMillis());
	    Intent intent = new Intent(_context, LoginActivity.class);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	   
	    b.setDefaults(Notification.DEFAULT_VIBRATE);
	    b.setAutoCancel(true);
	    // The pending intent uses request code 0 and no flags, and auto-cancel removes the
	    // notification once it is tapped.
	    Notification n = b.setContentTitle(CONTENT_TITLE).setContentText(_message).setContentIntent(PendingIntent.getActivity(_context, 0, intent, 0)).build();

	    NotificationManager notManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Every notification uses the same fixed ID, so a new message replaces the one still shown
	    // instead of adding another.
	    notManager.notify(ID, n);
	}
}
