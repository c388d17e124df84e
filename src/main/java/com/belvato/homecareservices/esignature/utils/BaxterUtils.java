package com.belvato.homecareservices.esignature.utils;

/**
 * When USE_LOCAL_DATA is true, RejectPrescriptionService simulates success without any network
 * call.
 */
public class BaxterUtils {
	
	//Toggle this to switch between application local and networked functionality
	public static final boolean USE_LOCAL_DATA			= false;
	
	//Url.
	public static final String BAXTER_URL 				= "";
}
