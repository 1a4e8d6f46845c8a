/*
 * Stand-in for the Amazon publisher services custom event for Google Mobile Ads
 * (com.amazon.admob_adapter.APSAdMobCustomEvent): the class that keys the Amazon network extras
 * bundle on an AdMob request.
 */
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {
}
