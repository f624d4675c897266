package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The reverse geocoder, /maps/api/geocode/json?latlng=LAT,LNG: answers in the JSON shape of the
 * geocoding web service with the place of its gazetteer places.txt nearest to the point.
 */
class GeocoderHandler implements HttpHandler {

    /** place, municipality, country, country code, latitude, longitude */
    private final List<String[]> places = new ArrayList<>();

    GeocoderHandler() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeocoderHandler.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    places.add(line.split(";"));
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] latlng = StubServer.form(exchange).getOrDefault("latlng", "").split(",");
        if (latlng.length != 2) {
            StubServer.reply(exchange, 400, "application/json", "{\"results\":[],\"status\":\"INVALID_REQUEST\"}\n");
            return;
        }
        double lat = Double.parseDouble(latlng[0]);
        double lng = Double.parseDouble(latlng[1]);
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dy = Double.parseDouble(place[4]) - lat;
            double dx = (Double.parseDouble(place[5]) - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = place;
            }
        }
        String result = "{\"formatted_address\":" + StubServer.quote(nearest[0] + ", " + nearest[2])
                + ",\"address_components\":["
                + component(nearest[0], nearest[0], "locality") + ","
                + component(nearest[1], nearest[1], "administrative_area_level_2") + ","
                + component(nearest[2], nearest[3], "country") + "]}";
        StubServer.reply(exchange, 200, "application/json", "{\"results\":[" + result + "],\"status\":\"OK\"}\n");
    }

    private static String component(String longName, String shortName, String type) {
        return "{\"long_name\":" + StubServer.quote(longName) + ",\"short_name\":" + StubServer.quote(shortName)
                + ",\"types\":[" + StubServer.quote(type) + "]}";
    }
}
