package com.belvato.homecareservices.esignature;

import android.app.Application;

import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.User;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Main singleton class of the application. 
 */
public class ApplicationEx extends Application
{
	/**
	 * Operation queue, processing {@link android.os.AsyncTask} 
	 * like executors. <br>
	 */
	public static ThreadPoolExecutor operationsQueue;
	/**
	 *  The size of the thread pool
	 */
	private static final int CORE_POOL_SIZE = 3;
	/**
	 * Maximum number of threads to execute
	 */
	private static final int MAXIMUM_POOL_SIZE = 3;
	
	/**
	 * Sets the current user
	 */
	public static User currentUser;
	
	/**
	 * Sets the current list of clinics
	 */
	public static ArrayList<Clinic> clinics;
	
	/**
	 * Sets the flag for last activity
	 */
	public static boolean isLastActivityDashboard;
	
	/**
	 * For maintaining rejection status
	 */
	public static boolean isRejectSuccess;
	
	
	/**
	 * Runs once per process before any activity or service starts, so operationsQueue is ready
	 * before GCMIntentService or ChangePassword submit to it. With three core threads, three
	 * maximum and an unbounded queue, at most three tasks run at once.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();		
		
		//create the queue for background operations
		operationsQueue = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 100000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
}
