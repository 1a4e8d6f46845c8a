/*
 * Stand-in for an Amazon publisher services bid (com.amazon.device.ads.DTBAdResponse); the MAX
 * stand-in reads its bid when it is handed in as a local extra.
 */
package com.amazon.device.ads;

public class DTBAdResponse {

    private final double bid;

    public DTBAdResponse(double bid) {
        this.bid = bid;
    }

    /** What the Amazon ad earns in USD per impression. */
    public double getBid() {
        return bid;
    }
}
