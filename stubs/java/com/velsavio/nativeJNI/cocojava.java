/*
 * Stand-in for the game engine's activity (not rebuilt): it lays out the main view, keeps the
 * engine's preferences, and on its first frame shows the default view and runs the update that
 * the game asked for. The stand-in has no render thread: its events run on the main looper.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.platform.MCViewManager;

import java.io.File;

/**
 * onCreate resets MCViewManager, which drops its listeners, then posts onFirstFrame, so listeners
 * added afterwards, even in a subclass's onCreate after super, are shown the default view. A
 * pending mUpdateRunable runs there once, with its flag cleared first. queueEvent ignores its
 * context argument.
 */
public class cocojava extends Activity
{
    protected Runnable mUpdateRunable;
    protected boolean mUpdateRunableCall;

    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MCViewManager.init(metrics.widthPixels, metrics.heightPixels);
        mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);
        queueEvent(ThreadingContext.GlThread, this::onFirstFrame);
    }

    private void onFirstFrame()
    {
        MCViewManager.showDefaultView(mainLayout);
        if (mUpdateRunableCall)
        {
            mUpdateRunableCall = false;
            mUpdateRunable.run();
        }
    }

    public RelativeLayout getMainLayout()
    {
        return mainLayout;
    }

    public void queueEvent(ThreadingContext context, Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private SharedPreferences preferences()
    {
        return getSharedPreferences("cocojava", MODE_PRIVATE);
    }

    public String SharedPreferences_getString(String key)
    {
        return preferences().getString(key, "");
    }

    public void SharedPreferences_setString(String key, String value)
    {
        preferences().edit().putString(key, value).commit();
    }

    public int SharedPreferences_getInt(String key)
    {
        return preferences().getInt(key, 0);
    }

    public void SharedPreferences_setInt(String key, int value)
    {
        preferences().edit().putInt(key, value).commit();
    }

    /** The package's version code. */
    public String getAppVersionNumber()
    {
        try
        {
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static boolean deleteDirectory(File path)
    {
        File[] files = path.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory()) deleteDirectory(file);
                else file.delete();
            }
        }
        return path.delete();
    }

    public void displayLowStorageMessage()
    {
        Toast.makeText(this, "Not enough storage space to start the game.", Toast.LENGTH_LONG).show();
    }
}
