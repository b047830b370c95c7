/*
 * Tests host name resolution. GslbCore.convert asks the locator endpoint on the test server and
 * keeps the answer in memory and in FileStorage under GslbGlobals.storageLocation. Replies must
 * carry a signature that matches the key in the gslb.locator.key property. GslbConnection rewrites
 * URLs to a resolved address or keeps the original host. A push broadcast removes stored names,
 * IpInfo results reorder or drop addresses, and the checks cover signature, query-string, expiry
 * and checksum helpers.
 */
package com.meizu.gslb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.meizu.flymelab.TestEnv;
import com.meizu.gslb2.http.GslbConnection;
import com.meizu.log.FileStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Host names resolved through the locator, cached, checked and invalidated. */
@RunWith(RobolectricTestRunner.class)
public class GslbTest {
    /**
     * The locator in these tests resolves this name to 127.0.0.1.
     */
    private static final String API = "flymelab-api.example";

    @Before
    public void start() {
        TestEnv.device();
        TestEnv.SERVER.requests.clear();
        // Points storage at the app files directory so that every GslbCore in a test, and the
        // FileStorage checks, read the same file.
        GslbGlobals.storageLocation = TestEnv.context().getFilesDir().getAbsolutePath();
    }

    /**
     * convert can return null while a lookup is pending, so it is repeated inside await until it
     * answers. The one-element array lets the lambda hand the answer out. The result is null if
     * await gives up.
     */
    private static IpInfo resolve(GslbCore core, String name) {
        IpInfo[] found = new IpInfo[1];
        TestEnv.await(() -> (found[0] = core.convert(name, null)) != null);
        return found[0];
    }

    /**
     * Counts locator requests in the server log, which tells a fresh lookup apart from an answer
     * taken from memory or disk.
     */
    private static long locatorCalls() {
        return TestEnv.SERVER.requests.stream().filter(r -> r.endsWith("/interface/locate")).count();
    }

    /**
     * The first call reaches the locator. A repeat on the same core answers without waiting. A new
     * core also answers while the count stays at 1, so its answer came from the stored file.
     */
    @Test
    public void convertAsksTheLocatorOnceAndKeepsTheAnswerInMemoryAndOnDisk() {
        GslbCore core = new GslbCore(TestEnv.context());
        assertEquals("127.0.0.1", resolve(core, API).getIp());
        assertEquals("127.0.0.1", core.convert(API, null).getIp());
        assertEquals("127.0.0.1", resolve(new GslbCore(TestEnv.context()), API).getIp());
        assertEquals(1, locatorCalls());
    }

    /**
     * Installs a freshly generated RSA public key, Base64-encoded from its X.509 form, so that the
     * locator's real signature no longer verifies. One locator call happens, and 600 ms later the
     * name is still unresolved. The finally block restores the original key.
     */
    @Test
    public void aReplySignedWithAnotherKeyIsRefused() throws Exception {
        String key = System.getProperty("gslb.locator.key");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        System.setProperty("gslb.locator.key",
                java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        try {
            GslbCore core = new GslbCore(TestEnv.context());
            TestEnv.await(() -> locatorCalls() == 1);
            TestEnv.run(600);
            assertNull(core.convert(API, null));
        } finally {
            System.setProperty("gslb.locator.key", key);
        }
    }

    @Test
    public void connectionsFallBackToTheOriginalUrl() throws Exception {
        GslbCore core = new GslbCore(TestEnv.context());
        String port = ":" + TestEnv.SERVER.port();
        // A resolved name is replaced by its address, and the request still succeeds against the
        // test server.
        HttpURLConnection resolved = new GslbConnection(core, "http://" + API + port + "/api/featureList").openConnection(null);
        assertEquals("127.0.0.1", resolved.getURL().getHost());
        assertEquals(200, resolved.getResponseCode());

        // This name is resolved first, yet the connection keeps the original host.
        resolve(core, "moved-api.example");
        HttpURLConnection refused = new GslbConnection(core, "http://moved-api.example" + port + "/api/featureList").openConnection(null);
        assertEquals("moved-api.example", refused.getURL().getHost());
        HttpURLConnection unknown = new GslbConnection(core, "http://unknown.example" + port + "/api/featureList").openConnection(null);
        assertEquals("unknown.example", unknown.getURL().getHost());

        // A name the locator has no address for is kept without ips and answered without waiting.
        TestEnv.await(() -> new FileStorage(GslbGlobals.storageLocation, "gslb_global_storage").get("unknown.example") != null);
        // The extra 50 ms lets any pending work finish before the three lookups are timed together
        // against a 500 ms limit.
        TestEnv.run(50);
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            assertNull(core.convert("unknown.example", null));
        }
        assertTrue(System.currentTimeMillis() - start < 500);
    }

