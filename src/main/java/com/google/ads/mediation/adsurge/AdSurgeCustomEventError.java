package com.google.ads.mediation.adsurge;

import androidx.annotation.IntDef;

import com.adsurge.adn.ads.AdSurgeAdError;
import com.google.android.gms.ads.AdError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Errors reported by the AdSurge AdMob adapter.
 * These errors are passed to AdMob via
 * {@link com.google.android.gms.ads.mediation.MediationAdLoadCallback#onFailure} and related
 * callbacks. Codes 101-103 are adapter-specific validation errors, while other codes are mapped
 * from {@link AdSurgeAdError} when the SDK reports an error.
 */
public class AdSurgeCustomEventError {

    /**
     * Error domain of the AdSurge Mediation Adapter.
     */
    public static final String CUSTOM_EVENT_ERROR_DOMAIN = "com.google.ads.mediation.adsurge";

    /**
     * Error domain of the AdSurge SDK.
     */
    public static final String ADSURGE_SDK_DOMAIN = "com.adsurge.adn";

    /**
     * The AdSurge adapter was called to load an ad, but no ad unit ID was provided.
     * This is set within the server "parameter" field of the ad source configuration.
     */
    public static final int ERROR_NO_AD_UNIT_ID = 101;

    /**
     * Indicates an ad is not available to be shown.
     */
    public static final int ERROR_AD_NOT_AVAILABLE = 102;

    /**
     * The AdSurge custom event was called to show an ad, but no Activity context was provided.
     */
    public static final int ERROR_NO_ACTIVITY_CONTEXT = 103;

    /** Prevents instantiation. */
    private AdSurgeCustomEventError() {
    }

    /**
     * Creates an error for a load request without an ad unit ID.
     */
    public static AdError createCustomEventNoAdIdError() {
        // Returned when parseAdUnitId yields null. The load then fails before any SDK request.
        String errorMessage = "Ad unit id is empty";
        return new AdError(ERROR_NO_AD_UNIT_ID, errorMessage, CUSTOM_EVENT_ERROR_DOMAIN);
    }

    /**
     * Show failed because no ad is available to show.
     */
    public static AdError createCustomEventAdNotAvailableError() {
        // Used when show is called with no loaded ad, or one that is no longer valid.
        String errorMessage = "No ads to show";
        return new AdError(ERROR_AD_NOT_AVAILABLE, errorMessage, CUSTOM_EVENT_ERROR_DOMAIN);
    }

    /**
     * Show failed due to missing Activity context.
     */
    public static AdError createCustomEventNoActivityContextError() {
        String errorMessage = "An activity context is required to show the ad";
        return new AdError(ERROR_NO_ACTIVITY_CONTEXT, errorMessage, CUSTOM_EVENT_ERROR_DOMAIN);
    }

    /**
     * Maps an {@link AdSurgeAdError} to an {@link AdError} for AdMob.
     * <p>
     * The original AdSurge error code is preserved as the AdMob error code,
     * and the error message is passed through. The error domain is set to
     * the AdSurge SDK domain to indicate the source of the error.
     *
     * @param adSurgeError the error reported by the AdSurge SDK
     * @return an AdMob-compatible error
     */
    public static AdError createAdSurgeSdkError(AdSurgeAdError adSurgeError) {
        // The SDK may report a failure with no error object: it still reaches AdMob, as no ad available.
        if (adSurgeError == null) {
            return createCustomEventAdNotAvailableError();
        }
        // SDK codes pass through unchanged and may equal 101-103, so the domain, not the code,
        // separates SDK errors from adapter errors.
        return new AdError(adSurgeError.getErrorCode(), adSurgeError.getErrorMsg(), ADSURGE_SDK_DOMAIN);
    }

    /**
     * Error codes that are used within the AdSurge AdMob adapter implementation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // Lists only the adapter's own codes, so SDK codes from createAdSurgeSdkError fall
            // outside it. With SOURCE retention this is a lint-time check only.
            ERROR_NO_AD_UNIT_ID,
            ERROR_AD_NOT_AVAILABLE,
            ERROR_NO_ACTIVITY_CONTEXT
    })
    public @interface AdSurgeCustomEventErrorCode {
    }
}
