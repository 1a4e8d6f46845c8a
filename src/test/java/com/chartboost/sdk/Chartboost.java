package com.chartboost.sdk;

/** Test fixture: an ad network SDK on the class path, so that the network history has a network to send. */
public class Chartboost {
}
