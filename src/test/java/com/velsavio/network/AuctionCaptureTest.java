/*
 * Checks that an auction exchange reaches the callback as one JSON report, either through
 * HttpUrlConnectionInterceptor's stream wrappers or by calling AuctionBidDecoder.process directly.
 * Bodies are written as plain JSON and passed through encode, so the code under test must undo
 * both the XOR and the Base64 layers. Each test relies on configure having set KEY and the
 * received list, which collects every callback payload.
 */
package com.velsavio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuctionCaptureTest {
    private static final String KEY = "sdk-key";
    /**
     * The revenue %s is inserted raw, so pass "0.75" with its quotes for a JSON string, or 1.2 for
     * a number.
     */
    private static final String AD = "{\"network_name\":\"NetA\",\"revenue_parameters\":{\"revenue\":%s,\"precision\":\"%s\"}}";
    private final List<String> received = new ArrayList<>();

    /** The inverse of AdsDecoder.tryDecode. */
    static byte[] encode(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // The 7-byte key repeats, so data byte 7 is XORed with key byte 0 again.
        for (int i = 0; i < data.length; ++i) data[i] ^= keyBytes[i % keyBytes.length];
        return Base64.encode(data, Base64.NO_WRAP);
    }

    static String response(String... ads) {
        return "{\"event_id\":\"ev1\",\"ad_unit_id\":\"unit1\",\"ad_format\":\"INTER\",\"ads\":[" + String.join(",", ads) + "]}";
    }

    static HttpURLConnection connection(String url, String method) throws Exception {
        // connect and disconnect do nothing and every header reads as null, so no network is used.
        HttpURLConnection c = new HttpURLConnection(new URL(url)) {
            @Override public void connect() {}
            @Override public void disconnect() {}
            @Override public boolean usingProxy() { return false; }
            @Override public String getHeaderField(String name) { return null; }
        };
        c.setRequestMethod(method);
        return c;
    }

    @Before
    public void configure() {
        // Runs before every test, so the null key set in failuresReachCallbackAsErrors does not
        // carry into the next test.
        AuctionBidDecoder.configure(KEY, received::add);
    }

    private String process(byte[] request, byte[] response) {
        // Clearing first means the single-callback assertion sees only this call's payload.
        received.clear();
        AuctionBidDecoder.process("POST", AuctionBidDecoder.TARGET_HOST, AuctionBidDecoder.TARGET_PATH, request, null, response, null);
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void capturedExchangeReachesCallbackOnceWithExactBids() throws Exception {
        HttpURLConnection c = connection("https://ms4.applovin.com/1.0/mediate", "POST");
        OutputStream out = HttpUrlConnectionInterceptor.onGetOutputStream(c, new ByteArrayOutputStream());
        // The floor arrives as the string "0.5" under jC7Fp and must come out as the number 0.5.
        out.write(encode("{\"ad_info\":{\"extra_parameters\":{\"jC7Fp\":\"0.5\"}}}", KEY));
        out.close();
        InputStream in = HttpUrlConnectionInterceptor.onGetInputStream(c, new ByteArrayInputStream(
                encode(response(String.format(AD, "\"0.75\"", "EXACT"), String.format(AD, "1.2", "estimated")), KEY)));
        while (in.read() >= 0) { }
        in.close();

        assertEquals(1, received.size());
        JSONObject bids = new JSONObject(received.get(0));
        assertEquals("ev1", bids.getString("request_id"));
        assertEquals("unit1", bids.getString("ad_unit_id"));
        assertEquals("INTER", bids.getString("ad_format"));
        assertEquals(0.5, bids.getDouble("price_floor"), 0);
        // Only the EXACT bid is kept, with its string revenue turned into 0.75; the estimated 1.2
        // bid is dropped.
        assertEquals("[{\"network\":\"NetA\",\"bid_value\":0.75}]", bids.getJSONArray("bids").toString());

        InputStream other = new ByteArrayInputStream(new byte[0]);
        assertSame(other, HttpUrlConnectionInterceptor.onGetInputStream(connection("https://example.com/1.0/mediate", "POST"), other));
        received.clear();
        in = HttpUrlConnectionInterceptor.onGetInputStream(connection("https://ms4.applovin.com/1.0/mediate", "GET"), other);
        in.close();
        assertEquals(0, received.size());
    }

    @Test
    public void aBodyParkedForAResponseNeverReadGoesWithItsConnection() throws Exception {
        Field field = HttpUrlConnectionInterceptor.class.getDeclaredField("s_requestBodies");
        field.setAccessible(true);
        Map<?, ?> parked = (Map<?, ?>) field.get(null);
        // The connection has no local variable, so nulling out drops the test's last path to it.
        OutputStream out = HttpUrlConnectionInterceptor.onGetOutputStream(connection("https://ms4.applovin.com/1.0/mediate", "POST"), new ByteArrayOutputStream());
        out.write(encode("{}", KEY));
        out.close();
        assertEquals(1, parked.size());
        out = null;
        // Runs at most 100 GC rounds 10 ms apart, about a second in all, and stops as soon as the
        // map empties.
        for (int i = 0; i < 100 && !parked.isEmpty(); ++i) {
            System.gc();
            Thread.sleep(10);
        }
        assertEquals(0, parked.size());
    }

    @Test
    public void failuresReachCallbackAsErrors() {
        assertEquals("{\"errors\":[\"resp_body_missing\"]}", process(null, null));
        assertEquals("{\"errors\":[\"resp_decode_failed\"]}", process(null, "not base64!".getBytes()));
        // Even a well-formed encoded response gives only sdk_key_missing when no key is set.
        AuctionBidDecoder.configure(null, received::add);
        assertEquals("{\"errors\":[\"sdk_key_missing\"]}", process(null, encode(response(), KEY)));
    }

    @Test
    public void bidRulesListTheirErrors() throws Exception {
        String exact = String.format(AD, "0.75", "exact");
        // "x" fails to decode, yet the exact bid still counts, so bids_missing is absent.
        assertEquals("[\"req_decode_failed\"]", new JSONObject(process("x".getBytes(), encode(response(exact), KEY))).getJSONArray("errors").toString());
        // Errors keep the order they were found in, with request checks before bid checks.
        assertEquals("[\"req_body_missing\",\"bids_missing\"]",
                new JSONObject(process(null, encode(response(String.format(AD, "0.75", "estimated")), KEY))).getJSONArray("errors").toString());
        // An unconvertible revenue becomes an object keyed by unable_to_convert_ plus the network
        // name, holding the raw value.
        assertEquals("[\"req_body_missing\",{\"unable_to_convert_NetA\":\"abc\"},\"bids_missing\"]",
                new JSONObject(process(null, encode(response(String.format(AD, "\"abc\"", "exact")), KEY))).getJSONArray("errors").toString());
        // Without extra_parameters the floor is reported missing and price_floor is left out.
        JSONObject noFloor = new JSONObject(process(encode("{\"ad_info\":{}}", KEY), encode(response(exact), KEY)));
        assertEquals("[\"price_floor_missing\"]", noFloor.getJSONArray("errors").toString());
        assertEquals(false, noFloor.has("price_floor"));
        JSONObject badFloor = new JSONObject(process(encode("{\"ad_info\":{\"extra_parameters\":{\"jC7Fp\":\"x\"}}}", KEY), encode(response(exact), KEY)));
        assertEquals("[{\"unable_to_convert_price_floor\":\"x\"}]", badFloor.getJSONArray("errors").toString());
    }
}
