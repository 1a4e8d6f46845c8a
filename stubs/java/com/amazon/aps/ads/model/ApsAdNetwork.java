/*
 * Stand-in for the Amazon publisher services mediation names (com.amazon.aps.ads.model.ApsAdNetwork).
 */
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
