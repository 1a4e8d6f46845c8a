/*
 * Stand-in for the game's in-house external-apps module: it keeps the activity it is given.
 */
package com.velsavio.externalappsmanager;

import android.app.Activity;

public class ExternalAppsManager
{
    public static Activity activity;

    public static void init(Activity activity)
    {
        ExternalAppsManager.activity = activity;
    }
}
