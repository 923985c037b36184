// Stand-in for the app's backend: a small HTTP server for local runs and tests that answers the
// content API (YingYongDomain, "v1/oilpt/..."), the user API (YiBanDomain, "api/...") and the
// content downloads the answers point to, on 127.0.0.1 only.
package art.color.planet.paint.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every API answer is HTTP 200 with the envelope {"meta","header","error","data"}: code 200 and
 * the data on success, another code and null data on failure. Paths the app's code does not name
 * (calls made through framework pieces) get code 200 and null data. Content downloads are plain
 * files, 404 when unknown. State lives in memory for the life of the server.
 *
 * <p>Tests: {@code StubServer server = StubServer.start(0); server.baseUrl(); server.stop();}
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Catalog catalog = new Catalog(LocalDate.now());
    private final Accounts accounts = new Accounts();
    private final PhotoJobs photos = new PhotoJobs();
    /**
     * Bodies of the behaviour-log uploads (POST api/v1/log/u1/upload/{tag}), by tag, oldest first.
     */
    private final Map<String, List<byte[]>> logUploads = new HashMap<>();
    private volatile boolean verbose;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port.
     */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT/", the value for the YingYongDomain and YiBanDomain config keys.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * The behaviour-log batches received so far under this tag, oldest first, as the client sent them.
     */
    public List<byte[]> logUploads(String tag) {
        synchronized (logUploads) {
            return new ArrayList<>(logUploads.getOrDefault(tag, List.of()));
        }
    }

    /**
     * Takes a topic offline: the topic list leaves it out and the online update events name it (event 1).
     */
    public void takeTopicOffline(String topicId) {
        catalog.topic(topicId).offline = true;
    }

    /**
     * The requests received so far, in order, each as "METHOD path body" (the body as UTF-8 text).
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        photos.shutdown();
    }

    /**
     * Usage: StubServer [port] (default 18080). Runs until killed and logs each request.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        server.verbose = true;
        System.out.println("Stub backend listening on " + server.baseUrl());
    }

    // ---- request handling ----

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final String contentType;
        final byte[] body;
        /**
         * Scheme, host and port the request came in on, without a trailing slash.
         */
        final String base;

        Request(HttpExchange exchange, String fallbackBase) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String rawPath = exchange.getRequestURI().getRawPath();
            path = URLDecoder.decode(rawPath == null ? "/" : rawPath, StandardCharsets.UTF_8);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = host != null && !host.isEmpty() ? "http://" + host : fallbackBase;
        }

        String q(String key) {
            return query.get(key);
        }

        long num(String key, long fallback) {
            String value = query.get(key);
            if (value == null || value.isEmpty()) {
                return fallback;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad number for " + key + ": " + value);
            }
        }

        boolean isMultipart() {
            return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/");
        }

        Map<String, Object> json() {
            return Json.parseObject(new String(body, StandardCharsets.UTF_8));
        }

        Multipart multipart() {
            Multipart parts = isMultipart() ? Multipart.parse(contentType, body) : null;
            if (parts == null) {
                throw new ApiError(400, "A multipart/form-data body is expected");
            }
            return parts;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String fallback = baseUrl().substring(0, baseUrl().length() - 1);
            Request request = new Request(exchange, fallback);
            received.add(request.method + " " + request.path + " " + new String(request.body, StandardCharsets.UTF_8));
            if ("HEAD".equals(request.method)) {
                exchange.sendResponseHeaders(200, -1);
                log(request, 200);
                return;
            }
            if (request.path.startsWith("/pgc/") || request.path.startsWith("/files/")) {
                serveContent(exchange, request);
                return;
            }
            int code = 200;
            String message = "ok";
            Object data;
            try {
                data = api(request);
            } catch (ApiError e) {
                code = e.code;
                message = e.getMessage();
                data = null;
            } catch (IllegalArgumentException e) {
                code = 400;
                message = e.getMessage();
                data = null;
            } catch (RuntimeException e) {
                code = 500;
                message = String.valueOf(e);
                data = null;
            }
            String errorType = code == 200 ? "" : code < 500 ? "client" : "server";
            Map<String, Object> envelope = Json.obj(
                    "meta", Json.obj("code", code, "message", message),
                    "header", Json.obj("code", code, "message", message),
                    "error", Json.obj("code", code, "message", code == 200 ? "" : message, "errorType", errorType),
                    "data", data);
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            send(exchange, 200, "application/json; charset=utf-8", Json.write(envelope).getBytes(StandardCharsets.UTF_8));
            log(request, code);
        } finally {
            exchange.close();
        }
    }

    /**
     * The API call's data; the catch-all answers null.
     */
    private Object api(Request r) {
        String path = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        String base = r.base;
        switch (r.method + " " + path) {
            // ---- content API ----
            case "GET v1/oilpt/channel/u1/list/get":
                return catalog.channelList(r.num("channel_version_code", 0));
            case "GET v1/oilpt/img_item/u3/get":
                return catalog.paintList(base, r.q("channel_id"), r.num("data_version_code", 0), r.num("cursor", 0));
            case "GET v1/oilpt/img_item/u2/top_card":
                return catalog.topCard(base, r.num("version_code", 0));
            case "GET v1/oilpt/daily_img/u2/get":
                return catalog.dailyList(base, r.q("newest_date"), r.q("oldest_date"), r.q("direction"));
            case "GET v1/oilpt/daily_img/u1/notify":
                return catalog.dailyNotify(base, r.q("date"));
            case "GET v1/oilpt/recommend/u1/for_you":
                return catalog.forYou(base, r.q("muid"), r.q("recom_version_code"), r.num("cursor", 0),
                        (int) r.num("count", 30), (int) r.num("segment_token", 0));
            case "GET v1/oilpt/recommend/u1/finish/expanding":
                return catalog.expanding(base, r.q("muid"), r.num("version_code", 0), (int) r.num("offset", 0));
            case "GET v1/oilpt/recommend/u1/finish/similarity": {
                String itemId = r.q("item_id");
                return catalog.similar(base, artworkOf(itemId), itemId, r.num("version_code", 0), (int) r.num("offset", 0));
            }
            case "GET v1/oilpt/topic/u1/list":
                return catalog.topicList(base, r.q("direction"), r.q("cursor"), r.num("page_size", 999));
            case "GET v1/oilpt/topic/u1/online/update":
                return catalog.topicEvents();
            case "GET v1/oilpt/notify/u1/update":
                return catalog.notifyUpdate(r.q("topic_cursor"));
            case "GET v1/oilpt/painting_progress/u1/record/newest/get":
                return accounts.newestRecord(base, r.q("muid"));
            case "POST v1/oilpt/painting_progress/u1/upload": {
                Multipart parts = r.multipart();
                return accounts.uploadProgress(Json.parseObject(parts.text("data")), parts.parts.get("meta_data"),
                        parts.parts.get("resource"));
            }
            case "POST v1/oilpt/ugc/u1/upload": {
                Multipart parts = r.multipart();
                byte[] photo = parts.parts.get("img");
                if (photo == null || photo.length == 0) {
                    throw new ApiError(400, "The img part is missing");
                }
                return photos.upload(Json.str(Json.parseObject(parts.text("data")), "muid"), photo);
            }
            case "GET v1/oilpt/ugc/u1/get":
                return photos.status(base, r.q("muid"), r.q("img_id"));
            // ---- user API ----
            case "GET api/v1/user/u1/profile/user/info":
                return accounts.profile(r.q("muid"));
            case "POST api/v1/user/u1/profile/user/info":
                if (r.isMultipart()) {
                    Multipart parts = r.multipart();
                    return accounts.updateProfile(base, Json.parseObject(parts.text("data")), parts.parts.get("avatar"));
                }
                return accounts.updateProfile(base, r.json(), null);
            case "POST api/v1/user/u1/google/login": {
                Map<String, Object> body = r.json();
                Map<String, Object> info = Json.child(body, "info");
                return accounts.login(Json.str(body, "muid"),
                        account("google", Json.str(info, "google_project_id"), Json.str(info, "google_id")),
                        Json.str(info, "nickname"), Json.str(info, "avatar"));
            }
            case "POST api/v1/user/u1/google/logout": {
                Map<String, Object> body = r.json();
                return accounts.logout(Json.str(body, "muid"),
                        account("google", Json.str(body, "google_project_id"), Json.str(body, "google_id")));
            }
            case "POST api/v1/user/u1/facebook/login": {
                Map<String, Object> body = r.json();
                Map<String, Object> info = Json.child(body, "info");
                return accounts.login(Json.str(body, "muid"),
                        account("facebook", Json.str(info, "fb_app_id"), Json.str(info, "facebook_id")),
                        Json.str(info, "user_name"), Json.str(info, "avatar"));
            }
            case "POST api/v1/user/u1/facebook/logout": {
                Map<String, Object> body = r.json();
                return accounts.logout(Json.str(body, "muid"),
                        account("facebook", Json.str(body, "fb_app_id"), Json.str(body, "facebook_id")));
            }
            case "GET api/v1/user/u1/items/get":
                return accounts.items(r.q("muid"));
            case "POST api/v1/user/u1/items/upload": {
                Map<String, Object> body = r.json();
                return accounts.uploadItems(Json.str(body, "muid"), Json.child(body, "items"));
            }
            case "POST api/v1/iap/u1/receipt/verify/google": {
                Map<String, Object> body = r.json();
                if (Json.str(body, "original_json") == null) {
                    throw new ApiError(400, "original_json is required");
                }
                // This server cannot check a purchase with the store, so no purchase is valid.
                return Json.obj("validate", 0);
            }
            default:
                if ("POST".equals(r.method) && path.startsWith("api/app/account_deletion/")) {
                    return accounts.deleteAccount(Json.str(r.json(), "muid"));
                }
                if ("POST".equals(r.method) && path.startsWith("api/v1/log/u1/upload/")) {
                    synchronized (logUploads) {
                        logUploads.computeIfAbsent(path.substring("api/v1/log/u1/upload/".length()), t -> new ArrayList<>()).add(r.body);
                    }
                }
                return null;
        }
    }

    private static String account(String provider, String appId, String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new ApiError(400, "The " + provider + " user id is required");
        }
        return provider + ":" + (appId == null ? "" : appId) + ":" + userId;
    }

    private Artwork artworkOf(String itemId) {
        Catalog.Item item = itemId == null ? null : catalog.items.get(itemId);
        if (item != null) {
            return item.art;
        }
        PhotoJobs.Job job = itemId == null ? null : photos.job(itemId);
        if (job != null && job.art != null) {
            return job.art;
        }
        throw new ApiError(404, "Unknown item_id " + itemId);
    }

    private String thumbOf(String base, String itemId) {
        if (itemId == null) {
            return null;
        }
        if (catalog.items.containsKey(itemId)) {
            return Catalog.thumbUrl(base, itemId);
        }
        PhotoJobs.Job job = photos.job(itemId);
        return job != null && job.thumb != null ? PhotoJobs.thumbUrl(base, itemId) : null;
    }

    private Map<String, Object> topicOf(String base, String topicId) {
        Catalog.Topic topic = topicId == null ? null : catalog.topic(topicId);
        return topic == null ? null : catalog.topicJson(base, topic);
    }

    // ---- content downloads ----

    private void serveContent(HttpExchange exchange, Request r) throws IOException {
        String[] p = r.path.substring(1).split("/");
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (!"GET".equals(r.method)) {
            bytes = null;
        } else if (r.path.startsWith(Catalog.PIC_PATH) && p.length == 7) {
            Catalog.Item item = catalog.items.get(p[5]);
            if (item != null && p[6].equals("thumb.jpg")) {
                bytes = item.thumb();
                type = "image/jpeg";
            } else if (item != null && p[6].equals(item.id + ".zip")) {
                bytes = item.zip();
                type = "application/zip";
            }
        } else if (r.path.startsWith(Catalog.EDITOR_CHOICE_PATH) && p.length == 5 && p[4].endsWith(".json")) {
            String json = catalog.editorChoiceJson(r.base, p[4].substring(0, p[4].length() - 5));
            if (json != null) {
                bytes = json.getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        } else if (r.path.startsWith(Catalog.TOPIC_PATH) && p.length == 3 && p[2].endsWith(".gz")) {
            Catalog.Topic topic = catalog.topic(p[2].substring(0, p[2].length() - 3));
            if (topic != null) {
                bytes = catalog.topicDetail(r.base, topic);
                type = "application/gzip";
            }
        } else if (r.path.startsWith(PhotoJobs.PATH) && p.length == 4) {
            PhotoJobs.Job job = photos.job(p[2]);
            if (job != null && job.status == 3 && p[3].equals("thumb.jpg")) {
                bytes = job.thumb;
                type = "image/jpeg";
            } else if (job != null && job.status == 3 && p[3].equals(job.imgId + ".zip")) {
                bytes = job.container;
            }
        } else if (r.path.startsWith(Accounts.AVATAR_PATH) && p.length == 3) {
            bytes = accounts.avatar(p[2]);
            type = "image/jpeg";
        } else if (r.path.startsWith(Accounts.PROGRESS_PATH) && p.length == 4) {
            if (p[3].equals("meta_data.json")) {
                bytes = accounts.metaFile(r.base, p[2], this::thumbOf, this::topicOf);
                type = "application/json; charset=utf-8";
            } else if (p[3].equals("resource.zip")) {
                bytes = accounts.resourceFile(p[2]);
                type = "application/zip";
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            log(r, 404);
            return;
        }
        send(exchange, 200, type, bytes);
        log(r, 200);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void log(Request r, int code) {
        if (verbose) {
            System.out.println(r.method + " " + r.path + (r.query.isEmpty() ? "" : " " + r.query) + " -> " + code);
        }
    }
}
