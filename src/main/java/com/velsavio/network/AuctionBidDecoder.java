/*
 * Turns one captured POST exchange with a fixed host and path into a JSON summary of bids and
 * passes it to a registered callback. configure stores the key and callback in volatile statics.
 * process reads them once per call, decodes the response body and the optional request body with
 * AdsDecoder.tryDecode using that key, and lets parse build the summary. Every failure found here
 * is reported to the same callback as a JSON object with an "errors" array, never thrown.
 */
package com.velsavio.network;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AuctionBidDecoder {

    /**
     * Receives either the bid summary or an object holding only "errors"; both arrive as JSON
     * text.
     */
    public interface Callback {
        void onAuctionBid(String jsonBids);
    }

    /**
     * Matched by exact, case-sensitive equality together with the method and path below, so any
     * variation in host, path or method is ignored.
     */
    static final String TARGET_HOST = "ms4.applovin.com";
    static final String TARGET_PATH = "/1.0/mediate";
    static final String TARGET_METHOD = "POST";

    /**
     * Volatile so that a configure call on one thread is seen by the network threads that call
     * process. Readers copy the value to a local first, so a concurrent configure cannot change it
     * partway through one call.
     */
    private static volatile Callback s_callback;
    private static volatile String s_sdkKey = "";

    private AuctionBidDecoder() {}

    /**
     * A null key is stored as empty, which process treats as unconfigured and reports as
     * sdk_key_missing. Passing a null callback silences all output, including error reports.
     */
    public static void configure(final String sdkKey, final Callback callback) {
        s_sdkKey = sdkKey == null ? "" : sdkKey;
        s_callback = callback;
    }

    /**
     * All three values must match exactly; for example "post" fails because equals is
     * case-sensitive.
     */
    static boolean isTarget(final String method, final String host, final String path) {
        return TARGET_METHOD.equals(method) && TARGET_HOST.equals(host) && TARGET_PATH.equals(path);
    }

    static void process(final String method,
                        final String host,
                        final String path,
                        final byte[] requestBody,
                        final Charset requestCharset,
                        final byte[] responseBody,
                        final Charset responseCharset) {
        if (!isTarget(method, host, path)) {
            return;
        }
        // The response body is checked before the key, so an empty response is reported as
        // resp_body_missing even when no key has been set.
        if (responseBody == null || responseBody.length == 0) {
            fireError("resp_body_missing");
            return;
        }
        final String sdkKey = s_sdkKey;
        if (sdkKey == null || sdkKey.isEmpty()) {
            fireError("sdk_key_missing");
            return;
        }
        // A missing response charset defaults to UTF-8; a null or empty decode result is treated
        // as failure.
        final String responseDecoded = AdsDecoder.tryDecode(
                responseBody,
                sdkKey,
                responseCharset == null ? StandardCharsets.UTF_8 : responseCharset);
        if (responseDecoded == null || responseDecoded.isEmpty()) {
            fireError("resp_decode_failed");
            return;
        }

        // The request body is optional. If it is absent or empty, requestDecoded stays null with
        // no failure flag, and parse later records req_body_missing instead of req_decode_failed.
        String requestDecoded = null;
        boolean requestDecodeFailed = false;
        if (requestBody != null && requestBody.length > 0) {
            requestDecoded = AdsDecoder.tryDecode(
                    requestBody,
                    sdkKey,
                    requestCharset == null ? StandardCharsets.UTF_8 : requestCharset);
            // Only a null result counts as a decode failure; an empty decoded string also ends up
            // as req_body_missing in readPriceFloor.
            if (requestDecoded == null) {
                requestDecodeFailed = true;
            }
        }

        final String parsed = parse(responseDecoded, requestDecoded, requestDecodeFailed);
        if (parsed != null) {
            final Callback cb = s_callback;
            if (cb != null) {
                // Exceptions from the listener are swallowed so that a faulty callback cannot
                // disturb the stream read that triggered delivery.
                try {
                    cb.onAuctionBid(parsed);
                } catch (final Throwable t) {
                }
            }
        } else {
            fireError("parse_failed");
        }
    }

    /**
     * Builds request_id, ad_unit_id, ad_format, an optional price_floor, a bids array and, when
     * any exist, errors. Missing fields become empty strings and are recorded as errors instead of
     * stopping the parse. Only unparsable top-level JSON or a failed put returns null, which
     * process reports as parse_failed.
     */
    private static String parse(final String json, final String reqJson, final boolean reqDecodeFailed) {
        try {
            final JSONObject root = new JSONObject(json);
            final JSONObject result = new JSONObject();
            final JSONArray errors = new JSONArray();

            // The response's event_id is exposed to the callback as request_id.
            final String requestId = safeOptString(root, "event_id");
            final String adUnitId = safeOptString(root, "ad_unit_id");
            final String adFormat = safeOptString(root, "ad_format");

            if (requestId.isEmpty()) {
                addError(errors, "request_id_missing");
            }
            if (adUnitId.isEmpty()) {
                addError(errors, "ad_unit_id_missing");
            }
            if (adFormat.isEmpty()) {
                addError(errors, "ad_format_missing");
            }

            result.put("request_id", requestId);
            result.put("ad_unit_id", adUnitId);
            result.put("ad_format", adFormat);

            // The floor is only looked for when the request decoded, or when there was no request
            // body at all.
            if (reqDecodeFailed) {
                addError(errors, "req_decode_failed");
            } else {
                final Optional<Double> floor = readPriceFloor(reqJson, errors);
                if (floor.isPresent()) {
                    try {
                        // readPriceFloor already rejects non-finite values, which JSONObject.put
                        // would refuse; the catch keeps the floor optional either way.
                        result.put("price_floor", floor.get());
                    } catch (final Throwable ignored) {
                    }
                }
            }

            // A missing "ads" array and an empty one give different codes; either case also leads
            // to bids_missing further down.
            final JSONArray ads = root.optJSONArray("ads");
            if (ads == null) {
                addError(errors, "ads_missing");
            } else if (ads.length() == 0) {
                addError(errors, "ads_empty");
            }

            final JSONArray bids = new JSONArray();
            if (ads != null) {
                for (int i = 0; i < ads.length(); ++i) {
                    final JSONObject ad = ads.optJSONObject(i);
                    if (ad == null) {
                        addError(errors, "ad_entry_invalid");
                        continue;
                    }

                    final String networkName = safeOptString(ad, "network_name");
                    if (networkName.isEmpty()) {
                        addError(errors, "network_name_missing");
                    }

                    // The error count taken before readRevenue shows whether it already recorded a
                    // specific conversion error. Only if it did not is the generic
                    // bid_value_missing added, so each ad gives at most one revenue error. For
                    // example, a revenue of "abc" yields just
                    // {"unable_to_convert_<network>":"abc"}.
                    final int adErrorsBefore = errors.length();
                    final Optional<Double> revenueValue = readRevenue(ad, errors, networkName);
                    if (!revenueValue.isPresent() && errors.length() == adErrorsBefore) {
                        addError(errors, "bid_value_missing");
                    }

                    // Only ads whose precision is "exact" (in any letter case) become bids. Other
                    // ads still contribute the errors above, but they are dropped without an error
                    // of their own.
                    if (!isExactPrecision(ad)) {
                        continue;
                    }
                    if (!revenueValue.isPresent()) {
                        continue;
                    }

                    final JSONObject bid = new JSONObject();
                    bid.put("network", networkName);
                    bid.put("bid_value", revenueValue.get());
                    bids.put(bid);
                }
            }

            result.put("bids", bids);
            // Added whenever no ad qualified, even when ads were present, for example when every
            // ad had a non-exact precision.
            if (bids.length() == 0) {
                addError(errors, "bids_missing");
            }
            if (errors.length() > 0) {
                result.put("errors", errors);
            }

            return result.toString();
        } catch (final Throwable t) {
            return null;
        }
    }

    /**
     * Records exactly one reason when no floor is produced: a missing body, unparsable JSON, a
     * specific conversion error, or price_floor_missing.
     */
    private static Optional<Double> readPriceFloor(final String reqJson, final JSONArray errors) {
        if (reqJson == null || reqJson.isEmpty()) {
            addError(errors, "req_body_missing");
            return Optional.empty();
        }

        try {
            final JSONObject req = new JSONObject(reqJson);
            final int errorsBefore = errors.length();
            // "price_floor" only names conversion errors; the lookup walks ad_info, then
            // extra_parameters, then the final key.
            final Optional<Double> floor = optNestedDouble(req, errors, "price_floor", "ad_info", "extra_parameters", "jC7Fp");
            // The same error-count comparison as for revenue, so a conversion error is not
            // followed by price_floor_missing.
            if (!floor.isPresent() && errors.length() == errorsBefore) {
                addError(errors, "price_floor_missing");
            }
            return floor;
        } catch (final Throwable t) {
            addError(errors, "req_body_parse_failed");
            return Optional.empty();
        }
    }

    /**
     * Accepts a numeric or string revenue. Strings go through Double.parseDouble, so "0.25" gives
     * 0.25 and "1e-3" gives 0.001. Non-finite or unparsable values add an object keyed by
     * unable_to_convert_ plus the network name, holding the raw text. Missing revenue_parameters,
     * a missing revenue, or another type such as a boolean returns empty without an error, so the
     * caller adds bid_value_missing.
     */
    private static Optional<Double> readRevenue(final JSONObject ad, final JSONArray errors, final String networkName) {
        if (ad == null) {
            return Optional.empty();
        }

        final JSONObject revenueParameters = ad.optJSONObject("revenue_parameters");
        if (revenueParameters == null) {
            return Optional.empty();
        }

        final Object revenueObj = revenueParameters.opt("revenue");
        if (revenueObj instanceof Number) {
            final double revenue = ((Number) revenueObj).doubleValue();
            if (!Double.isFinite(revenue)) {
                addError(errors, "unable_to_convert_" + networkName, String.valueOf(revenue));
                return Optional.empty();
            }
            return Optional.of(revenue);
        }

        if (revenueObj instanceof String) {
            final String raw = (String) revenueObj;
            try {
                final double revenue = Double.parseDouble(raw);
                if (!Double.isFinite(revenue)) {
                    addError(errors, "unable_to_convert_" + networkName, raw);
                    return Optional.empty();
                }
                return Optional.of(revenue);
            } catch (final NumberFormatException ignored) {
                addError(errors, "unable_to_convert_" + networkName, raw);
            }
        }

        return Optional.empty();
    }

    /**
     * Reads revenue_parameters.precision through safeOptString, so a missing or non-string
     * precision is not exact.
     */
    private static boolean isExactPrecision(final JSONObject ad) {
        if (ad == null) {
            return false;
        }
        final JSONObject revenueParameters = ad.optJSONObject("revenue_parameters");
        if (revenueParameters == null) {
            return false;
        }
        return "exact".equalsIgnoreCase(safeOptString(revenueParameters, "precision"));
    }

    /**
     * Sends {"errors":[...]} and drops null or empty codes. Nothing is built when no callback is
     * registered.
     */
    private static void fireError(final String... errors) {
        final Callback cb = s_callback;
        if (cb == null) {
            return;
        }
        try {
            final JSONObject result = new JSONObject();
            final JSONArray errArr = new JSONArray();
            for (final String error : errors) {
                if (error != null && !error.isEmpty()) {
                    errArr.put(error);
                }
            }
            result.put("errors", errArr);
            cb.onAuctionBid(result.toString());
        } catch (final Throwable t) {
        }
    }

    /**
     * Null or empty codes are skipped, so a bare code is always non-empty text in the array.
     */
    private static void addError(final JSONArray errors, final String error) {
        if (errors == null || error == null || error.isEmpty()) {
            return;
        }
        try {
            errors.put(error);
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Adds an object like {"unable_to_convert_price_floor":"abc"}; a null value is stored as an
     * empty string so that the key stays present.
     */
    private static void addError(final JSONArray errors, final String key, final String value) {
        if (errors == null || key == null || key.isEmpty()) {
            return;
        }
        try {
            final JSONObject err = new JSONObject();
            err.put(key, value == null ? "" : value);
            errors.put(err);
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Returns "" for a missing key, a JSON null or a non-string value. A numeric ad_unit_id of 123
     * therefore becomes "" and is reported as missing rather than converted.
     */
    private static String safeOptString(final JSONObject object, final String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        final Object value = object.opt(key);
        return value instanceof String ? (String) value : "";
    }

    /**
     * Every path element except the last must name a nested object; the last is read as a number
     * or a numeric string. A missing link or an empty key returns empty without recording an
     * error, leaving the caller to report the value as missing.
     */
    private static Optional<Double> optNestedDouble(final JSONObject root,
                                                    final JSONArray errors,
                                                    final String fieldName,
                                                    final String... path) {
        if (root == null || path == null || path.length == 0) {
            return Optional.empty();
        }
        JSONObject current = root;
        for (int i = 0; i < path.length - 1; ++i) {
            final String key = path[i];
            if (key == null || key.isEmpty()) {
                return Optional.empty();
            }
            current = current.optJSONObject(key);
            if (current == null) {
                return Optional.empty();
            }
        }
        final String leaf = path[path.length - 1];
        if (leaf == null || leaf.isEmpty()) {
            return Optional.empty();
        }
        try {
            final Object value = current.opt(leaf);
            if (value instanceof Number) {
                final double parsed = ((Number) value).doubleValue();
                if (!Double.isFinite(parsed)) {
                    addError(errors, "unable_to_convert_" + fieldName, String.valueOf(parsed));
                    return Optional.empty();
                }
                return Optional.of(parsed);
            }
            if (value instanceof String) {
                final String raw = (String) value;
                try {
                    final double parsed = Double.parseDouble(raw);
                    if (!Double.isFinite(parsed)) {
                        addError(errors, "unable_to_convert_" + fieldName, raw);
                        return Optional.empty();
                    }
                    return Optional.of(parsed);
                } catch (NumberFormatException ignored) {
                    addError(errors, "unable_to_convert_" + fieldName, raw);
                }
            }
        } catch (Throwable ignored) {
        }
        // Also reached when the leaf exists but is neither a number nor a string, so the caller
        // adds its own missing error.
        return Optional.empty();
    }
}
