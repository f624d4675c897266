/*
 * Answers connectivity questions for the app and runs the login check against a remote login
 * service. The heeftInternetToegang variants combine isNetworkOnline, the preference read by
 * alleenDataverkeerViaWifi and hasWifiConnection, and differ only in which toast they post, if
 * any. The login entry points first pass that gate. They then post username and password as a form
 * and read only the first line of the reply. checkHttpPostLoginCredentials turns that line into an
 * HTTP status code, while getHttpPostLoginCredentialsDetails returns it raw for parseJson to turn
 * into a map. The URLConnection variants do the same exchange but let IOException reach the caller
 * instead of mapping it to a code.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.albelor.floron.nova.NovaApplication;
import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.ui.helper.Toaster;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	/**
	 * Returns null when the connectivity gate fails or when the details request yields null or an
	 * empty line. Otherwise it returns the map from parseJson, which can be empty or partial if
	 * the reply is not the expected JSON.
	 */
	public static Map<String, String> getLoginCredentialDetails(Activity activity, String gebruikersnaam, String wachtwoord) {
		
		Map<String, String> loginDetails = null;;
		
		if (heeftInternetToegang(activity)) {
			
			// The nova.url.login system property overrides the login address, and the built-in
			// address is used when the property is unset.
			String resultaatJSON = getHttpPostLoginCredentialsDetails("www.login-portal.example", System.getProperty("nova.url.login", "https://www.login-portal.example/login/verify_credentials.aspx"), gebruikersnaam, wachtwoord);
			
			if (!StringUtils.isEmpty(resultaatJSON)) {
				loginDetails = parseJson(resultaatJSON);
			} 		 
		}
		return loginDetails;
	}
	
	/**
	 * Returns -1 when the gate fails, after a toast is posted, and otherwise 200, 400 or 504 from
	 * checkHttpPostLoginCredentials. This lets callers tell a missing network apart from a
	 * rejected login.
	 */
	public static int checkLoginCredentials(Activity activity, String gebruikersnaam, String wachtwoord) {

		int statusCode = -1;
		
		if (heeftInternetToegang(activity)) {
	    
			statusCode = checkHttpPostLoginCredentials("www.login-portal.example", System.getProperty("nova.url.login", "https://www.login-portal.example/login/verify_credentials.aspx"), gebruikersnaam, wachtwoord);	
		
		}
	 
		return statusCode;
	}
	
	public static int checkLoginCredentialsFromPrefs(Activity activity) {

		// When nothing is stored, the fallback text is used as both name and password, so the
		// request is still sent and normally comes back as 400.
		String gebruikersnaam = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "loginnaamVerspreidingsatlasPref", "onbekend");
		String wachtwoord = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "wachtwoordVerspreidingsatlasPref", "onbekend");
		
		int statusCode = -1;
		
		if (heeftInternetToegang(activity)) {
	    
			statusCode = checkHttpPostLoginCredentials("www.login-portal.example", System.getProperty("nova.url.login", "https://www.login-portal.example/login/verify_credentials.aspx"), gebruikersnaam, wachtwoord);			
		}
	 
		return statusCode;
	}

	/**
	 * Looks only at the Wi-Fi network info and is true only while that network is connected,
	 * whatever other network is active.
	 */
	public static boolean hasWifiConnection(Activity activity) {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (wifi.isConnected()) {
			return (true);
		}
		return (false);
	}
	
	/**
	 * Checks the mobile network (type 0) first and the Wi-Fi network (type 1) only when mobile is
	 * not connected. Any exception while querying the system service yields false.
	 */
	public static boolean isNetworkOnline(Activity activity) {
		boolean status = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo;
			
			netInfo = cm.getNetworkInfo(0);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(1);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
		            status = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			status = false;
		}
		
		return status;
	}	
	
	/**
	 * The result starts at 400 and becomes 200 only for an exact OK reply. Any exception other
	 * than a socket timeout leaves 400, and a socket timeout returns 504. The finally block closes
	 * the stream and shuts down the connection manager, so every call uses a fresh client that
	 * holds no connections afterwards.
	 */
	public static int checkHttpPostLoginCredentials(String hostName, String loginURL, String gebruikersnaam, String wachtwoord) {	
		  InputStream inputStream = null;
		  String result = "";
		  HttpClient httpclient = null;
		  int statusCode = HttpStatus.SC_BAD_REQUEST;
		    // Send the HTTP POST command for authentication
		    try {
		        // Create a new HttpClient & Post Header
		    	httpclient = new DefaultHttpClient();
		    
		    	HttpParams httpParameters = httpclient.getParams();
		    	// Connecting and each socket read wait at most 3000 ms, so an unreachable server
		    	// fails in seconds instead of blocking the caller.
		    	HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		    	HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		    	
		        HttpPost httppost = new HttpPost(loginURL);
		        
		         // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("username", gebruikersnaam));
		        nameValuePairs.add(new BasicNameValuePair("password", wachtwoord));
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			        
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        inputStream = entity.getContent();
			        
			    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			    result = reader.readLine();
			    
			    // Only the first line of the body is compared, and the comparison is
			    // case-sensitive: "OK" gives 200, while "ok", "OK " or an empty body gives 400.
			    if ((result != null) && (StringUtils.equals(result, "OK"))) {
			    	statusCode = HttpStatus.SC_OK;
			    } else {
			    	statusCode = HttpStatus.SC_BAD_REQUEST;
			    }
		    } catch (SocketTimeoutException e) { 
		    	Log.d("SockettimeoutException", e.getLocalizedMessage());
		    	// The finally block still runs before this return, closing the stream and the
		    	// client.
		    	return HttpStatus.SC_GATEWAY_TIMEOUT;				    	
		    }			    
		    catch (Exception e) {
		    	Log.d("OpenHttpPOSTConnection", String.valueOf(e.getLocalizedMessage()));
		    } finally {
		    	if (inputStream != null) {
		    		try { inputStream.close(); } catch (IOException ignored) { }
		    	}
		    	if (httpclient != null) {
		    		httpclient.getConnectionManager().shutdown();
		    	}
		    }
	    
		return statusCode;	        
	}	 

