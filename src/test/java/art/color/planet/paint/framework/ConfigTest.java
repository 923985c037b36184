package art.color.planet.paint.framework;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import art.color.planet.paint.AndroidHost;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The maker's config: the bundled asset map, the cached download merged over it (its ShuJu, then
 * the ShuJu of the user's HuaFen segment), and the conditional download of a new cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Later tests in this JVM would read the cache file named here as theirs.
     */
    @After
    public void deleteCache() {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        new File(filesDir, ConfigManager.getCacheFileName()).delete();
        new File(filesDir, "T-" + ConfigManager.getCacheFileName()).delete();
    }

    @Test
    public void cacheShuJuAndUserSegmentAreMergedOverAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Token 150 lies in " 0 - 499 " and in "100-299"; the segment with the smaller start wins.
        KeyValueStore.of(app.getPackageName() + "_config").putInt("test_user_token", 150);
        newProcessWithCache(app, "{\"ShuJu\": {\"Application\": {\"SplashTime\": 1000},"
                + " \"YingYong\": {\"brush_count\": 5, \"cache_only\": \"c\"}},"
                + " \"HuaFen\": {\"100-299\": {\"ShuJu\": {\"YingYong\": {\"brush_count\": 7}}},"
                + " \" 0 - 499 \": {\"ShuJu\": {\"YingYong\": {\"brush_count\": 6}}},"
                + " \"500-999\": {\"ShuJu\": {\"YingYong\": {\"brush_count\": 9}}}}}");

        ConfigManager.getInstance().init(app, false);

        assertEquals(1000, ConfigApi.getInt(0, "Application", "SplashTime"));
        // Nested maps are merged key by key: asset keys the cache does not name stay.
        assertEquals(60, ConfigApi.getInt(0, "Application", "Painting", "ChangeColorInterstitial", "Interval"));
        assertEquals(0.5f, ConfigApi.getFloat(0f, "YingYong", "specialhints_position"), 0f);
        assertEquals("c", ConfigApi.getString("", "YingYong", "cache_only"));
        assertEquals(6, ConfigApi.getInt(0, "YingYong", "brush_count"));
    }

    @Test
    public void aSegmentWithoutAStartIsSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.of(app.getPackageName() + "_config").putInt("test_user_token", 150);
        newProcessWithCache(app, "{\"ShuJu\": {\"YingYong\": {\"brush_count\": 5}},"
                + " \"HuaFen\": {\"-499\": {\"ShuJu\": {\"YingYong\": {\"brush_count\": 6}}},"
                + " \"100-299\": {\"ShuJu\": {\"YingYong\": {\"brush_count\": 7}}}}}");

        ConfigManager.getInstance().init(app, false);

        assertEquals(7, ConfigApi.getInt(0, "YingYong", "brush_count"));
    }

    @Test
    public void remoteConfigIsSavedOn200KeptOn304AndRetriedOnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ifNoneMatch = new ArrayList<>();
        Deque<Integer> statuses = new ArrayDeque<>(List.of(200, 304, 500, 500, 500, 500));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
        String body = "{\"ShuJu\": {\"YuanDuan@SZ\": {\"YuanDuan@Address\": \"" + address + "\"},"
                + " \"YingYong\": {\"brush_count\": 7}}}";
        server.createContext("/config", exchange -> {
            synchronized (ifNoneMatch) {
                ifNoneMatch.add(exchange.getRequestHeaders().getFirst("If-None-Match"));
            }
            int status = statuses.isEmpty() ? 500 : statuses.poll();
            if (status == 200) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("ETag", "\"v1\"");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            // A first download: no validators stored yet.
            KeyValueStore.of(app.getPackageName() + "_RemoteConfig").clear();
            File cache = newProcessWithCache(app, "{\"ShuJu\": {\"YuanDuan@SZ\": {\"YuanDuan@Address\": \""
                    + address + "\"}, \"YingYong\": {\"brush_count\": 4}}}");
            AtomicInteger fetched = new AtomicInteger();
            ConfigApi.addListener(fetched::incrementAndGet);

            ConfigManager.getInstance().init(app, false);
            waitFor(() -> fetched.get() == 1);
            assertEquals(7, ConfigApi.getInt(0, "YingYong", "brush_count"));
            assertEquals(body, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
            assertNull(ifNoneMatch.get(0));

            ConfigManager.getInstance().start();
            waitFor(() -> requests(ifNoneMatch) == 2 && fetchEnded());
            assertEquals("\"v1\"", ifNoneMatch.get(1));
            assertEquals(1, fetched.get());
            assertEquals(7, ConfigApi.getInt(0, "YingYong", "brush_count"));

            // A failed fetch is retried three times, and the saved config stays.
            ConfigManager.getInstance().start();
            waitFor(() -> requests(ifNoneMatch) == 6 && fetchEnded());
            assertEquals(6, requests(ifNoneMatch));
            assertEquals(1, fetched.get());
            assertEquals(7, ConfigApi.getInt(0, "YingYong", "brush_count"));
            assertEquals(body, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Robolectric keeps static fields from test to test, while each test has a new application with
     * its own files directory. A new process starts with no config manager, and the cache file is
     * the one in this application's files directory.
     */
    private static File newProcessWithCache(Application app, String json) throws Exception {
        File cache = new File(app.getFilesDir(), ConfigManager.getCacheFileName());
        Files.write(cache.toPath(), json.getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.calvara.app.config.CacheConfigSource"), "cacheFile", cache);
        return cache;
    }

    /**
     * A fetch has ended, retries included, once its result has cleared the running fetcher.
     */
    private static boolean fetchEnded() {
        return ReflectionHelpers.getField(ConfigManager.getInstance(), "remoteFetcher") == null;
    }

    private static int requests(List<String> log) {
        synchronized (log) {
            return log.size();
        }
    }
}
