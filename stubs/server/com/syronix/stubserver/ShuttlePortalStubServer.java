// Stand-in for the servers that the app calls and that can't be had here: the shuttle portal's admin API,
// each agency's web address (map config, announcements, arrival times), the SOAP push-topics service,
// Quick Ride's trip progress, the instance-id service (iid.googleapis.com) and the pictures the data names,
// on port 80 and with TLS on 443. Every answer is worked out from stubs/server/data.json and the request.
package com.syronix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShuttlePortalStubServer {

    private static final String SOAP_ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
            + "<%1$sResponse xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">"
            + "<%1$sResult xmlns:a=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">%2$s</%1$sResult>"
            + "</%1$sResponse></s:Body></s:Envelope>";
    private static boolean started;
    /** Each request answered, as scheme://host/path, so that a test can tell which went over TLS. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private final JsonObject data;
    private final Map<String, Set<String>> topicRelations = new ConcurrentHashMap<>();

    public ShuttlePortalStubServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("Shuttle portal stand-in listening on ports 80 and 443");
    }

    /** Starts the stand-in once per JVM; where a running stand-in already holds the ports, that one answers. */
    public static synchronized void startOnce() throws Exception {
        if (started) {
            return;
        }
        String dataFile = System.getProperty("stub.data", "stubs/server/data.json");
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        ShuttlePortalStubServer stub = new ShuttlePortalStubServer(data);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            http.createContext("/", stub::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", stub::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            System.out.println("Ports held by a running stand-in; using that one");
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("stub.keystore", System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").toLowerCase();
            String lower = path.toLowerCase();
            requests.add((exchange instanceof HttpsExchange ? "https://" : "http://") + host + lower);
            if (host.equals("iid.googleapis.com")) {
                instanceId(exchange, path);
            } else if (lower.endsWith(".png")) {
                send(exchange, 200, "image/png", picturePng(lower));
            } else if (lower.endsWith("/api/trips/gettripprogress")) {
                JsonObject trip = find(data.getAsJsonArray("trips"), "TripId", query.get("tripid"));
                sendJson(exchange, trip == null ? 404 : 200, trip == null ? new JsonObject() : trip);
            } else if (lower.startsWith("/api/")) {
                admin(exchange, lower, query);
            } else if (lower.startsWith("/services/jsonprelay.svc/")) {
                agency(exchange, host, lower.substring("/services/jsonprelay.svc/".length()), query);
            } else if (lower.equals("/services/smartsyncservice.svc")) {
                soap(exchange);
            } else {
                sendJson(exchange, 404, new JsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- admin API ----

    private void admin(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        JsonObject enterprise = find(data.getAsJsonArray("enterprises"), "EnterpriseId", query.get("enterpriseid"));
        String clientId = query.get("clientid");
        if (path.equals("/api/enterprises/getenterprise")) {
            JsonObject answer = new JsonObject();
            if (enterprise != null) {
                for (String key : new String[]{"EnterpriseId", "Name", "EnterpriseImageURL", "ShowGroups"}) {
                    answer.add(key, enterprise.get(key));
                }
            }
            sendJson(exchange, enterprise == null ? 404 : 200, answer);
        } else if (path.equals("/api/enterprises/getenterpriseclients")) {
            JsonArray clients = new JsonArray();
            if (enterprise != null) {
                for (JsonElement id : enterprise.getAsJsonArray("ClientIds")) {
                    clients.add(client(id.getAsString()));
                }
            }
            sendJson(exchange, 200, clients);
        } else if (path.equals("/api/enterprises/getenterprisegroups")) {
            sendJson(exchange, 200, enterprise == null ? new JsonArray() : enterprise.getAsJsonArray("Groups"));
        } else if (path.equals("/api/clients/getclients")) {
            sendJson(exchange, 200, data.getAsJsonArray("clients"));
        } else if (path.equals("/api/clients/getclient")) {
            JsonObject client = client(clientId);
            sendJson(exchange, client == null ? 404 : 200, client == null ? new JsonObject() : client);
        } else if (path.equals("/api/clients/getclientfeatures")) {
            JsonElement features = data.getAsJsonObject("features").get(clientId);
            sendJson(exchange, 200, features == null ? new JsonArray() : features);
        } else if (path.equals("/api/clients/validateclientpassword")) {
            JsonElement password = data.getAsJsonObject("passwords").get(clientId);
            boolean valid = password != null && password.getAsString().equals(query.get("password"));
            send(exchange, 200, "application/javascript", (query.get("callback") + "(" + valid + ")").getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(exchange, 404, new JsonObject());
        }
    }

    private JsonObject client(String clientId) {
        return find(data.getAsJsonArray("clients"), "ClientId", clientId);
    }

    // ---- each agency's web address ----

    private void agency(HttpExchange exchange, String host, String call, Map<String, String> query) throws IOException {
        String clientId = null;
        for (JsonElement client : data.getAsJsonArray("clients")) {
            String webHost = client.getAsJsonObject().get("WebAddress").getAsString().toLowerCase().replaceFirst("^https?://", "").replaceFirst("/.*$", "");
            if (host.equals(webHost) || host.equals("www." + webHost)) {
                clientId = client.getAsJsonObject().get("ClientId").getAsString();
            }
        }
        JsonObject config = clientId == null ? null : data.getAsJsonObject("mapConfigs").getAsJsonObject(clientId);
        if (config == null) {
            sendJson(exchange, 404, new JsonObject());
        } else if (call.equals("getmapconfig")) {
            sendJson(exchange, 200, config);
        } else if (call.equals("gettwitterjson")) {
            JsonElement announcements = data.getAsJsonObject("announcements").get(clientId);
            sendJson(exchange, 200, announcements == null ? new JsonArray() : announcements);
        } else if (call.equals("getalertstoparrivaltimes")) {
            boolean keyValid = config.get("ApiKey").getAsString().equals(query.get("apikey"));
            sendJson(exchange, 200, keyValid ? arrivals(clientId, query.get("routestopids")) : new JsonArray());
        } else {
            sendJson(exchange, 404, new JsonObject());
        }
    }

    // the next three arrivals of each route at the asked stops, from its first arrival and headway
    private JsonArray arrivals(String clientId, String routeStopIds) {
        Set<String> stopIds = new LinkedHashSet<>();
        for (String id : String.valueOf(routeStopIds).split(",")) {
            stopIds.add(id.trim());
        }
        ZonedDateTime midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
        long now = System.currentTimeMillis();
        JsonArray answer = new JsonArray();
        JsonElement routes = data.getAsJsonObject("routes").get(clientId);
        for (JsonElement element : routes == null ? new JsonArray() : routes.getAsJsonArray()) {
            JsonObject route = element.getAsJsonObject();
            JsonArray stops = new JsonArray();
            for (JsonElement stopElement : route.getAsJsonArray("Stops")) {
                JsonObject stop = stopElement.getAsJsonObject();
                if (!stopIds.contains(stop.get("RouteStopId").getAsString())) {
                    continue;
                }
                JsonArray times = new JsonArray();
                int headway = route.get("HeadwayMinutes").getAsInt();
                long next = midnight.toInstant().toEpochMilli() + route.get("FirstArrival").getAsLong() * 60000;
                while (headway > 0 && times.size() < 3) {
                    if (next > now) {
                        JsonObject time = new JsonObject();
                        time.add("Text", null);
                        time.addProperty("Time", "/Date(" + next + ")/");
                        times.add(time);
                    }
                    next += headway * 60000L;
                }
                JsonObject stopAnswer = stop.deepCopy();
                stopAnswer.add("Times", times);
                stops.add(stopAnswer);
            }
            if (stops.size() > 0) {
                JsonObject routeAnswer = new JsonObject();
                for (String key : new String[]{"RouteId", "Description", "Color"}) {
                    routeAnswer.add(key, route.get(key));
                }
                routeAnswer.add("Stops", stops);
                answer.add(routeAnswer);
            }
        }
        return answer;
    }

    // ---- SOAP push-topics service ----

    private void soap(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject client = find(data.getAsJsonArray("clients"), "Token", element(body, "Token"));
        JsonElement clientTopics = client == null ? null : data.getAsJsonObject("topics").get(client.get("ClientId").getAsString());
        JsonArray topics = clientTopics == null ? new JsonArray() : clientTopics.getAsJsonArray();
        StringBuilder result = new StringBuilder();
        if (method.equals("GetTopics")) {
            for (JsonElement topic : topics) {
                result.append(xml("Topic", topic.getAsJsonObject()));
            }
        } else if (method.equals("GetTopic")) {
            JsonObject topic = find(topics, "TopicId", element(body, "topicId"));
            result.append(topic == null ? "" : xml("Topic", topic));
        } else if (method.equals("SaveTopicsStatus")) {
            JsonObject topic = find(topics, "TopicId", element(body, "topicId"));
            if (topic != null) {
                topic.addProperty("TopicStatusId", element(body, "topicStatusId"));
            }
            result.append("<a:Success>").append(topic != null).append("</a:Success>");
        } else if (method.equals("GetRecentTopicMessages")) {
            Set<String> asked = new LinkedHashSet<>();
            Matcher matcher = Pattern.compile("<(?:\\w+:)?int[^>]*>([^<]*)</").matcher(body);
            while (matcher.find()) {
                asked.add(matcher.group(1).trim());
            }
            for (JsonElement message : data.getAsJsonArray("messages")) {
                String topicId = message.getAsJsonObject().get("TopicId").getAsString();
                if (asked.contains(topicId) && find(topics, "TopicId", topicId) != null) {
                    result.append(xml("TopicMessage", message.getAsJsonObject()));
                }
            }
        } else {
            send(exchange, 500, "text/xml", ("<error>unknown action " + action + "</error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "text/xml; charset=utf-8", String.format(SOAP_ENVELOPE, method, result).getBytes(StandardCharsets.UTF_8));
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + "[^>]*>([^<]*)</").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    private static String xml(String name, JsonObject object) {
        StringBuilder xml = new StringBuilder("<a:" + name + ">");
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            String value = field.getValue().getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append("<a:").append(field.getKey()).append('>').append(value).append("</a:").append(field.getKey()).append('>');
        }
        return xml.append("</a:").append(name).append('>').toString();
    }

    // ---- instance-id service: a token's topic relations ----

    private void instanceId(HttpExchange exchange, String path) throws IOException {
        if (!data.get("firebaseServerKey").getAsString().equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, new JsonObject());
            return;
        }
        Matcher relation = Pattern.compile("/iid/v1/([^/]+)/rel/topics/(.+)").matcher(path);
        Matcher info = Pattern.compile("/iid/info/([^/]+)").matcher(path);
        if (relation.matches()) {
            Set<String> topics = topicRelations.computeIfAbsent(relation.group(1), token -> ConcurrentHashMap.newKeySet());
            if (exchange.getRequestMethod().equals("DELETE")) {
                topics.remove(relation.group(2));
            } else {
                topics.add(relation.group(2));
            }
            sendJson(exchange, 200, new JsonObject());
        } else if (info.matches()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("application", "com.syronix");
            // The real instance-id service gives the date each relation was made and adds rel only
            // when details=true is asked; this stub always adds rel when there are topics and
            // stamps every topic with today's date.
            Set<String> topics = topicRelations.getOrDefault(info.group(1), Set.of());
            if (!topics.isEmpty()) {
                JsonObject topicMap = new JsonObject();
                for (String topic : topics) {
                    JsonObject added = new JsonObject();
                    added.addProperty("addDate", LocalDate.now().toString());
                    topicMap.add(topic, added);
                }
                JsonObject rel = new JsonObject();
                rel.add("topics", topicMap);
                answer.add("rel", rel);
            }
            sendJson(exchange, 200, answer);
        } else {
            sendJson(exchange, 404, new JsonObject());
        }
    }

    // ---- helpers ----

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && value != null && field.getAsString().equalsIgnoreCase(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // a plain 40x40 square for every image address the data names, in a colour taken from the address
    private static byte[] picturePng(String path) throws IOException {
        int size = 40;
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xFF) / 256f, 0.6f, 0.8f);
        byte[] row = new byte[1 + size * 4];
        for (int x = 0; x < size; x++) {
            row[1 + x * 4] = (byte) (rgb >> 16);
            row[2 + x * 4] = (byte) (rgb >> 8);
            row[3 + x * 4] = (byte) rgb;
            row[4 + x * 4] = (byte) 0xFF;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        byte[] compressed = new byte[pixels.size()];
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(compressed, deflater.deflate(compressed)));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(content.length).array());
        png.write(typeBytes);
        png.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
