/*
 * Stand-in for Amazon publisher services' MRAID policy (com.amazon.device.ads.MRAIDPolicy).
 */
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
