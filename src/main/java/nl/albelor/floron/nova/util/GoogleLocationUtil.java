/*
 * Reverse geocoding over HTTP: getResults sends one GET with the coordinates to a JSON geocoding
 * service and hands back its "results" array, getStringFromLocation turns each result into an
 * Address, and getAdressStringFromGoogleLocationProvider folds those addresses into one area name.
 * Nothing is cached or shared between calls, and each call opens and shuts down its own
 * HttpClient. Network, HTTP and JSON errors are not caught here; they reach the caller as the
 * declared exceptions.
 */
package nl.albelor.floron.nova.util;

import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adressen via de reverse-geocoding webservice van Google (JSON), voor als de Geocoder van het
 * toestel niets oplevert.
 */
public class GoogleLocationUtil {

    /**
     * Eén Address per resultaat: adresregel 0 is het volledige adres (met het land), verder
     * plaats, gemeente en land uit de adresonderdelen. Nooit null.
     */
    public static List<Address> getStringFromLocation(double lat, double lng) throws ClientProtocolException, IOException, JSONException {
        // The list stays empty when the response has no "results" array, because getResults
        // returns an empty JSONArray then.
        List<Address> addresses = new ArrayList<Address>();
        JSONArray results = getResults(lat, lng);
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            Address address = new Address(new Locale("nl", "NL"));
            address.setAddressLine(0, result.optString("formatted_address"));
            address.setLatitude(lat);
            address.setLongitude(lng);
            JSONArray components = result.optJSONArray("address_components");
            // The null check in the loop condition lets a result without "address_components" keep
            // only its full address line and coordinates.
            for (int j = 0; components != null && j < components.length(); j++) {
                JSONObject component = components.getJSONObject(j);
                // The types array is searched as its JSON text, so the quoted name matches one
                // whole entry: "\"locality\"" matches ["locality","political"] but not
                // ["sublocality"], where a letter precedes the match.
                String types = component.optJSONArray("types") == null ? "" : component.getJSONArray("types").toString();
                // If one component carries several of these types, only the first in this order is
                // used: locality, then administrative_area_level_2, then country.
                if (types.contains("\"locality\"")) {
                    address.setLocality(component.optString("long_name"));
                } else if (types.contains("\"administrative_area_level_2\"")) {
                    address.setSubAdminArea(component.optString("long_name"));
                } else if (types.contains("\"country\"")) {
                    address.setCountryName(component.optString("long_name"));
                    address.setCountryCode(component.optString("short_name"));
                }
            }
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Gebiedsnaam als "gemeente, plaats" (de plaats vervalt als die gelijk is aan de gemeente),
     * zoals de Geocoder-route die maakt; leeg als er niets gevonden is.
     */
    public static String getAdressStringFromGoogleLocationProvider(double lat, double lng) throws ClientProtocolException, IOException, JSONException {
        String gemeente = null;
        String plaats = null;
        // Each field keeps the first non-null value over all results, so gemeente and plaats may
        // come from different results.
        for (Address address : getStringFromLocation(lat, lng)) {
            if (gemeente == null) {
                gemeente = address.getSubAdminArea();
            }
            if (plaats == null) {
                plaats = address.getLocality();
            }
        }
        if (gemeente == null) {
            return StringUtils.defaultString(plaats);
        }
        // Worked cases: gemeente "Ede" and plaats "Otterlo" give "Ede, Otterlo"; both "Ede" give
        // "Ede"; gemeente null and plaats null give "" through defaultString.
        return plaats == null || StringUtils.equals(gemeente, plaats) ? gemeente : gemeente + ", " + plaats;
    }

    private static JSONArray getResults(double lat, double lng) throws IOException, JSONException {
        // The system property can point the lookup at another server, such as a local stub;
        // without it the default endpoint is used.
        String geocoderUrl = System.getProperty("nova.url.geocoder", "https://maps.googleapis.com/maps/api/geocode/json");
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // Connect and read timeouts of 3000 ms each make a slow or absent network end in an
            // IOException instead of a long wait.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 3000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 3000);
            // The coordinates use Java's double-to-string form, e.g. 52.1 and 5.8 give
            // "latlng=52.1,5.8"; language=nl asks for Dutch names.
            HttpResponse response = httpclient.execute(new HttpGet(geocoderUrl + "?language=nl&latlng=" + lat + "," + lng));
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            JSONArray results = json.optJSONArray("results");
            return results == null ? new JSONArray() : results;
        } finally {
            // Running in finally releases the connection also when execute or the JSON parsing
            // throws.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
