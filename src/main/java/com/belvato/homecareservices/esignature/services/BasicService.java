package com.belvato.homecareservices.esignature.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belvato.homecareservices.esignature.utils.UIHelper;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * basic abstract class for all services (most important: setting headers).
 * This is the place to manipulate behavior and features of all services.
 *
 */
public abstract class BasicService {
    private static final String STR_AUTHORIZATION = "Authorization";
    private static final String VAL_AUTHORIZATION_START = "Basic ";
    private static final String STR_ACCEPT = "Accept";
    private static final String STR_CONTENTTYPE = "Content-Type";
    private static final String VAL_CONTENTTYPE_JSON = "application/json";
    private static final String VAL_CONTENTTYPE_CHAR = "charset=utf-8";
    private static final String STR_USERAGENT = "User-Agent";
    private static final String VAL_ACCEPTENCODING = "gzip";
    private static final String STR_ACCEPTENCODING = "Accept-Encoding";
    private static final String VAL_ACCEPTLANGUAGE = "en, fr, de, ja, nl, it, es, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, ru, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, en-us;q=0.8";
    private static final String STR_ACCEPTLANGUAGE = "Accept-Language";
    private static final String VAL_USERAGENT_APPID = "com.example.homecareservices.esignature.directaccess.esignature";
    /**
     * Built once by initialize(), on the first setHeaders call. Being static, it is shared by all
     * services.
     */
    private static String VAL_USERAGENT = null;
    private static final String VAL_USERAGENT_PLATFORM_PHONE = "Phone";
    private static final String VAL_USERAGENT_PLATFORM_TABLET = "Tablet";
    private static final String VAL_USERAGENT_OS_START = "Android ";
    private static final String PREFS_VERSION = "Version";
    private static final String PREFS_TAG = BasicService.class.toString();
    private static final String LOG_TAG =
        BasicService.class.getSimpleName().toString();
    
    /**
     * Create the useragent string
     * @param context
     *  Context used to read the app version and the display metrics
     */
    public static final void initialize(Context context) {
        // always make the same 
        String appid = VAL_USERAGENT_APPID;

        // get version - is in the manifest
        String version = "???";
        // If the package cannot be found, the version stays "???".
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        // phone or tablet
        String s = (UIHelper.isTablet(context)) ? VAL_USERAGENT_PLATFORM_TABLET : VAL_USERAGENT_PLATFORM_PHONE;
        
        // OS & version 
        String os = VAL_USERAGENT_OS_START + Build.VERSION.RELEASE;
        
        // Description
        String model = Build.MODEL;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the pixel count, not width by height: 1080 x 1920 gives "2073600".
        String resolution = Integer.toString(metrics.widthPixels * metrics.heightPixels);
    
        StringBuffer useragent = new StringBuffer();

        // Result: "appid/version (Phone|Tablet, Android <release>, <model>, <pixels>)".
        useragent.append(appid);
        useragent.append("/");
        useragent.append(version);
        useragent.append(" (");
        useragent.append(s);
        useragent.append(", ");
        useragent.append(os);
        useragent.append(", ");
        useragent.append(model);
        useragent.append(", ");
        useragent.append(resolution);
        useragent.append(")");
        
        VAL_USERAGENT = useragent.toString();

        log("initialize: " + VAL_USERAGENT);
    }
    
    /**
     * Add the Authorization Header to a request. The password will Base64
     * encoded before it is added.
     *
     * @param username    The username used for the authorization
     * @param password    The (not encoded) password used for the authorization
     */
    public static final void setHeaders(HttpRequestBase request, Context context,
            String username, String password) {
        
        // puzzle together the password
        String s = username + ":" + password;
        // NO_WRAP keeps a line break out of the header value. For example, "a:b" becomes "Basic
        // YTpi".
        s = VAL_AUTHORIZATION_START + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
        request.setHeader(STR_AUTHORIZATION, s);
        // Accept is set only in this credentialed variant.
        request.setHeader(STR_ACCEPT, VAL_CONTENTTYPE_JSON);

        // setHeader replaces by name, and the generic headers do not overlap the two set above.
        setHeaders(request, context);
    }
    
    /**
     * Add the generic request header parameterts to the request.
     * @param request
     *  Request to add parameters to
     * @param context
     *  Context used for finding a useragent string
     */
    public static final void setHeaders(HttpRequestBase request, Context context) {
        // Lazy initialization, so callers need not call initialize() first.
        if (VAL_USERAGENT == null) {
            initialize(context);
        }
        // Declares UTF-8, matching the charset the services use for their StringEntity bodies.
        request.setHeader(STR_CONTENTTYPE, VAL_CONTENTTYPE_JSON + "; " + VAL_CONTENTTYPE_CHAR);
        request.setHeader(STR_USERAGENT, VAL_USERAGENT);
        request.setHeader(STR_ACCEPTENCODING, VAL_ACCEPTENCODING);
        request.setHeader(STR_ACCEPTLANGUAGE, VAL_ACCEPTLANGUAGE);
    }
    
    private static final void log(String text) {
        // Logs only when INFO is loggable for this tag.
        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
            Log.i(LOG_TAG, text);
        }
    }
    
    /**
     * Each call creates a new client and a new connection manager; nothing is shared between
     * requests.
     */
    public static DefaultHttpClient getClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 200);
        
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
        return client;
    }
    
    /**
     * print headers, if connection messages are logged fine.
     * Credentials in the Authorization header are masked.
     * @param headers
     */
    public static void printHeaders(Header[] headers) {
        for (int i = 0; i < headers.length; i++) {
            // Matching ignores case, so "authorization" is masked as well.
            String value = STR_AUTHORIZATION.equalsIgnoreCase(headers[i].getName()) ? "***" : headers[i].getValue();
            log(headers[i].getName() + " :: " + value);
        }
    }

}
