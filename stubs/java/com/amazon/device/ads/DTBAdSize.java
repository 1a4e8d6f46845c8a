/*
 * Stand-in for an Amazon publisher services slot size (com.amazon.device.ads.DTBAdSize); the
 * stand-in bids the same for every slot and size.
 */
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public class DTBAdSize {

    public DTBAdSize(int width, int height, @NonNull String slotUUID) {
    }

    public static class DTBVideo extends DTBAdSize {

        public DTBVideo(int width, int height, @NonNull String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
