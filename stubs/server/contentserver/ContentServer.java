/*
 * Replacement for the app's content server (media.example, cdn.example) and for the weather
 * service (api.forecast.io), which can't be reached here. It answers from the content files in
 * stubs/content: the API and media files over http on 127.0.0.1:80, the forecast over https on
 * 127.0.0.1:443 with the certificate in stubs/tls. stubs/hosts points the three host names here.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentServer {
    private static final File DIR = new File("stubs");
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** The content section that each listing action answers with. */
    private static final Map<String, String> SECTIONS = Map.of("getPics", "Pics", "getBytes", "bytes",
            "getQA", "qa", "getBanners", "banners", "getMovieData", "Bills Favorites");
    private static final Map<String, Integer> reports = new ConcurrentHashMap<>();
    /** API actions that answer with a server error, as a failing content server would. */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    private static JSONObject content;
    private static JSONArray places;

    private ContentServer() {
    }

    /** Starts the replacement; it serves until the JVM ends, and later calls do nothing. */
    public static void start() throws Exception {
        if (System.getProperties().putIfAbsent("contentserver.started", "true") != null) {
            return;
        }
        content = new JSONObject(read("content/content.json"));
        places = new JSONObject(read("content/forecast.json")).getJSONArray("places");

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ContentServer::content);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(DIR, "tls/server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/forecast/", ContentServer::forecast);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** How many times the app reported a banner, with action bannerAdViewed or bannerAdClicked. */
    public static int reports(String action, String bannerID) {
        return reports.getOrDefault(action + " " + bannerID, 0);
    }

    private static void content(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/api.html")) {
            api(exchange);
            return;
        }
        File file = new File(DIR, "content/media/" + path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String action = String.valueOf(query.get("action"));
        if (failing.contains(action)) {
            send(exchange, 500, "text/plain", "server error");
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            switch (action) {
                case "getPics":
                case "getBytes":
                case "getQA":
                case "getBanners":
                case "getMovieData":
                    String key = SECTIONS.get(action);
                    answer.put(key, content.get(key));
                    break;
                case "getFeaturedVideo":
                    answer.put("feature", featured(Integer.parseInt(String.valueOf(query.get("week")))));
                    break;
                case "bannerAdViewed":
                case "bannerAdClicked":
                    String id = query.get("id");
                    if (banner(id) == null) {
                        send(exchange, 404, "text/plain", "no banner " + id);
                        return;
                    }
                    int count = reports.merge(action + " " + id, 1, Integer::sum);
                    String field = action.equals("bannerAdViewed") ? "views" : "clicks";
                    System.out.println("banner " + id + " " + field + ": " + count);
                    answer.put("BannersID", id).put(field, count);
                    break;
                default:
                    send(exchange, 404, "text/plain", "unknown action " + action);
                    return;
            }
            send(exchange, 200, "application/json", answer.toString());
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "week is not a number");
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    /** The entry for the week asked, else the latest one before it. */
    private static JSONArray featured(int week) throws JSONException {
        JSONArray entries = content.getJSONArray("feature");
        JSONObject best = null;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            int entryWeek = entry.getInt("week");
            if (entryWeek <= week && (best == null || entryWeek > best.getInt("week"))) {
                best = entry;
            }
        }
        JSONArray answer = new JSONArray();
        if (best != null) {
            answer.put(best);
        }
        return answer;
    }

    private static JSONObject banner(String id) throws JSONException {
        JSONArray banners = content.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            if (banners.getJSONObject(i).getString("BannersID").equals(id)) {
                return banners.getJSONObject(i);
            }
        }
        return null;
    }

    /** /forecast/KEY/LAT,LONG: the forecast of the content's place nearest those coordinates. */
    private static void forecast(HttpExchange exchange) throws IOException {
        // Any KEY segment is accepted because only the last path segment is read, whereas the
        // forecast.io API refuses a request whose key is not valid.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        double latitude;
        double longitude;
        try {
            String[] coordinates = parts[parts.length - 1].split(",");
            latitude = Double.parseDouble(coordinates[0]);
            longitude = Double.parseDouble(coordinates[1]);
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "coordinates are not numbers");
            return;
        }
        try {
            JSONObject nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            // forecast.io computes a forecast for the exact coordinates asked; this stub instead
            // returns the stored place whose latitude and longitude differ least from them, by
            // summed squared degrees.
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double dLat = place.getDouble("latitude") - latitude;
                double dLong = place.getDouble("longitude") - longitude;
                if (dLat * dLat + dLong * dLong < nearestDistance) {
                    nearestDistance = dLat * dLat + dLong * dLong;
                    nearest = place;
                }
            }
            // The answer carries only latitude, longitude, currently and daily.data copied from
            // content. A forecast.io response also has fields such as timezone and hourly, and its
            // daily block has a summary and icon beside data.
            JSONObject answer = new JSONObject()
                    .put("latitude", latitude)
                    .put("longitude", longitude)
                    .put("currently", nearest.getJSONObject("currently"))
                    .put("daily", new JSONObject().put("data", nearest.getJSONArray("daily")));
            send(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
