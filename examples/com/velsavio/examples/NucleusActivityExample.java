/*
 * Launches `NucleusActivity` with a VIEW deep link, delivers a second link through `newIntent`,
 * then pauses and resumes it. Along the way it prints the static fields the in-house modules
 * expose. The screen qualifiers fix the display size, so the printed splash size and padding are
 * repeatable. Last, it starts the ANR watchdog while the main looper is left un-idled and prints
 * the native calls recorded.
 */
package com.velsavio.examples;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velsavio.applinks.AppLinksHandler;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.notifications.MCNotification;
import com.velsavio.nucleus.NucleusActivity;
import com.velsavio.stubs.NativeRecorder;
import com.velsavio.useracquisition.MCUserAcquisition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Launches the game's activity on the engine stand-in and prints what the in-house modules got. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class NucleusActivityExample {
    @Test
    public void run() throws Exception {
        ActivityController<NucleusActivity> controller = Robolectric.buildActivity(NucleusActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/shop"))).setup();
        NucleusActivity activity = controller.get();
        // The second link arrives on the already running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/event")));
        controller.pause();
        // `MCUserAcquisition.paused` is read right after the pause and again after the resume,
        // showing the activity's lifecycle reaching it.
        System.out.println("paused: attribution paused = " + MCUserAcquisition.paused);
        controller.resume();
        System.out.println("resumed: attribution paused = " + MCUserAcquisition.paused);

        // These static fields are read after the activity has set them up; a null one would fail
        // here.
        System.out.println("ExternalAppsManager activity: " + ExternalAppsManager.activity.getClass().getSimpleName());
        System.out.println("MCNotification launch link: " + MCNotification.launchIntent.getData() + ", FCM registered: " + MCNotification.fcmRegistered);
        System.out.println("MCUserAcquisition deep links: " + MCUserAcquisition.deepLinks);
        System.out.println("AppLinksHandler links: " + AppLinksHandler.links);
        // Reads back the value the activity stored under "APP_VERSION_NUMBER".
        System.out.println("stored version: " + activity.SharedPreferences_getString("APP_VERSION_NUMBER"));
        // The child at index 1 of the main layout is the view printed as the splash.
        View splash = activity.getMainLayout().getChildAt(1);
        System.out.println("splash: " + splash.getLayoutParams().width + "x" + splash.getLayoutParams().height
                + ", padding top " + splash.getPaddingTop() + ", bottom " + splash.getPaddingBottom());

        // The main looper is not idled for 300 ms: the watchdog sees the main thread hang.
        NativeRecorder.load();
        // Recording is loaded before the watchdog starts, so its native reports are captured.
        NucleusActivity.initAnrWatchDog(100, 10_000);
        Thread.sleep(300);
        // The watchdog is stopped before the recorded calls are read, so the printed list does not
        // change afterwards.
        NucleusActivity.stopAnrWatchdog();
        System.out.println("native calls: " + NativeRecorder.calls());
    }
}