/**
 * Sends the same form as checkHttpPostLoginCredentials plus mode=details, with no timeouts set on
 * this client. Returns the first reply line, or null when the body is empty or any exception
 * occurs.
 */
private static String getHttpPostLoginCredentialsDetails(String hostName, String loginURL, String gebruikersnaam, String wachtwoord) {	
	  InputStream inputStream = null;
	  String resultaat = null;
	  HttpClient httpclient = null;
	    // Send the HTTP POST command for authentication
	    try {
	        // Create a new HttpClient & Post Header
	    	httpclient = new DefaultHttpClient();
	       
	        HttpPost httppost = new HttpPost(loginURL);
	        
	         // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("username", gebruikersnaam));
	        nameValuePairs.add(new BasicNameValuePair("password", wachtwoord));
	        nameValuePairs.add(new BasicNameValuePair("mode", "details"));
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        inputStream = entity.getContent();
		        
		    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		    resultaat = reader.readLine();
		    
	    }		    
	    catch (Exception e) {
	    	Log.d("OpenHttpPOSTConnection", String.valueOf(e.getLocalizedMessage()));
	    } finally {
	    	if (inputStream != null) {
	    		try { inputStream.close(); } catch (IOException ignored) { }
	    	}
	    	if (httpclient != null) {
	    		httpclient.getConnectionManager().shutdown();
	    	}
	    }
    
	return resultaat;	        
}	 	
	
/**
 * Sends the form through a plain URLConnection; setDoOutput(true) makes an HTTP connection send it
 * as a POST body. Returns 200 for an exact OK first line and 400 otherwise. Connection and I/O
 * failures propagate as IOException instead of becoming status codes.
 */
