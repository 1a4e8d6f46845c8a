/*
 * Stand-in for the game's in-house app-links module: it keeps the links of the intents it handles.
 */
package com.velsavio.applinks;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AppLinksHandler
{
    public static final List<Uri> links = new ArrayList<>();

    public static void handle(Intent intent)
    {
        if (intent.getData() != null)
        {
            links.add(intent.getData());
        }
    }
}
