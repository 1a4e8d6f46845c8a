/*
 * Stand-in for what the Google Mobile Ads SDK's interstitial and rewarded preloaders share: per
 * preload id, a buffer filled up to its size with requests answered per MobileAds' settings; each
 * ad polled is replaced by a new request, and a failure with the buffer empty exhausts it.
 */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class PreloadPool<AdT> {

    private final Function<ResponseInfo, AdT> adFactory;
    private final Map<String, Deque<AdT>> buffers = new HashMap<>();
    private final Map<String, PreloadConfiguration> configurations = new HashMap<>();
    private final Map<String, PreloadCallbackV2> callbacks = new HashMap<>();

    public PreloadPool(Function<ResponseInfo, AdT> adFactory) {
        this.adFactory = adFactory;
    }

    public boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        buffers.put(preloadId, new ArrayDeque<>());
        configurations.put(preloadId, configuration);
        callbacks.put(preloadId, callback);
        for (int i = 0; i < configuration.getBufferSize(); i++) {
            request(preloadId);
        }
        return true;
    }

    public boolean isAdAvailable(String preloadId) {
        Deque<AdT> buffer = buffers.get(preloadId);
        return buffer != null && !buffer.isEmpty();
    }

    public AdT pollAd(String preloadId) {
        Deque<AdT> buffer = buffers.get(preloadId);
        AdT ad = buffer == null ? null : buffer.poll();
        if (ad != null) {
            request(preloadId);
        }
        return ad;
    }

    private void request(String preloadId) {
        Deque<AdT> buffer = buffers.get(preloadId);
        PreloadCallbackV2 callback = callbacks.get(preloadId);
        MobileAds.answer(configurations.get(preloadId).getAdRequest(), info -> {
            buffer.add(adFactory.apply(info));
            callback.onAdPreloaded(preloadId, info);
        }, error -> {
            callback.onAdFailedToPreload(preloadId, error);
            if (buffer.isEmpty()) {
                callback.onAdsExhausted(preloadId);
            }
        });
    }
}
