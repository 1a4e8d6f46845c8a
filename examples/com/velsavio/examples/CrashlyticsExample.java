/*
 * Plays the game side of crash and analytics reporting through `CrashlyticsWrapper`'s static
 * methods. The calls come in a fixed order: configure Firebase, enable crash and analytics
 * collection, and set consent, then the user, custom keys, states, events and two exceptions.
 * Finally, every call `FirebaseRecorder` captured is printed in the order it was recorded.
 */
package com.velsavio.examples;

import android.app.Activity;

import com.velsavio.crashlyticscppwrapper.CrashlyticsWrapper;
import com.velsavio.stubs.FirebaseRecorder;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the C++ game calling CrashlyticsWrapper's static methods, then prints what the Firebase
 * analytics and crash reporting stand-in recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashlyticsExample {

    @Test
    public void run() {
        // The activity only serves as the Context the wrapper's Firebase calls need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // `configureFirebase` comes first; `CrashlyticsBridge`, for one, drops analytics events
        // until its own `configureFirebase` has run.
        CrashlyticsWrapper.configureFirebase(activity);
        CrashlyticsWrapper.enableCrashReporting(activity);
        CrashlyticsWrapper.enableAnalyticsReporting(activity);
        CrashlyticsWrapper.updateAnalyticsConsent(activity, 1, 0); // ANALYTICS_STORAGE, GRANTED
        CrashlyticsWrapper.setUserId("player-1");
        CrashlyticsWrapper.setString("build", "1.2.3", true);
        CrashlyticsWrapper.reportCurrentState("MainMenu");
        CrashlyticsWrapper.reportStateTransitions("Battle", 0); // ENTER
        CrashlyticsWrapper.reportNotificationName("DailyReward");
        // Mixes an Int and a String. `CrashlyticsBridge.logEvent` stores an Int as a long and a
        // String as a string.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("level", 4);
        parameters.put("result", "won");
        CrashlyticsWrapper.logEvent("level_end", parameters);
        // The trailing null leaves the event name to the default; `CrashlyticsBridge` logs
        // "ad_impression" in that case.
        CrashlyticsWrapper.logAdImpressionEvent("MAX", "NetA", "INTER", "inter-1", "USD", 0.012, null);
        // Both `logException` forms are exercised: event name with code and description, and a
        // ready-made `Throwable`.
        CrashlyticsWrapper.logException("save_failed", 3, "disk full", true);
        CrashlyticsWrapper.logException(new IllegalStateException("no session"), true);

        // Prints the recorded calls in the order they were recorded.
        for (String call : FirebaseRecorder.calls()) {
            System.out.println(call);
        }
    }
}
