/*
 * Stand-in for GCMRegistrar of Google's GCM client library (gcm.jar), which no registry serves.
 * There is no push service here: register and unregister play its answer and hand it to the
 * app's GCMIntentService as a REGISTRATION intent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/**
	 * Throws UnsupportedOperationException on a platform older than GCM needs (Android 2.2).
	 */
	public static void checkDevice(Context context)
	{
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission and
	 * the GCMBroadcastReceiver.
	 */
	public static void checkManifest(Context context)
	{
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get info for package " + packageName);
		}
		boolean declared = false;
		if (info.permissions != null)
			for (PermissionInfo p : info.permissions)
				declared |= permission.equals(p.name);
		if (!declared)
			throw new IllegalStateException("Application does not define permission " + permission);
		if (info.receivers != null)
			for (ActivityInfo r : info.receivers)
				if (GCMBroadcastReceiver.class.getName().equals(r.name))
					return;
		throw new IllegalStateException("No receiver for package " + packageName);
	}

	/**
	 * The registration id kept by GCMBaseIntentService, or "" while not registered.
	 */
	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a registration id for this install and hands it to the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds)
	{
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		handOver(context, intent);
	}

	/**
	 * Clears the registration id and hands the unregistration (with the old id) to the app.
	 */
	public static void unregister(Context context)
	{
		String regId = getRegistrationId(context);
		setRegistrationId(context, "");
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		handOver(context, intent);
	}

	/**
	 * Would release a receiver registered for retries; this stand-in registers none.
	 */
	public static void onDestroy(Context context)
	{
	}

	static void setRegistrationId(Context context, String regId)
	{
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Starts the app's GCMIntentService (package name + ".GCMIntentService") with the intent.
	 */
	static void handOver(Context context, Intent intent)
	{
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
