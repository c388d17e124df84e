/*
 * Stand-in for the Crashlytics crash-reporting library (com.crashlytics.android.Crashlytics),
 * which no registry serves. Only the member the app calls; no crash reports are sent.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics
{
	/**
	 * Would start crash reporting for the app; does nothing here.
	 */
	public static void start(Context context)
	{
	}
}
