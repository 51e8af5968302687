/*
 * Stand-in for the Graph API server (it can't be had here). It answers the app's requests from
 * the pages held in one JSON file, named by the system property near.graph.data, and serves the
 * pictures that the file names (files beside it) over HTTP on the loopback address.
 */
package com.facebook;

import android.location.Location;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers Graph requests from one JSON file of pages instead of the network: answer sends "search"
 * to a radius and name filter, "/" to fields, and "/photos" to photos. pages() reloads the file
 * only when the near.graph.data path changes. Each reload restarts a loopback HTTP server and
 * rewrites picture and cover URLs to point at it. Searches only filter by centre, distance and a
 * case-insensitive name substring, taking pages in file order until limit.
 */
final class GraphServer {
    static final String DATA_PROPERTY = "near.graph.data";
    /** The Graph API answers a request for more ids than this with an error. */
    private static final int MAX_IDS = 50;
    /** A field such as events.limit(40){id,name}: its name, its limit and its own fields. */
    private static final Pattern FIELD = Pattern.compile("(\\w+)(?:\\.limit\\((\\d+)\\))?(?:\\{(.*)\\})?");

    private static String loadedFrom;
    private static Map<String, JSONObject> pages;
    private static HttpServer pictureServer;

    static GraphResponse answer(String graphPath, Bundle parameters) {
        try {
            Map<String, JSONObject> pages = pages();
            JSONObject result = new JSONObject();
            if (graphPath.equals("search")) {
                result.put("data", search(pages.values(), parameters));
            } else if (graphPath.equals("/") || graphPath.equals("/photos")) {
                String[] ids = parameters.getString("ids").split(",");
                if (ids.length > MAX_IDS) {
                    return error("(#100) At most " + MAX_IDS + " ids may be asked for at once");
                }
                for (String id : ids) {
                    JSONObject page = pages.get(id);
                    if (page == null) {
                        return error("(#803) Some of the aliases you requested do not exist: " + id);
                    }
                    result.put(id, graphPath.equals("/") ? fields(page, parameters.getString("fields"))
                            : photos(page, Integer.parseInt(parameters.getString("limit"))));
                }
            } else {
                return error("Unknown path components: " + graphPath);
            }
            return new GraphResponse(result, null);
        } catch (IOException | JSONException e) {
            return error(e.toString());
        }
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }

    private static JSONArray search(Iterable<JSONObject> pages, Bundle parameters) throws JSONException {
        String[] centre = parameters.getString("center").split(",");
        Location location = new Location("");
        location.setLatitude(Double.parseDouble(centre[0]));
        location.setLongitude(Double.parseDouble(centre[1]));
        int radius = Integer.parseInt(parameters.getString("distance"));
        int limit = Integer.parseInt(parameters.getString("limit"));
        String text = parameters.getString("q", "").toLowerCase();
        JSONArray data = new JSONArray();
        for (JSONObject page : pages) {
            Location place = new Location("");
            place.setLatitude(page.getJSONObject("location").getDouble("latitude"));
            place.setLongitude(page.getJSONObject("location").getDouble("longitude"));
            if (data.length() < limit && location.distanceTo(place) <= radius
                    && page.getString("name").toLowerCase().contains(text)) {
                data.put(fields(page, "name,category_list,location"));
            }
        }
        return data;
    }

    /** The object's id and each requested field it holds; an edge keeps its limit and fields. */
    private static JSONObject fields(JSONObject object, String fields) throws JSONException {
        JSONObject result = new JSONObject().put("id", object.getString("id"));
        for (String field : topLevel(fields)) {
            Matcher matcher = FIELD.matcher(field);
            if (!matcher.matches() || object.isNull(matcher.group(1))) {
                continue;
            }
            Object value = object.get(matcher.group(1));
            if (matcher.group(2) != null || matcher.group(3) != null) {
                JSONArray all = ((JSONObject) value).getJSONArray("data");
                int limit = matcher.group(2) == null ? all.length() : Integer.parseInt(matcher.group(2));
                JSONArray kept = new JSONArray();
                for (int i = 0; i < Math.min(limit, all.length()); i++) {
                    kept.put(matcher.group(3) == null ? all.get(i) : fields(all.getJSONObject(i), matcher.group(3)));
                }
                value = new JSONObject().put("data", kept);
            }
            result.put(matcher.group(1), value);
        }
        return result;
    }

    private static List<String> topLevel(String fields) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < fields.length(); i++) {
            char c = fields.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(fields.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(fields.substring(start));
        return parts;
    }

    /** The page's newest photos, at most limit, with paging; {"data": []} when it has none. */
    private static JSONObject photos(JSONObject page, int limit) throws JSONException {
        JSONArray all = page.optJSONArray("photos");
        List<JSONObject> photos = new ArrayList<JSONObject>();
        for (int i = 0; all != null && i < all.length(); i++) {
            photos.add(all.getJSONObject(i));
        }
        if (photos.isEmpty()) {
            return new JSONObject().put("data", new JSONArray());
        }
        Collections.sort(photos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("created_time").compareTo(a.optString("created_time"));
            }
        });
        List<JSONObject> kept = photos.subList(0, Math.min(limit, photos.size()));
        // The cursors are plain list indices ("0" and the last kept index), unlike the Graph API's
        // opaque cursor strings.
        JSONObject cursors = new JSONObject().put("before", "0").put("after", String.valueOf(kept.size() - 1));
        return new JSONObject().put("data", new JSONArray(kept)).put("paging", new JSONObject().put("cursors", cursors));
    }

    private static synchronized Map<String, JSONObject> pages() throws IOException, JSONException {
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null) {
            throw new IOException("No Graph data: set the system property " + DATA_PROPERTY);
        }
        if (!path.equals(loadedFrom)) {
            File file = new File(path);
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String base = servePictures(file.getAbsoluteFile().getParentFile());
            pages = new LinkedHashMap<String, JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject page = array.getJSONObject(i);
                JSONObject picture = page.getJSONObject("picture").getJSONObject("data");
                picture.put("url", base + picture.getString("url"));
                if (!page.isNull("cover")) {
                    page.getJSONObject("cover").put("source", base + page.getJSONObject("cover").getString("source"));
                }
                pages.put(page.getString("id"), page);
            }
            loadedFrom = path;
        }
        return pages;
    }

    private static String servePictures(final File folder) throws IOException {
        if (pictureServer != null) {
            pictureServer.stop(0);
        }
        pictureServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictureServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File picture = new File(folder, exchange.getRequestURI().getPath().substring(1));
                if (picture.isFile()) {
                    byte[] body = Files.readAllBytes(picture.toPath());
                    // Every file is sent as image/png, whatever its real type.
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        pictureServer.start();
        return "http://127.0.0.1:" + pictureServer.getAddress().getPort() + "/";
    }
}
