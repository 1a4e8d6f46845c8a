/*
 * Adapts a loaded AdSurge native ad to the Google Mobile Ads mapper. The constructor copies the
 * text, icon, AdChoices and a fresh MediaView into the mapper. trackViews later puts the
 * publisher's asset views into an AdSurge NativeAdView and registers them with the SDK. If the
 * publisher layout has no NativeAdView child, one is built, the container's children are moved
 * into it, and untrackView moves them back; the fields set in trackViews are the state untrackView
 * reads.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsurge.adn.ads.nativead.Image;
import com.adsurge.adn.ads.nativead.MediaView;
import com.adsurge.adn.ads.nativead.NativeAd;
import com.adsurge.adn.ads.nativead.NativeAdView;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps AdSurge Native Ad to Google Mobile Ads NativeAdMapper
 */
public class AdSurgeNativeAdMapper extends NativeAdMapper {

    /**
     * The AdSurge ad whose assets are copied here and which receives registerViewForInteraction;
     * getNativeAd also returns it.
     */
    private final NativeAd mNativeAd;
    /**
     * Created once in the constructor and reused by every trackViews call, so the view given to
     * Google Mobile Ads is the one placed into the NativeAdView.
     */
    private MediaView mMediaView;
    public static final double IMAGE_SCALE = 1.0;

    /**
     * True only while the tracked NativeAdView was built by trackViews; untrackView removes the
     * wrapper only in that case, then resets this to false.
     */
    private boolean mNativeAdViewCreatedByAdapter = false;
    private NativeAdView mTrackedNativeAdView;
    private ViewGroup mTrackedContainer;

    public AdSurgeNativeAdMapper(Context context, NativeAd nativeAd) {
        mNativeAd = nativeAd;

        setHeadline(nativeAd.getHeadline());

        setBody(nativeAd.getBody());

        setCallToAction(nativeAd.getCallToAction());

        // Set icon
        Image icon = nativeAd.getIcon();
        // The icon is skipped when it is absent or has no URL, which leaves the mapper without an
        // icon.
        if (icon != null && icon.getUrl() != null) {
            setIcon(new AdSurgeNativeMappedImage(icon.getUrl(), IMAGE_SCALE));
        }

        // Set media view
        setImages(new ArrayList<>());
        // The image list stays empty and ad content is shown through this MediaView instead.
        mMediaView = new MediaView(context);
        setMediaView(mMediaView);
        // False when the ad has no media content, so a missing media object is treated as having
        // no video.
        setHasVideoContent(nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent());

        // The AdChoices view is wrapped in a FrameLayout before it is handed over; with no
        // AdChoices view, nothing is set.
        if (nativeAd.getAdChoicesView() != null) {
            FrameLayout adChoicesContainer = new FrameLayout(context);
            adChoicesContainer.addView(nativeAd.getAdChoicesView());
            setAdChoicesContent(adChoicesContainer);
        }

        // The AdSurge SDK handles clicks and impressions itself.
        setOverrideClickHandling(true);
        // Because both overrides are on, clicks and impressions reach Google Mobile Ads only
        // through the loader's listener forwarding them to the mediation callback.
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        // Copy of the clickable views with the non-clickable ones added, so a key in both maps
        // keeps the non-clickable view; asset lookup uses only this merged map.
        Map<String, View> allAssetViews = new HashMap<>(clickableAssetViews);
        allAssetViews.putAll(nonClickableAssetViews);

        // The container must be a ViewGroup; any other view makes this cast throw
        // ClassCastException.
        ViewGroup adSurgeContainer = (ViewGroup) containerView;

        NativeAdView existingNativeAdView = null;
        // Only the first direct child that is a NativeAdView is used; deeper descendants are not
        // searched.
        for (int i = 0; i < adSurgeContainer.getChildCount(); i++) {
            View child = adSurgeContainer.getChildAt(i);
            if (child instanceof NativeAdView) {
                existingNativeAdView = (NativeAdView) child;
                break;
            }
        }

        NativeAdView nativeAdView;
        if (existingNativeAdView != null) {
            // We found the NativeAdView that the developer added
            nativeAdView = existingNativeAdView;
        } else {
            // We must create and manage our own NativeAdView and move the developer's views to inside it.
            nativeAdView = new NativeAdView(adSurgeContainer.getContext());
            mNativeAdViewCreatedByAdapter = true;

            // Children are snapshotted first because removing them while indexing the live list
            // shifts positions: with three children, only the first and third would be moved.
            ArrayList<View> childrenToMove = new ArrayList<>();
            for (int i = 0; i < adSurgeContainer.getChildCount(); i++) {
                childrenToMove.add(adSurgeContainer.getChildAt(i));
            }

            for (View child : childrenToMove) {
                adSurgeContainer.removeView(child);

                // A child is re-added only if removal really detached it, since adding a view that
                // still has a parent throws.
                if (child.getParent() == null) {
                    nativeAdView.addView(child);
                }
            }
        }

        // Google Mobile Ads asset keys: 3001 headline, 3004 body, 3003 icon, 3002 call to action
        View headlineView = allAssetViews.get("3001");
        if (headlineView != null) {
            nativeAdView.setHeadLineView(headlineView);
        }

        View bodyView = allAssetViews.get("3004");
        if (bodyView != null) {
            nativeAdView.setBodyView(bodyView);
        }

        View iconView = allAssetViews.get("3003");
        if (iconView != null) {
            nativeAdView.setIconView(iconView);
        }

        View ctaView = allAssetViews.get("3002");
        if (ctaView != null) {
            nativeAdView.setCallToActionView(ctaView);
        }

        // Set the MediaView we created
        nativeAdView.setMediaView(mMediaView);

        // Only views from the clickable map are registered as clickable, though every matched
        // asset view was assigned above.
        List<View> clickableViews = new ArrayList<>(clickableAssetViews.values());

        mNativeAd.registerViewForInteraction(nativeAdView, clickableViews);

        // The adapter-built wrapper is attached after registration and fills the container; a
        // publisher-supplied NativeAdView is already in place.
        if (mNativeAdViewCreatedByAdapter) {
            adSurgeContainer.addView(nativeAdView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Kept so untrackView can undo the wrapping without using its containerView argument.
        mTrackedNativeAdView = nativeAdView;
        mTrackedContainer = adSurgeContainer;
    }

    @Override
    public void untrackView(View containerView) {
        if (mNativeAdViewCreatedByAdapter && mTrackedNativeAdView != null && mTrackedContainer != null) {

            // Taking index 0 each time moves the children back in their original order.
            while (mTrackedNativeAdView.getChildCount() > 0) {
                View child = mTrackedNativeAdView.getChildAt(0);
                mTrackedNativeAdView.removeViewAt(0);
                mTrackedContainer.addView(child);
            }

            mTrackedContainer.removeView(mTrackedNativeAdView);
        }

        // State is cleared even when nothing was unwrapped, so the next trackViews starts fresh.
        mTrackedNativeAdView = null;
        mTrackedContainer = null;
        mNativeAdViewCreatedByAdapter = false;
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }
}
