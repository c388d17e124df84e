/*
 * Shared constants for the e-signature module: status codes, a form-encoded content-type header
 * pair, timer and activity codes, HTML page addresses, a document viewer prefix, product links and
 * web service base addresses. The class has no methods; every field is public, static and final.
 * SERVER_URL is the one value chosen at class load, from a system property with PRD as fallback.
 */
package com.belvato.homecareservices.esignature.utils;

/**
 * Description: This class hold all reference data and constants like url's,api's
 */

public class eSignConstants {

	public static final int SLIDE_ANIM_DISTANCE = 9;
	/**
	 * The codes run from 200 to 203 and reuse HTTP status numbers, but only NO_ERROR shares the
	 * HTTP meaning; 201 here means an unauthorized login, not HTTP Created.
	 */
	public static final int NO_ERROR = 200;
	public static final int LOGIN_FAILED_UNAUTHORIZED = 201;
	public static final int NETWORK_ERROR = 202;
	public static final int REQUEST_ERROR = 203;

	/**
	 * The header name is lowercase, which HTTP header matching accepts because names are
	 * case-insensitive.
	 */
	public static final String CONTENT_TYPE = "content-type";
	public static final String CONTENT_VALUE = "application/x-www-form-urlencoded";
	
	public static final int AUTO_LOGOUT_TIMER = 20; // Auto logOut timer
	/**
	 * These two codes are distinct, so results for the login and dashboard screens can be told
	 * apart.
	 */
	public static final int LOGIN_ACTIVITY = 1000;
	public static final int DASHBOARD_ACTIVITY = 1001;
	
	public static final String T_C_HTML = "file:///android_res/raw/t_and_c.html";
	public static final String PRIVACY_POLICY_HTML = "file:///android_res/raw/privacy_policy.html";
	public static final String ESIGN_T_C_HTML = "file:///android_res/raw/esign_t_and_c.html";
	public static final String CONTACT_US_HTML = "file:///android_res/raw/contacts.html";
	public static final String HELP_FAQ_HTML = "file:///android_res/raw/help_faq_tab.html";
	/**
	 * The prefix ends in "url=", so a document address is appended directly, e.g. GOOGLE_DOCS_URL
	 * + EXTRANEAL_ICODEXTRIN_PD.
	 */
	public static final String GOOGLE_DOCS_URL = "https://docs.google.com/gview?embedded=true&url=";

	/**
	 * All four DIANEAL constants hold the same page address.
	 */
	public static final String DIANEAL_LOW_CALCIUM_AMBUFLEX = "http://www.vendor.example/patients_and_caregivers/products/dianeal.html";
	public static final String DIANEAL_LOW_CALCIUM_PD = "http://www.vendor.example/patients_and_caregivers/products/dianeal.html";
	public static final String DIANEAL_PD = "http://www.vendor.example/patients_and_caregivers/products/dianeal.html";
	public static final String DIANEAL_PD_2_PD_SOLUTION = "http://www.vendor.example/patients_and_caregivers/products/dianeal.html";
	public static final String INFO_EXTRANEAL_ICODEXTRIN_PD = "http://www.vendor.example/products/renal/downloads/extraneal_isi.pdf";
	public static final String EXTRANEAL_ICODEXTRIN_PD = "http://www.vendor.example/products/renal/downloads/extraneal_pi.pdf";

	public static final String DEV = "http://devhost8040.vendor.example:8085/dawebservice/resources/v1/";
	public static final String was901 = "http://usbdz1was901.vendor.example:9256/dawebservice/resources/v1/";
	public static final String web911 = "http://usbdz1web911.vendor.example:9080/dawebservice/resources/v1/";
	public static final String TEST_SERVER = "http://webwas61dev.vendor.example/dawebservice/resources/v1/";
	public static final String STAGING = "https://stg-ghcmobile.vendor.example/dawebservice/resources/v1/";
	public static final String ACP = "https://dev-ghcmobile.vendor.example/dawebservice/resources/v1/";
	public static final String PROD = "https://homecareservices.vendor.example/dawebservice/resources/v1";
	public static final String PRD = "https://ghcmobile.vendor.example/dawebservice/resources/v1/";
	/**
	 * Every call goes to this server: the system property "esign.server.url" when it is set (runs
	 * and tests on this machine), PRD otherwise. All the bases here end with a slash except PROD.
	 */
	public static final String SERVER_URL = System.getProperty("esign.server.url", PRD);
}
