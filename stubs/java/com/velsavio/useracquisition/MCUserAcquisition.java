/*
 * Stand-in for the game's in-house attribution module (user acquisition through Adjust): it keeps
 * the activity, the deep links it tracks and whether the session is paused.
 */
package com.velsavio.useracquisition;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MCUserAcquisition
{
    public static Activity activity;
    public static final List<Uri> deepLinks = new ArrayList<>();
    public static boolean paused;

    public static void init(Activity activity)
    {
        MCUserAcquisition.activity = activity;
    }

    public static void trackDeepLink(Uri uri)
    {
        if (uri != null)
        {
            deepLinks.add(uri);
        }
    }

    public static void pauseAdjust()
    {
        paused = true;
    }

    public static void resumeAdjust()
    {
        paused = false;
    }
}
