/*
 * Main activity that sets up the native-rendered game view and the in-house modules. onCreate
 * picks the renderer, runs the inherited setup and adds a view that keeps requesting draws. It
 * then registers for view-manager events and schedules a wipe of cached resources when the app
 * version changed or a cleanup was forced. Last, it starts the modules and passes the launch
 * intent to deep-link tracking and app-link handling. onNewIntent repeats the intent handling, and
 * a static ANR watchdog, replaced on each initAnrWatchDog call, reports main-thread stalls to
 * native code and ends the process past a hard limit.
 */
package com.velsavio.nucleus;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.anrwatchdog.ANRWatchDog;
import com.velsavio.applinks.AppLinksHandler;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.platform.MCViewManager;
import com.velsavio.useracquisition.MCUserAcquisition;
import com.velsavio.windowmanager.GraphicsManager;

import java.io.File;

/*
 * This class will load all the necessary in-house and external 3rd party modules. To integrate
 * a new module:
 *
 * 1) Create new init function for the new module, e.g. init_new_module().
 * 2) Call this new function on the loadExternalModules() function.
 */

public class NucleusActivity extends cocojava implements MCViewManager.MCViewManagerEventsListener
{
    private String TAG = this.getClass().getSimpleName();

    /**
     * Static so stopAnrWatchdog and a later initAnrWatchDog can reach the running instance.
     */
    private static ANRWatchDog _anrWatchDog;

    @Override
    public void onShowDefaultView(RelativeLayout parent)
    {
        try
        {
            // Positions are set for a 3840-pixel-tall layout and scaled to the real height.
            // Example: displayHeight 1920 gives scaleFactor 0.5, content_y 364 (729.6 × 0.5 =
            // 364.8, truncated), content_height_scaled 200 and bottom padding 1920 − 200 − 364 =
            // 1356. The image therefore fits into a 200-pixel band that starts 364 pixels down.
            float content_height = 729.6f;
            float scaleFactor = (MCViewManager.displayHeight) / 3840.0f;

            int content_y = (int) (content_height * scaleFactor);

            ImageView view = new ImageView(this);
            // Resources are looked up by name at run time rather than through generated R fields.
            int resId = getResources().getIdentifier("intro_background", "drawable", getPackageName());
            view.setImageResource(resId);
            view.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth, MCViewManager.displayHeight));

            int content_height_scaled = (int) (400 * scaleFactor);
            view.setPadding(0, content_y, 0, MCViewManager.displayHeight - content_height_scaled - content_y);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            resId = getResources().getIdentifier("intro_background_color", "color", getPackageName());
            view.setBackgroundColor(getResources().getColor(resId));

            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    // Dropping the drawable on detach releases the view's reference to the
                    // background image.
                    ImageView imageView = (ImageView)v;
                    imageView.setImageDrawable(null);
                }
            });
            parent.addView(view);
        }
        catch (Exception e)
        {
            // Any failure while building the view shows the low-storage message instead of the
            // placeholder.
            displayLowStorageMessage();
        }
    }

    public static void stopAnrWatchdog () {
        if (_anrWatchDog != null) {
            _anrWatchDog.interrupt();
        }
    }

    public static void initAnrWatchDog (int anrTimeout, final int anrForcedClosureTimeout) {
        // Interrupting the previous watchdog first keeps only one instance running.
        if (_anrWatchDog != null) {
            _anrWatchDog.interrupt();
        }

        // Init ANR Watchdog
        _anrWatchDog = new ANRWatchDog(anrTimeout);
        _anrWatchDog.setIgnoreDebugger(true);
        _anrWatchDog.setReportMainThreadOnly();
        _anrWatchDog.setANRInterceptor((duration) -> {
            // The result is the time left before forced closure. Example: anrForcedClosureTimeout
            // 10000 and a 4000 ms stall give 6000, so native code is told and 6000 is returned to
            // the watchdog. A stall of 10000 ms or more kills the process instead.
            long timeout = anrForcedClosureTimeout - duration;
            if (timeout > 0) {
                onANRInterceptedNative();
            }
            else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return timeout;
        });
        _anrWatchDog.start();
    }

    /**
     * Overload that sends the runnable to the GL thread context.
     */
    public void queueEvent(Runnable runnable){
        this.queueEvent(ThreadingContext.GlThread, runnable);
    }

    /**
     * Called from onCreate after the cleanup decision and before the launch intent is handled.
     */
    protected void loadExternalModules()
    {
        ExternalAppsManager.init(this);
        MCNotification.init(getIntent());
        MCNotification.registerFCM();
        MCUserAcquisition.init(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Chosen before super.onCreate runs the inherited setup.
        GraphicsManager.setRendererType(GraphicsManager.RendererType.NativeWindow);

        super.onCreate(savedInstanceState);

        // Force render thread to remain active
        getMainLayout().addView(new View(this)
        {
            @Override
            protected void onDraw(Canvas canvas)
            {
                // Invalidating a 1×1 region on every draw requests the next draw, so this view
                // never stops drawing.
                invalidate(0,0,1,1);
            }
        });

        MCViewManager.addListener(this);

        Intent intent = getIntent();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String savedVersionNumber = SharedPreferences_getString("APP_VERSION_NUMBER");
        final String versionNumber = getAppVersionNumber();

        // Cleanup is scheduled when the stored version differs from the installed one or when the
        // forced-cleanup flag is 1.
        if (!versionNumber.equals(savedVersionNumber) || SharedPreferences_getInt("FORCE_CLEANUP") == 1)
        {
            final File filesDir = getFilesDir();
            // The wipe is stored in mUpdateRunable and flagged through mUpdateRunableCall, not run
            // here.
            mUpdateRunable = new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "clearing files");
                    File resourceDirFile = new File(filesDir, "Contents/Resources");
                    // mkdirs makes sure the directory exists before it is listed.
                    resourceDirFile.mkdirs();

                    for (File file : resourceDirFile.listFiles())
                    {
                        if (file.isFile())
                        {
                            // NSUserDefaults.plist survives the wipe, while every other file and
                            // subdirectory under Contents/Resources is deleted.
                            if (file.getName().compareTo("NSUserDefaults.plist") != 0)
                            {
                                Log.i(TAG, file.getName());
                                file.delete();
                            }
                        }
                        else
                        {
                            deleteDirectory(file);
                        }
                    }
                    Log.i(TAG, "files cleared");

                    // The version is saved only once the wipe finishes, so a wipe that never
                    // completes is scheduled again on the next launch. The force flag, by
                    // contrast, is cleared at once below.
                    SharedPreferences_setString("APP_VERSION_NUMBER", versionNumber);
                }
            };
            SharedPreferences_setInt("FORCE_CLEANUP", 0);
            mUpdateRunableCall = true;
        }

        loadExternalModules();

        // Cold starts pass their intent here, and onNewIntent does the same for intents delivered
        // to the running activity.
        MCUserAcquisition.trackDeepLink(intent.getData());
        AppLinksHandler.handle(intent);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        MCUserAcquisition.trackDeepLink(intent.getData());
        AppLinksHandler.handle(intent);
        Log.i(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to user acquisition so it follows the activity lifecycle.
        MCUserAcquisition.pauseAdjust();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCUserAcquisition.resumeAdjust();
    }

    /**
     * Implemented in native code and called from the watchdog interceptor while a stall is still
     * under the forced-closure limit.
     */
    private static native void onANRInterceptedNative();
}
