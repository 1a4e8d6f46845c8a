/*
 * Stand-in for the game engine's view manager (not rebuilt): it holds the display size and
 * the listeners that the engine asks for its default view.
 */
package com.velsavio.platform;

import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MCViewManager
{
    public interface MCViewManagerEventsListener
    {
        void onShowDefaultView(RelativeLayout parent);
    }

    public static int displayWidth;
    public static int displayHeight;

    private static final List<MCViewManagerEventsListener> listeners = new ArrayList<>();

    /** The engine starts its view manager afresh with each activity. */
    public static void init(int width, int height)
    {
        displayWidth = width;
        displayHeight = height;
        listeners.clear();
    }

    public static void addListener(MCViewManagerEventsListener listener)
    {
        listeners.add(listener);
    }

    public static void showDefaultView(RelativeLayout parent)
    {
        for (MCViewManagerEventsListener listener : new ArrayList<>(listeners))
        {
            listener.onShowDefaultView(parent);
        }
    }
}
