/*
 * Stand-in for the servers the app talks to (none can be had here): the feature API, the GSLB
 * locator, and the video plug-in's list, suggest, praise, token, oversea, real-url and report
 * APIs, with the pictures and the media they name. Answers are computed from the request and the
 * data files in stubs/data; praise counts live here and rise when praised. Locator replies are
 * signed with a key made at start. The video hosts are reached through the HTTP proxy setting, so
 * requests are matched by path whatever their host. Every request is recorded.
 */
package com.meizu.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final Path DATA = Paths.get("stubs", "data");

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> praise = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> cursors = new ConcurrentHashMap<>();
    private final KeyPair key;
    private final HttpServer server;

    public StandInServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        key = generator.generateKeyPair();
        JSONObject counts = JSON.parseObject(read("praise.json"));
        for (String id : counts.keySet()) {
            praise.put(id, counts.getIntValue(id));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The locator's public key, Base64 X.509, for the gslb.locator.key setting. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(key.getPublic().getEncoded());
    }

    /** The feature API's host and port as the app names them. */
    public String apiBase() {
        return "http://flymelab-api.example:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        requests.add(exchange.getRequestMethod() + " " + host + " " + exchange.getRequestURI());
        try {
            if (path.equals("/interface/locate")) {
                locate(exchange, query.get("name"));
            } else if (path.startsWith("/images/") || path.startsWith("/media/")) {
                Path file = DATA.resolve(path.substring(1)).normalize();
                if (file.startsWith(DATA) && Files.isRegularFile(file)) {
                    send(exchange, 200, path.startsWith("/images/") ? "image/png" : "audio/wav", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                sendJson(exchange, answer(path, query));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> query) throws Exception {
        switch (path) {
            case "/api/featureList":
                return result(200, "ok", JSON.parseArray(read("features.json").replace("{base}", apiBase())));
            case "/api/featureDetails": {
                JSONObject details = JSON.parseObject(read("details.json").replace("{base}", apiBase()))
                        .getJSONObject(query.get("featureId"));
                return details == null ? result(404, "no feature " + query.get("featureId"), null) : result(200, "ok", details);
            }
            case "/channel_video/list/":
                return videoPage("channel" + query.get("channelId"), intOf(query.get("num")));
            case "/api/video/list.do":
                return videoPage("news" + query.get("channelId"), intOf(query.get("n")));
            case "/channel_video/suggest/":
            case "/api/video/related.do":
                return videosExcept(query.get("uniqueId"));
            case "/show/praise/info":
                return praiseInfo(JSON.parseArray(query.get("ids")));
            case "/show/getToken": {
                String token = UUID.randomUUID().toString();
                tokens.put(query.get("imei"), token);
                return videoResult("200", token);
            }
            case "/api/videos.do":
                return videoResult("200", page(JSON.parseArray(read("oversea.json")), "oversea", 10, intOf(query.get("page")) - 1));
            default:
                if (path.startsWith("/show/praise/")) {
                    return doPraise(path.split("/")[3], query.get("imei"), query.get("secretStr"));
                }
                if (path.startsWith("/realurl/")) {
                    JSONObject data = new JSONObject();
                    data.put("url", "http://video-cdn.example/media/tone.wav?v=" + path.substring("/realurl/".length()));
                    JSONObject reply = new JSONObject();
                    reply.put("errno", 0);
                    reply.put("data", data);
                    return reply;
                }
                // reports: recorded above, acknowledged here
                return videoResult("200", null);
        }
    }

    private void locate(HttpExchange exchange, String name) throws Exception {
        String ip = JSON.parseObject(read("hosts.json")).getString(name);
        JSONObject reply = new JSONObject();
        if (ip == null) {
            reply.put("code", 110002);
        } else {
            JSONObject target = new JSONObject();
            target.put("ip", ip);
            JSONObject value = new JSONObject();
            value.put("expire", 300);
            value.put("targets", new JSONArray(List.of(target)));
            reply.put("code", 0);
            reply.put("value", value);
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(key.getPrivate());
        signature.update(body);
        exchange.getResponseHeaders().add("secrete", Base64.getEncoder().encodeToString(signature.sign()));
        send(exchange, 200, "application/json", body);
    }

    /** The next count videos of a channel, from where its last page ended; ids get the round. */
    private synchronized JSONObject videoPage(String channel, int count) throws IOException {
        return videoResult("200", page(JSON.parseArray(read("videos.json")), channel, count, -1));
    }

    private JSONArray page(JSONArray all, String cursorKey, int count, int pageIndex) {
        int start = pageIndex >= 0 ? pageIndex * count : cursors.getOrDefault(cursorKey, 0);
        cursors.put(cursorKey, start + count);
        JSONArray page = new JSONArray();
        for (int i = start; i < start + count && all.size() > 0; i++) {
            JSONObject video = all.getJSONObject(i % all.size()).clone();
            int round = i / all.size();
            if (round > 0) {
                String idKey = video.containsKey("uniqueId") ? "uniqueId" : "id";
                video.put(idKey, idKey.equals("id") ? video.getLongValue("id") + 1000L * round : video.getString(idKey) + "-" + round);
            }
            page.add(video);
        }
        return page;
    }

    private JSONObject videosExcept(String uniqueId) throws IOException {
        JSONArray related = new JSONArray();
        for (Object video : JSON.parseArray(read("videos.json"))) {
            if (!((JSONObject) video).getString("uniqueId").equals(uniqueId)) {
                related.add(video);
            }
        }
        return videoResult("200", related);
    }

    private JSONObject praiseInfo(JSONArray ids) {
        JSONArray counts = new JSONArray();
        for (Object id : ids) {
            JSONObject count = new JSONObject();
            count.put("id", id);
            count.put("praiseCount", praise.getOrDefault(String.valueOf(id), 0));
            counts.add(count);
        }
        return videoResult("200", counts);
    }

    /** A praise counts when its secret is the MD5 of the token given to this IMEI and the IMEI. */
    private JSONObject doPraise(String id, String imei, String secret) throws Exception {
        String token = tokens.get(imei);
        if (token == null || !md5(token + imei).equals(secret)) {
            return videoResult("403", null);
        }
        praise.merge(id, 1, Integer::sum);
        return videoResult("200", null);
    }

    private static JSONObject result(int code, String message, Object value) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("redirect", "");
        reply.put("value", value);
        return reply;
    }

    private static JSONObject videoResult(String code, Object value) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", "200".equals(code) ? "" : "refused");
        reply.put("value", value);
        return reply;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static int intOf(String value) {
        return value == null ? 1 : Integer.parseInt(value);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
