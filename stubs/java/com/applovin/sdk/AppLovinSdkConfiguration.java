/*
 * Stand-in for the AppLovin MAX SDK configuration handed to the initialization listener
 * (com.applovin.sdk.AppLovinSdkConfiguration); its callers read nothing from it.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
