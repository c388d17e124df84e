/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library (gcm.jar), which no registry
 * serves. Dispatches the REGISTRATION and RECEIVE intents it is handed to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	private final String senderId;

	protected GCMBaseIntentService(String senderId)
	{
		super("GCMIntentService-" + senderId);
		this.senderId = senderId;
	}

	/**
	 * For sender ids known only at run time: the service overrides getSenderIds.
	 */
	protected GCMBaseIntentService()
	{
		this(null);
	}

	/**
	 * The sender ids to register with again when registration is retried (this stand-in does not
	 * retry): by default the constructor's.
	 */
	protected String[] getSenderIds(Context context)
	{
		return new String[] { senderId };
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
				onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
