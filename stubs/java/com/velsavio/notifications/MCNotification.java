/*
 * Stand-in for the game's in-house notifications module: it keeps the launch intent and whether
 * push registration (FCM) was asked for.
 */
package com.velsavio.notifications;

import android.content.Intent;

public class MCNotification
{
    public static Intent launchIntent;
    public static boolean fcmRegistered;

    public static void init(Intent intent)
    {
        launchIntent = intent;
    }

    public static void registerFCM()
    {
        fcmRegistered = true;
    }
}
