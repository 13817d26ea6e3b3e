/*
 * Replacement for the farm-station backend, which cannot be had: a small HTTP server on the JDK's
 * built-in server over one data file (data.json beside this file), kept in memory while it runs.
 * It answers the calls of Database.ServerRequest for the user whose token comes in the
 * "Authorization" header. Run: FarmServer.main([port]) (default 8080).
 */
package farmserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FarmServer {
    public static final String DATA = "stubs/backend/farmserver/data.json";
    public static final int PAGE_SIZE = 5;

    public final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final HttpServer server;
    private final long now = System.currentTimeMillis() / 1000;

    /** Starts the server on the port (0 picks a free one) with a fresh copy of the data file. */
    public FarmServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement m : data.getAsJsonArray("measurements")) {
            JsonObject o = m.getAsJsonObject();
            o.addProperty("date", now - Math.round(o.get("hoursAgo").getAsDouble() * 3600));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FarmServer s = new FarmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Farm backend at " + s.address());
    }

    public String address() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Authorization"), body(ex));
            }
            if (answer instanceof Failure) {
                status = ((Failure) answer).status;
                answer = error(((Failure) answer).message);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Failure {
        final int status;
        final String message;

        Failure(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", message);
        return o;
    }

    private Object route(String method, String path, Map<String, String> query, String token, JsonObject body) {
        if (path.equals("/login") && method.equals("POST")) return login(body);
        JsonObject user = token == null ? null : tokens.get(token);
        if (user == null) return new Failure(401, "Invalid token");
        int userId = user.get("id").getAsInt();
        Matcher m;
        if (path.equals("/user/feed") && method.equals("GET")) return feed(user);
        if ((m = match("/nodes/(\\d+)/state", path)) != null && method.equals("GET")) return nodeState(user, id(m));
        if ((m = match("/sensors/(\\d+)/measurements", path)) != null && method.equals("GET"))
            return measurements(user, id(m), query.get("since"));
        if ((m = match("/actuators/(\\d+)/state", path)) != null && method.equals("PUT")) return changeState(user, id(m), body);
        if (path.equals("/alerts") && method.equals("GET")) {
            List<JsonObject> mine = owned("alerts", userId);
            mine.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
            return mine.subList(Math.min(page * PAGE_SIZE, mine.size()), Math.min((page + 1) * PAGE_SIZE, mine.size()));
        }
        if ((m = match("/alerts/(\\d+)", path)) != null && method.equals("PUT")) {
            JsonObject alert = find("alerts", id(m), userId);
            if (alert == null) return new Failure(404, "No such alert");
            alert.add("read", body.get("read"));
            return alert;
        }
        if (path.equals("/definitions") && method.equals("GET")) return owned("definitions", userId);
        if (path.equals("/definitions") && method.equals("POST")) {
            if (node(user, body.get("nodeID").getAsInt()) == null) return new Failure(404, "No such node");
            int next = 1;
            for (JsonElement d : data.getAsJsonArray("definitions")) next = Math.max(next, d.getAsJsonObject().get("id").getAsInt() + 1);
            JsonObject definition = definition(body, next, userId);
            data.getAsJsonArray("definitions").add(definition);
            return definition;
        }
        if ((m = match("/definitions/(\\d+)", path)) != null) {
            JsonObject old = find("definitions", id(m), userId);
            if (old == null) return new Failure(404, "No such alert definition");
            JsonArray all = data.getAsJsonArray("definitions");
            if (method.equals("DELETE")) {
                all.remove(old);
                return old;
            }
            if (method.equals("PUT")) {
                if (node(user, body.get("nodeID").getAsInt()) == null) return new Failure(404, "No such node");
                JsonObject definition = definition(body, id(m), userId);
                all.set(indexOf(all, old), definition);
                return definition;
            }
        }
        if ((m = match("/farms/(\\d+)/forecast(?:/(\\w+))?", path)) != null && method.equals("GET")) {
            JsonObject farm = farm(user, id(m));
            if (farm == null) return new Failure(404, "No such farm");
            if (m.group(2) == null) return farm.get("forecast");
            JsonArray chart = farm.getAsJsonObject("charts").getAsJsonArray(m.group(2));
            if (chart == null) chart = new JsonArray();
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement p : chart) {
                JsonObject point = new JsonObject();
                point.addProperty("date", now + p.getAsJsonObject().get("hoursAhead").getAsLong() * 3600);
                point.addProperty("type", m.group(2));
                point.add("reading", p.getAsJsonObject().get("reading"));
                points.add(point);
            }
            return points;
        }
        if (path.equals("/gcm") && method.equals("POST")) {
            if (!body.has("regID") || body.get("regID").getAsString().isEmpty()) return new Failure(400, "No registration id");
            if (!user.getAsJsonArray("gcm").contains(body.get("regID"))) user.getAsJsonArray("gcm").add(body.get("regID"));
            return user.get("gcm");
        }
        if (path.equals("/gcm/delete") && method.equals("POST")) {
            if (body.has("regID")) user.getAsJsonArray("gcm").remove(body.get("regID"));
            return user.get("gcm");
        }
        return new Failure(404, "No such call: " + method + " " + path);
    }

    private Object login(JsonObject body) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(body.get("username").getAsString())
                    && user.get("password").getAsString().equals(body.get("password").getAsString())) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject o = new JsonObject();
                o.addProperty("API_key", token);
                o.add("userID", user.get("id"));
                return o;
            }
        }
        return new Failure(401, "Wrong username or password");
    }

    /** The user and the farms they own, with coordinates as the JSON text the app parses. */
    private JsonObject feed(JsonObject user) {
        JsonObject person = new JsonObject();
        for (String key : new String[]{"id", "firstName", "lastName", "last_update"}) person.add(key, user.get(key));
        JsonArray locations = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("farms")) {
            JsonObject farm = farm(user, id.getAsInt()).deepCopy();
            farm.remove("forecast");
            farm.remove("charts");
            farm.addProperty("coordinates", farm.get("coordinates").toString());
            for (JsonElement crop : farm.getAsJsonArray("sublocations"))
                crop.getAsJsonObject().addProperty("coordinates", crop.getAsJsonObject().get("coordinates").toString());
            locations.add(farm);
        }
        person.add("locations", locations);
        return person;
    }

    private Object nodeState(JsonObject user, int nodeId) {
        JsonObject node = node(user, nodeId);
        if (node == null) return new Failure(404, "No such node");
        JsonObject state = new JsonObject();
        JsonArray sensors = new JsonArray();
        long last = 0;
        for (JsonElement s : node.getAsJsonArray("sensors")) {
            JsonObject sensor = s.getAsJsonObject();
            JsonObject latest = null;
            for (JsonObject mm : measurementsOf(sensor.get("id").getAsInt()))
                if (latest == null || mm.get("date").getAsLong() > latest.get("date").getAsLong()) latest = mm;
            if (latest == null) continue;
            JsonObject reading = new JsonObject();
            reading.add("sensorID", sensor.get("id"));
            reading.add("type", sensor.get("type"));
            reading.add("reading", latest.get("reading"));
            reading.addProperty("depth", sensor.has("depth") ? sensor.get("depth").getAsInt() : 0);
            sensors.add(reading);
            last = Math.max(last, latest.get("date").getAsLong());
        }
        state.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last * 1000)));
        state.add("currentStateSensors", sensors);
        JsonArray actuators = new JsonArray();
        for (JsonElement a : node.getAsJsonArray("actuators")) {
            JsonObject actuator = a.getAsJsonObject().deepCopy();
            actuator.add("actuatorsID", actuator.remove("id"));
            actuators.add(actuator);
        }
        state.add("actuatorsStates", actuators);
        state.add("risks", node.get("risks"));
        return state;
    }

    private Object measurements(JsonObject user, int sensorId, String since) {
        JsonObject sensor = null;
        for (JsonObject node : nodes(user))
            for (JsonElement s : node.getAsJsonArray("sensors"))
                if (s.getAsJsonObject().get("id").getAsInt() == sensorId) sensor = s.getAsJsonObject();
        if (sensor == null) return new Failure(404, "No such sensor");
        long from;
        try {
            from = since == null ? 0 : new SimpleDateFormat("yyyyMMddHHmm").parse(since).getTime() / 1000;
        } catch (ParseException e) {
            return new Failure(400, "Bad date " + since);
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject mm : measurementsOf(sensorId))
            if (mm.get("date").getAsLong() >= from) {
                JsonObject o = new JsonObject();
                o.add("date", mm.get("date"));
                o.add("type", sensor.get("type"));
                o.add("sensorID", mm.get("sensorID"));
                o.add("reading", mm.get("reading"));
                result.add(o);
            }
        result.sort((a, b) -> Long.compare(a.get("date").getAsLong(), b.get("date").getAsLong()));
        return result;
    }

    private Object changeState(JsonObject user, int actuatorId, JsonObject body) {
        for (JsonObject node : nodes(user))
            for (JsonElement a : node.getAsJsonArray("actuators")) {
                JsonObject actuator = a.getAsJsonObject();
                if (actuator.get("id").getAsInt() != actuatorId) continue;
                String request = body.get("request").getAsString();
                if (!request.equals("On") && !request.equals("Off")) return new Failure(400, "Bad request " + request);
                actuator.addProperty("state", request);
                actuator.addProperty("pending", 0);
                if (body.has("t_delta")) actuator.add("t_delta", body.get("t_delta"));
                else actuator.remove("t_delta");
                JsonObject o = new JsonObject();
                o.add("state", actuator.get("state"));
                o.add("pending", actuator.get("pending"));
                return o;
            }
        return new Failure(404, "No such actuator");
    }

    private static JsonObject definition(JsonObject body, int id, int userId) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("userID", userId);
        for (String key : new String[]{"nodeID", "locationID", "severity", "affectedParameters", "comparison", "values"}) {
            if (!body.has(key)) throw new IllegalArgumentException("Missing " + key);
            d.add(key, body.get(key));
        }
        return d;
    }

    private JsonObject farm(JsonObject user, int farmId) {
        if (!user.getAsJsonArray("farms").contains(new com.google.gson.JsonPrimitive(farmId))) return null;
        for (JsonElement f : data.getAsJsonArray("farms"))
            if (f.getAsJsonObject().get("id").getAsInt() == farmId) return f.getAsJsonObject();
        return null;
    }

    private List<JsonObject> nodes(JsonObject user) {
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("farms"))
            for (JsonElement crop : farm(user, id.getAsInt()).getAsJsonArray("sublocations"))
                for (JsonElement node : crop.getAsJsonObject().getAsJsonArray("nodes")) nodes.add(node.getAsJsonObject());
        return nodes;
    }

    private JsonObject node(JsonObject user, int nodeId) {
        for (JsonObject node : nodes(user)) if (node.get("id").getAsInt() == nodeId) return node;
        return null;
    }

    private List<JsonObject> measurementsOf(int sensorId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement mm : data.getAsJsonArray("measurements"))
            if (mm.getAsJsonObject().get("sensorID").getAsInt() == sensorId) result.add(mm.getAsJsonObject());
        return result;
    }

    private List<JsonObject> owned(String list, int userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get("userID").getAsInt() == userId) result.add(e.getAsJsonObject());
        return result;
    }

    private JsonObject find(String list, int id, int userId) {
        for (JsonObject o : owned(list, userId)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) if (array.get(i) == element) return i;
        return -1;
    }

    private static int id(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