public static int checkHttGetpLoginCredentials(String hostName, String loginURL, String gebruikersnaam, String wachtwoord) throws IOException {	

	int statusCode = HttpStatus.SC_BAD_REQUEST;
	
	URLConnection conn = new URL(loginURL).openConnection();
	conn.setDoOutput(true);
	OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
	
	BufferedReader reader = null;
	try {
	writer.write("username=" + URLEncoder.encode(gebruikersnaam, "UTF-8") + "&password=" + URLEncoder.encode(wachtwoord, "UTF-8"));
	writer.flush();
	reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	String line = reader.readLine();
	
    if ((line != null) && (StringUtils.equals(line, "OK"))) {
    	statusCode = HttpStatus.SC_OK;
    } else {
    	statusCode = HttpStatus.SC_BAD_REQUEST;
    }		    
	
	} finally {
		// The nested finally closes the reader even when closing the writer throws. The reader is
		// still null if getInputStream failed.
		try {
			writer.close();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	return statusCode;	        
}

/**
 * Returns the first reply line, or null for an empty body. String.valueOf sends a null name or
 * password as the text null instead of letting the encoder throw.
 */
public static String getHttpGetLoginCredentialsDetails(String hostName, String loginURL, String gebruikersnaam, String wachtwoord) throws IOException {	

	URLConnection conn = new URL(loginURL).openConnection();
	conn.setDoOutput(true);
	OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
	
	BufferedReader reader = null;
	String line = null;
	try {
	writer.write("username=" + URLEncoder.encode(String.valueOf(gebruikersnaam), "UTF-8") + "&password=" + URLEncoder.encode(String.valueOf(wachtwoord), "UTF-8") + "&mode=details");
	writer.flush();
	reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	line = reader.readLine();
    
	} finally {
		try {
			writer.close();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	return line;	        
}
	
private static Map<String, String> parseJson(String json) {
	
	Map<String, String> credentialsDetails = new LinkedHashMap<String, String>(); 
	JSONObject jsonRootObject;
	
	try {
		jsonRootObject = new JSONObject(json);
		credentialsDetails.put("email", jsonRootObject.getString("email"));
		credentialsDetails.put("screenname", jsonRootObject.getString("screenname"));
		credentialsDetails.put("usrid", jsonRootObject.getString("usrid"));
	} catch (JSONException e) {
		e.printStackTrace();
	}	
		
	
	
	return credentialsDetails;
}
	 
    public static boolean isEmailValid(String email) {
     String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
     Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
     Matcher matcher = pattern.matcher(email);
     return matcher.matches();
    }		
	
	/**
	 * Returns false with a toast when offline, or when the wifi-only preference is set and Wi-Fi
	 * is not connected; otherwise it returns true. The offline toast is posted through
	 * runOnUiThread, so that branch may run on a background thread.
	 */
	public static boolean heeftInternetToegangWithMessage(final Activity activity, int remark) {
		
		if (!isNetworkOnline(activity)) {
			
			activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					Toaster.showColoredToast(activity, Toast.LENGTH_LONG, Toast.LENGTH_LONG, activity.getResources().getString(R.string.msg_geen_netwerkverbinding_gebiedzoeken_niet_mogelijk), Gravity.CENTER_HORIZONTAL, R.drawable.background_info);
				}			
			});				
			return false;
		} else {		
			if ((alleenDataverkeerViaWifi(activity)) && (!(hasWifiConnection(activity)))) {
				// This toast is shown on the calling thread rather than posted through
				// runOnUiThread.
				Toaster.showColoredToast(activity, 
						Toast.LENGTH_LONG, 
						Toast.LENGTH_LONG, 
						activity.getResources().getString(R.string.msg_geen_netwerkverbinding_gebiedzoeken_niet_mogelijk), 
						Gravity.CENTER_HORIZONTAL, 
						R.drawable.background_info);
				return false;
			}
		}
		return true;
		
	}	
	
	/**
	 * Makes the same decision as heeftInternetToegang but shows nothing, for callers that handle
	 * feedback themselves.
	 */
	public static boolean heeftInternetToegangNoMessage(Activity activity) {
		
		if (!isNetworkOnline(activity)) {
			return false;
		} else {		
			if ((alleenDataverkeerViaWifi(activity)) && (!(hasWifiConnection(activity)))) {			
				return false;
			}
		}
		return true;		
	}

	/**
	 * Offline gives false with one toast. Online with the wifi-only preference set and no Wi-Fi
	 * gives false with another toast. For example, mobile data alone with the preference off gives
	 * true. Toasts are posted through runOnUiThread, so the method returns before they appear and
	 * may be called off the UI thread.
	 */
	public static boolean heeftInternetToegang(final Activity activity) {
		
		if (!isNetworkOnline(activity)) {

			activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					Toaster.showColoredToast(activity,  
							Toast.LENGTH_LONG, 
							Toast.LENGTH_LONG, 
							activity.getResources().getString(R.string.msg_geen_netwerkverbinding), 
							Gravity.CENTER_HORIZONTAL, 
							R.drawable.background_info);
				}			
			});				
			return false;
		} else {

			if ((alleenDataverkeerViaWifi(activity)) && (!(hasWifiConnection(activity)))) {
				
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toaster.showColoredToast(activity,  
								Toast.LENGTH_LONG, 
								Toast.LENGTH_LONG, 
								activity.getResources().getString(R.string.msg_internet_alleen_via_wifi), 
								Gravity.CENTER_HORIZONTAL, 
								R.drawable.background_info);
					}			
				});					
				return false;
			}
		}
		return true;
		
	}

	/**
	 * Makes the same decision as heeftInternetToegang, but with map-specific messages on a warning
	 * background.
	 */
	public static boolean heeftInternetToegangTotGoogleMapsViaWifi(final Activity activity) {
		
		if (!isNetworkOnline(activity)) {

			activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					Toaster.showColoredToast(activity, 
							Toast.LENGTH_LONG, 
							Toast.LENGTH_LONG, 
							activity.getResources().getString(R.string.msg_tonen_kaart_geen_netwerk), 
							Gravity.CENTER_HORIZONTAL, 
							R.drawable.background_warning);
				}			
			});				
			return false;
	} else {

			if ((alleenDataverkeerViaWifi(activity)) && (!(hasWifiConnection(activity)))) {
				
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toaster.showColoredToast(activity,  
								Toast.LENGTH_LONG, 
								Toast.LENGTH_LONG, 
								activity.getResources().getString(R.string.msg_tonen_kaart_alleen_via_wifi), 
								Gravity.CENTER_HORIZONTAL, 
								R.drawable.background_warning);
					}			
				});					
				return false;
			}
		}
		return true;		
	}	

	/**
	 * Stricter than the other gates: a Wi-Fi connection is required whatever the preference says,
	 * so a mobile-only connection returns false. With showMessage false, both toasts are
	 * suppressed and only the return value reports the outcome.
	 */
	public static boolean heeftInternetToegangTotKaartDownloadViaWifi(final Activity activity, boolean showMessage) {
		
		if (!isNetworkOnline(activity)) {
			if (showMessage) {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toaster.showColoredToast(activity,  
								Toast.LENGTH_LONG, 
								Toast.LENGTH_LONG, 
								activity.getResources().getString(R.string.msg_geen_netwerkverbinding), 
								Gravity.CENTER_HORIZONTAL, 
								R.drawable.background_info);
					}			
				});	
			}
			return false;
	} else {
			if (!(hasWifiConnection(activity))) {
				if (showMessage) {
					activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							Toaster.showColoredToast(activity,  
									Toast.LENGTH_LONG, 
									Toast.LENGTH_LONG, 
									activity.getResources().getString(R.string.msg_download_kaart_alleen_via_wifi), 
									Gravity.CENTER_HORIZONTAL, 
									R.drawable.background_info);
						}			
					});					
				}
				return false;
			} 		
		}
		return true;		
	}	
	
	public static boolean alleenDataverkeerViaWifi(Activity activity) {
		
		// The default of false means that, with no stored preference, mobile data counts as
		// usable.
		return (PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "alleenDataverkeerViaWifiPref", false));		
	} 	
	
	/**
	 * Uses the application context from NovaApplication, so no activity is needed.
	 */
	public static String getWifiSignalStrength() {
		
		WifiManager manager = (WifiManager)NovaApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		// The RSSI is converted to a level on a five-level scale. Each level with a case gets its
		// own label, and any level without one, such as 0, falls to the default label.
		int wifiStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
		
		String resultaat = "onbekend";
		switch (wifiStrength) {
		case 1: resultaat = "slecht";
		    break;
		case 2: resultaat = "matig";
			break;
		case 3: resultaat = "redelijk";
			break;
		case 4: resultaat = "goed";
			break;
		case 5: resultaat = "uitstekend";
			break;
		default: resultaat = "onbekend";
    		break;
		}	
		
		return resultaat;
	}	
	
}
