/*
 * Drives NucleusActivity through Robolectric. It checks the launch-time cleanup of
 * Contents/Resources, which runs only when the package version code differs from the stored one or
 * FORCE_CLEANUP is set. It also checks that modules get the activity, that deep links from the
 * launch and later intents are tracked, that pause and resume are forwarded, how the splash is
 * placed, and the ANR watchdog. Module effects are read from static fields of those module
 * classes; the two deep-link lists are static and are cleared before each test. Watchdog tests
 * read native calls from NativeRecorder and kills from ShadowProcess.
 */
package com.velsavio.nucleus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.widget.ImageView;

import com.velsavio.applinks.AppLinksHandler;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.madsandroidsdk.R;
import com.velsavio.notifications.MCNotification;
import com.velsavio.stubs.NativeRecorder;
import com.velsavio.useracquisition.MCUserAcquisition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h1920dp-mdpi")
public class NucleusActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The directory that the activity's cleanup empties.
     */
    private final File resources = new File(app.getFilesDir(), "Contents/Resources");

    @Before
    public void clearModules() {
        MCUserAcquisition.deepLinks.clear();
        AppLinksHandler.links.clear();
    }

    private static ActivityController<NucleusActivity> launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so each call is a full
        // launch.
        return Robolectric.buildActivity(NucleusActivity.class, intent).setup();
    }

    /** Game data under Contents/Resources: a file, a folder, and the kept user defaults. */
    private void writeGameData() throws Exception {
        new File(resources, "pack").mkdirs();
        for (String name : new String[] {"NSUserDefaults.plist", "level.bin", "pack/art.png"}) {
            // The folder and its file test that whole subtrees are removed, not only top-level
            // files.
            new File(resources, name).createNewFile();
        }
    }

    private List<String> gameData() {
        // Only top-level names are listed, so the folder shows as "pack"; sorting fixes the order
        // for comparison.
        String[] names = resources.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void firstLaunchClearsResourcesButTheUserDefaultsAndStoresTheVersion() throws Exception {
        writeGameData();
        NucleusActivity activity = launch(new Intent()).get();

        assertEquals(List.of("NSUserDefaults.plist"), gameData());
        // The version is stored as a string; the test's package info reports version code 0 until
        // a test raises it.
        assertEquals("0", activity.SharedPreferences_getString("APP_VERSION_NUMBER"));
    }

    @Test
    public void cleanupRunsOnlyOnAVersionChangeOrForceCleanup() throws Exception {
        // Every launch shares one preference store, so this first activity is kept to read and
        // write it afterwards.
        NucleusActivity first = launch(new Intent()).get();
        writeGameData();
        // Same version and no flag: nothing is removed.
        launch(new Intent());
        assertEquals(List.of("NSUserDefaults.plist", "level.bin", "pack"), gameData());

        // Raising the version code to 2 makes the next launch see a change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        launch(new Intent());
        assertEquals(List.of("NSUserDefaults.plist"), gameData());
        assertEquals("2", first.SharedPreferences_getString("APP_VERSION_NUMBER"));

        writeGameData();
        // Set at an unchanged version to force a cleanup; the launch resets it to 0.
        first.SharedPreferences_setInt("FORCE_CLEANUP", 1);
        launch(new Intent());
        assertEquals(List.of("NSUserDefaults.plist"), gameData());
        assertEquals(0, first.SharedPreferences_getInt("FORCE_CLEANUP"));
    }

    @Test
    public void modulesAreLoadedAndDeepLinksTrackedAndHandled() {
        Uri launchLink = Uri.parse("game://open/shop");
        Uri laterLink = Uri.parse("game://open/event");
        ActivityController<NucleusActivity> controller = launch(new Intent(Intent.ACTION_VIEW, launchLink));
        NucleusActivity activity = controller.get();
        assertSame(activity, ExternalAppsManager.activity);
        assertSame(activity, MCUserAcquisition.activity);
        // Notifications keep the whole launch intent, so its data is the launch link.
        assertEquals(launchLink, MCNotification.launchIntent.getData());
        assertTrue(MCNotification.fcmRegistered);

        // newIntent delivers onNewIntent; both modules must record the later link after the launch
        // link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, laterLink));
        assertEquals(List.of(launchLink, laterLink), MCUserAcquisition.deepLinks);
        assertEquals(List.of(launchLink, laterLink), AppLinksHandler.links);
    }

    @Test
    public void pauseAndResumeReachAttribution() {
        ActivityController<NucleusActivity> controller = launch(new Intent());
        controller.pause();
        assertTrue(MCUserAcquisition.paused);
        controller.resume();
        assertFalse(MCUserAcquisition.paused);
    }

    @Test
    public void defaultViewShowsTheSplashPlacedAndSizedFromTheDisplay() {
        NucleusActivity activity = launch(new Intent()).get();
        // Child 1 of the main layout is the splash.
        ImageView splash = (ImageView) activity.getMainLayout().getChildAt(1);

        assertEquals(960, splash.getLayoutParams().width);
        assertEquals(1920, splash.getLayoutParams().height);
        assertEquals(364, splash.getPaddingTop());
        // The padding leaves 1920 − 364 − 1356 = 200 pixels, starting 364 from the top, for the
        // drawable.
        assertEquals(1356, splash.getPaddingBottom());
        assertEquals(R.drawable.intro_background, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.intro_background_color), ((ColorDrawable) splash.getBackground()).getColor());
    }

    /** Waits up to five seconds; the main looper is never idled meanwhile, so the main thread hangs. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Sleeps on the test thread in 10 ms steps; returns true once the condition holds, or
        // false after 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    @Test
    public void aHangOfTheMainThreadReachesNativeCodeUntilTheWatchdogStops() throws Exception {
        NativeRecorder.load();
        // Drops calls recorded earlier so only this hang is counted.
        NativeRecorder.clear();
        // With 60_000 as the second argument, no kill must happen within the wait of at most five
        // seconds; the next test's 100 expects one.
        NucleusActivity.initAnrWatchDog(50, 60_000);
        boolean intercepted = await(() -> NativeRecorder.calls().contains("onANRInterceptedNative()"));
        // Stopped before asserting, so a failed assertion does not leave the watchdog running.
        NucleusActivity.stopAnrWatchdog();
        assertTrue(intercepted);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aHangPastTheForcedClosureTimeoutKillsTheProcess() throws Exception {
        NativeRecorder.load();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A killed process never reaches the watchdog's ANRError, thrown once the interceptor returns.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        try {
            NucleusActivity.initAnrWatchDog(50, 100);
            boolean killed = await(() -> ShadowProcess.wasKilled(Process.myPid()));
            NucleusActivity.stopAnrWatchdog();
            assertTrue(killed);
        } finally {
            // Joining the watchdog thread before the old handler is restored means an error it
            // throws while ending reaches the empty handler.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("|ANR-WatchDog|")) thread.join(1000);
            }
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