    /**
     * The broadcast's JSON lists names under gslb.invalidate. Once the stored entry is gone, a new
     * core has to ask the locator again, which gives 2 calls in total.
     */
    @Test
    public void theInvalidationPushClearsAName() {
        resolve(new GslbCore(TestEnv.context()), API);
        TestEnv.context().sendBroadcast(new Intent("com.meizu.flyme.gslb.push.broadcast")
                .putExtra("gslb", "{\"gslb.invalidate\":[{\"name\":\"" + API + "\"}]}"));
        assertTrue(TestEnv.await(() -> new FileStorage(GslbGlobals.storageLocation, "gslb_global_storage").get(API) == null));

        resolve(new GslbCore(TestEnv.context()), API);
        assertEquals(2, locatorCalls());
    }

    /**
     * 304 counts as success and returns true. 201 returns false and moves the first address behind
     * the second, and 401 on the second moves it back. Three 500 results mark the first address
     * unavailable and remove it from the domain, leaving only the second.
     */
    @Test
    public void failuresMoveAnIpBackAndRepeatedErrorsDropIt() {
        DomainIpInfo domain = new DomainIpInfo("d", "d", 60000, System.currentTimeMillis());
        IpInfo first = new IpInfo(domain, "10.0.0.1");
        IpInfo second = new IpInfo(domain, "10.0.0.2");
        domain.addIpInfos(Arrays.asList(first, second));

        assertTrue(first.recordResult(304));
        assertFalse(first.recordResult(201));
        assertEquals(second, domain.getFirstIpInfo());
        assertFalse(second.recordResult(401));
        assertEquals(first, domain.getFirstIpInfo());
        for (int i = 0; i < 3; i++) {
            first.recordResult(500);
        }
        assertFalse(first.isAvailable());
        assertEquals(Arrays.asList(second), domain.ipInfos);
    }

    @Test
    public void signaturesCacheKeysExpiryAndStoredChecksums() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The signature covers the exact bytes {"code":0}. Verification still passes with a
        // leading space and a trailing newline, so the body is trimmed first, while a changed body
        // fails.
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(pair.getPrivate());
        signature.update("{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        assertTrue(GslbUtils.verifySignature(" {\"code\":0}\n", sign, pair.getPublic()));
        assertFalse(GslbUtils.verifySignature("{\"code\":1}", sign, pair.getPublic()));

        // Keys are sorted and joined with their values without separators: app, lab, zone, 1 gives
        // "applabzone1".
        Map<String, String> params = new HashMap<>();
        params.put("zone", "1");
        params.put("app", "lab");
        assertEquals("applabzone1", GslbUtils.buildQueryString(params));

        // A load_time of 0 makes the entry expired, so parsing gives null. With the current time
        // it gives the stored address. A non-zero body code gives a domain with no addresses
        // rather than null.
        JSONObject stored = new JSONObject("{\"name\":\"n\",\"key\":\"n\",\"load_time\":0,"
                + "\"body\":{\"code\":0,\"value\":{\"expire\":5,\"targets\":[{\"ip\":\"10.0.0.1\"}]}}}");
        assertNull(DomainInfoParser.parseDomainInfo(stored));
        stored.put("load_time", System.currentTimeMillis());
        assertEquals("10.0.0.1", DomainInfoParser.parseDomainInfo(stored).getFirstIpInfo().getIp());
        stored.put("body", new JSONObject("{\"code\":110002}"));
        assertNull(DomainInfoParser.parseDomainInfo(stored).getFirstIpInfo());

        // The stored line keeps the colon and the 16 characters after it, and the rest is replaced
        // with the Base64 of a changed value. get then returns null instead of the altered text.
        File dir = TestEnv.context().getFilesDir();
        FileStorage storage = new FileStorage(dir.getPath(), "checked");
        storage.put("k", "value".getBytes(StandardCharsets.UTF_8));
        assertEquals("value", new String(storage.get("k"), StandardCharsets.UTF_8));
        File file = new File(dir, "checked");
        String line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String value = Base64.encodeToString("valuf".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Files.write(file.toPath(), line.replaceFirst("(:.{16}).*", "$1" + value).getBytes(StandardCharsets.UTF_8));
        assertNull(storage.get("k"));
    }
}
