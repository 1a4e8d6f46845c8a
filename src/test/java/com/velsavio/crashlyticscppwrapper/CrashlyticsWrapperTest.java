/*
 * Calls CrashlyticsWrapper's static entry points under Robolectric and compares, in order, the
 * Firebase calls that FirebaseRecorder logs as strings. configure clears the recorder and then
 * configures Firebase. Its initializeApp call is therefore the first line a test sees, unless the
 * test clears again.
 */
package com.velsavio.crashlyticscppwrapper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.velsavio.stubs.FirebaseRecorder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsWrapperTest {
    private Activity activity;

    @Before
    public void configure() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseRecorder.clear();
        CrashlyticsWrapper.configureFirebase(activity);
    }

    @Test
    public void setupCallsReachFirebase() {
        CrashlyticsWrapper.enableCrashReporting(activity);
        CrashlyticsWrapper.enableAnalyticsReporting(activity);
        // Type 1 is ANALYTICS_STORAGE, and status 0 gives GRANTED.
        CrashlyticsWrapper.updateAnalyticsConsent(activity, 1, 0);
        assertEquals(asList("app.initializeApp(com.velsavio.madsandroidsdk)",
                "crashlytics.setCrashlyticsCollectionEnabled(true)",
                "analytics.setAnalyticsCollectionEnabled(true)",
                "analytics.setConsent({ANALYTICS_STORAGE=GRANTED})"), FirebaseRecorder.calls());
    }

    @Test
    public void crashReportsReachCrashlytics() {
        FirebaseRecorder.clear();
        // The boolean last argument of setString and logException is written to the
        // terms_and_conditions key before the call's own work.
        CrashlyticsWrapper.setString("level", "12", false);
        // The user id goes to both Crashlytics and Analytics.
        CrashlyticsWrapper.setUserId("user-1");
        CrashlyticsWrapper.reportCurrentState("Menu");
        // Transition 1 logs EXIT and 0 logs ENTER, as the ordinal test shows.
        CrashlyticsWrapper.reportStateTransitions("Battle", 1);
        CrashlyticsWrapper.reportNotificationName("DailyBonus");
        // A name, code and reason become one recorded Exception with the message name (code):
        // reason, here load_failed (7): timeout.
        CrashlyticsWrapper.logException("load_failed", 7, "timeout", true);
        CrashlyticsWrapper.logException(new IllegalStateException("bad state"), false);
        assertEquals(asList("crashlytics.setCustomKey(terms_and_conditions, false)",
                "crashlytics.setCustomKey(level, 12)",
                "crashlytics.setUserId(user-1)",
                "analytics.setUserId(user-1)",
                "crashlytics.setCustomKey(current_state, Menu)",
                "crashlytics.log(Battle: EXIT)",
                "crashlytics.log(notification: DailyBonus)",
                "crashlytics.setCustomKey(terms_and_conditions, true)",
                "crashlytics.recordException(java.lang.Exception: load_failed (7): timeout)",
                "crashlytics.setCustomKey(terms_and_conditions, false)",
                "crashlytics.recordException(java.lang.IllegalStateException: bad state)"), FirebaseRecorder.calls());
    }

    @Test
    public void eventsReachAnalyticsWithTheirParameters() {
        FirebaseRecorder.clear();
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("level", 3);
        parameters.put("score", 2.5);
        parameters.put("hero", "knight");
        CrashlyticsWrapper.logEvent("level_up", parameters);
        // Non-null fields map to the ad_impression keys and null ones are left out. A null event
        // name falls back to ad_impression.
        CrashlyticsWrapper.logAdImpressionEvent("MAX", "NetA", "INTER", "unit-1", "USD", 0.01, null);
        CrashlyticsWrapper.logAdImpressionEvent("MAX", null, null, null, null, null, "custom_impression");
        // The expected map text lists keys alphabetically, not in the order they were put.
        assertEquals(asList("analytics.logEvent(level_up, {hero=knight, level=3, score=2.5})",
                "analytics.logEvent(ad_impression, {ad_format=INTER, ad_platform=MAX, ad_source=NetA, ad_unit_name=unit-1, currency=USD, value=0.01})",
                "analytics.logEvent(custom_impression, {ad_platform=MAX})"), FirebaseRecorder.calls());
    }

    @Test
    public void ordinalsFollowDeclarationOrderAndOutOfRangeThrows() {
        FirebaseRecorder.clear();
        // Types 0 to 3 follow declaration order AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA,
        // AD_PERSONALIZATION, and status 1 gives DENIED.
        for (int type = 0; type < 4; type++) CrashlyticsWrapper.updateAnalyticsConsent(activity, type, 1);
        CrashlyticsWrapper.reportStateTransitions("Shop", 0);
        assertEquals(asList("analytics.setConsent({AD_STORAGE=DENIED})", "analytics.setConsent({ANALYTICS_STORAGE=DENIED})",
                "analytics.setConsent({AD_USER_DATA=DENIED})", "analytics.setConsent({AD_PERSONALIZATION=DENIED})",
                "crashlytics.log(Shop: ENTER)"), FirebaseRecorder.calls());
        // Ordinals past the last value throw ArrayIndexOutOfBoundsException rather than being
        // ignored.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> CrashlyticsWrapper.updateAnalyticsConsent(activity, 4, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> CrashlyticsWrapper.reportStateTransitions("Shop", 2));
    }
}
