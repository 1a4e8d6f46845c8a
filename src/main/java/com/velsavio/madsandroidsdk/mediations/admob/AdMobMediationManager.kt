/*
 * Connects the SDK's mediation layer to the Google Mobile Ads SDK. It creates the AdMob banner,
 * interstitial, MREC and rewarded wrappers, and writes privacy, content-rating and test settings
 * into the global MobileAds request configuration. It also pushes consent flags into partner
 * network classes by reflection. Initialization runs in a fixed order: the optional Amazon manager
 * first, then MobileAds.initialize, whose callback starts interstitial and rewarded preloads and
 * only then reports success. Preload requests read two pieces of state set elsewhere in the
 * object: AdMobConsent.rdpEnabled from the do-not-sell policy and amazonManager from
 * initialization. waitForPreload parks one CompletableDeferred per ad unit in
 * preloadPendingLoadRequests until it completes.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.Network
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtection
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.kotlin
import kotlin.reflect.full.companionObjectInstance
import org.json.JSONObject

/**
 * Singleton, so the pending-preload map and the Amazon manager are shared by every ad unit and
 * every caller in the process.
 */
object AdMobMediationManager : AMediationManager() {

    override val mediation = Mediation.AdMob

    /**
     * Adapter version reported to the base manager; it is a fixed literal, not read from the
     * Google Mobile Ads SDK at runtime.
     */
    override val version: String = "5.0.0.0"

    /**
     * Keyed by ad unit id, with at most one deferred per id: waitForPreload overwrites any earlier
     * entry for the same id, and removePendingPreload drops the id once the deferred completes.
     */
    internal val preloadPendingLoadRequests = mutableMapOf<String, CompletableDeferred<Boolean>>()

    /**
     * Set only by initMediation, when a non-empty Amazon key exists and getAmazonManager returns a
     * manager. Otherwise it stays null, and startPreloads then builds requests without Amazon
     * data.
     */
    internal var amazonManager: AAmazonManager? = null

    /**
     * Each create method returns a new wrapper bound to one ad unit id and its listener; this
     * object keeps no reference to the ads it returns.
     */
    override fun createMediationBannerAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdBanner = AdMobBanner(adUnitId, adEventListener)

    override fun createMediationInterstitialAd(
        adUnitId: String,
        adEventListener: IMediationAdEventListener
    ): IMediationAdInterstitial = AdMobInterstitialAd(adUnitId, adEventListener)

    override fun createMediationMRECAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdMREC = AdMobMrecAd(adUnitId, adEventListener)

    override fun createMediationRewardedVideoAd(
        adUnitId: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): IMediationAdRewardedVideo = AdMobRewardedVideo(adUnitId, adEventListener)

    /**
     * Hashes the Android id and advertising id through AdMobUtils.md5TestDeviceId. A null result
     * becomes the empty string, so callers always get a non-null value.
     */
    override fun getMediationTestDeviceId(initParameters: MediationInitParameters): String {
        return AdMobUtils.md5TestDeviceId(initParameters.androidId, initParameters.advertisingId) ?: ""
    }

    /**
     * The Amazon manager is set up before Google Mobile Ads. The function returns right after
     * MobileAds.initialize is called; preloads and the success signal come later from the
     * initialization callback, so returning does not mean initialization has finished.
     */
    override suspend fun initMediation(context: Context, parameters: MediationInitParameters) {
        // A null key skips Amazon entirely, an empty key only logs, and any other key goes on to
        // create and initialize the manager.
        Configs.getAmazonMediationKey(mediation)?.let {
            if (it.isEmpty()) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AdMob - Invalid Amazon Key - AmazonKey: $it"
                )
            } else {
                // The manager is looked up by a fully qualified class name. A null result leaves
                // amazonManager unset and skips Amazon initialization without raising an error.
                AAmazonManager.getAmazonManager(
                    mediation,
                    "com.velsavio.madsandroidsdk.mediations.admob.amazon.AdMobAmazonManager"
                )?.also { amazonManager ->
                    AdMobMediationManager.amazonManager = amazonManager
                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "MAds SDK - AdMob - Initializing Amazon SDK - Amazon Key: $it"
                    )
                    // The key comes from Configs, and the debug-log and test-mode flags come
                    // straight from the init parameters.
                    amazonManager.initialize(
                        context,
                        it,
                        parameters.isDebugLogsEnabled,
                        parameters.isTestModeEnabled
                    )
                }
            }
        }

        // The callback receives the InitializationStatus and hands off to onMobileAdsInitialized,
        // which is where preloads start.
        MobileAds.initialize(context) {
            onMobileAdsInitialized(parameters, it)
        }
    }

    /**
     * Banner never counts as preloaded; any other format does when its ad unit has a buffer size
     * above zero. Example: Interstitial with buffer 3 gives true, Interstitial with buffer 0 gives
     * false, and Banner with buffer 3 gives false.
     */
    internal fun isPreloadEnabled(adFormat: AdFormat, adUnitId: String): Boolean {
        return adFormat != AdFormat.Banner && Configs.getPreloadBuffer(adUnitId) > 0
    }

    /**
     * Starts from the current MobileAds request configuration and changes only the relevant tags,
     * so test device ids and other earlier settings are kept. Under a GDPR policy the flag maps to
     * the under-age-of-consent tag. Under any other policy, including a null one, it maps to the
     * child-directed (COPPA) tag.
     */
    override fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean) {
        val configBuilder: RequestConfiguration.Builder
        if (dataProtectionPolicy is DataProtectionPolicyGDPR) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AdMob - Children Privacy Protection - GDPR - Enabled: $enabled"
            )
            configBuilder =
                MobileAds.getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent(
                    if (enabled) {
                        RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                    } else {
                        RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
                    }
                )
        } else {
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AdMob - Children Privacy Protection - COPPA - Enabled: $enabled"
            )
            configBuilder =
                MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(
                    if (enabled) {
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    } else {
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                    }
                )
        }

        // Enabling protection also caps the rating at G. Disabling it adds no rating, so a G cap
        // set by an earlier enabled call is not lifted here.
        if (enabled) {
            configBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
            val contentRating = ContentRating.G
            val description = contentRating.description
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AdMob - Setting Content Rating - ContentRating: $contentRating - Description: $description"
            )
        }

        // Writes tags and rating back in one call, replacing the global configuration object with
        // the rebuilt one.
        MobileAds.setRequestConfiguration(configBuilder.build())

        // The BidMachine and Velsavio flags are only ever pushed as true here. Passing enabled =
        // false makes no call to them.
        if (enabled) {
            Network.BidMachine.dataProtectionProviderClass?.also { clazz ->
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AdMob - BidMachine SDK - Children Privacy Protection - COPPA - Enabled: true"
                )
                // setCoppa is looked up with java.lang.Boolean (javaObjectType), while the call
                // below uses primitive boolean. getMethod matches parameter types exactly, so each
                // must match the partner signature. The Class object is passed as receiver, which
                // Method.invoke ignores for static methods.
                clazz.getMethod("setCoppa", Boolean::class.javaObjectType).invoke(clazz, true)
            }

            Network.Velsavio.dataProtectionProviderClass?.also { clazz ->
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AdMob - Velsavio SDK - Children Privacy Protection- COPPA - Enabled: true"
                )
                clazz.getMethod("setAgeRestrictedUser", Boolean::class.java).invoke(clazz, true)
            }
        }
    }

    /**
     * When childrenOnlineProtectionPolicy is true the call is ignored, so the G cap from the
     * children-protection path cannot be raised; false or null lets it through. Example:
     * protection on with rating MA leaves G in place, and protection off with rating T sets
     * MAX_AD_CONTENT_RATING_T.
     */
    override fun setMediationContentRating(contentRating: ContentRating) {
        if (childrenOnlineProtectionPolicy != true) {
            // The when is an expression with no else, so it must cover every ContentRating value;
            // a new rating has to be mapped here before this compiles.
            val apiContentRating = when (contentRating) {
                ContentRating.G -> RequestConfiguration.MAX_AD_CONTENT_RATING_G
                ContentRating.PG -> RequestConfiguration.MAX_AD_CONTENT_RATING_PG
                ContentRating.T -> RequestConfiguration.MAX_AD_CONTENT_RATING_T
                ContentRating.MA -> RequestConfiguration.MAX_AD_CONTENT_RATING_MA
            }

            // Reads and rebuilds the current configuration so that child-directed tags and test
            // device ids set earlier stay intact.
            val configBuilder = MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(apiContentRating)

            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AdMob - Setting Content Rating - ContentRating: ${contentRating.name} - Description: ${contentRating.description}"
            )

            MobileAds.setRequestConfiguration(configBuilder.build())
        }
    }

    /**
     * Does nothing when MediationUtils.context is null. A network is configured only when its
     * dataProtectionProviderClass is non-null. Each value sent to a network is also passed to
     * AdMobConsent.setDataProtection with the matching DataProtection kind. Both inner whens list
     * every Network entry without an else, so a new entry must be placed in each of them.
     */
    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {
        MediationUtils.context?.let { context ->
            when (dataProtection) {
                is DataProtectionPolicyGDPR -> {
                    // For GDPR, the value sent to each network is optIn AND that network's own
                    // getConsentFromProvider result. Because && short-circuits, the provider is
                    // not queried when optIn is false. Example: optIn true with the provider
                    // reporting false sends false.
                    val consent = dataProtection.optIn
                    val activity = context as? Activity
                    // This clears the "rdp" extra and any "gad_rdp" flag stored by an earlier
                    // do-not-sell policy. The stored flag is cleared only when the context is an
                    // Activity; otherwise it is left untouched.
                    AdMobConsent.rdpEnabled = null
                    activity?.getPreferences(Context.MODE_PRIVATE)?.edit()?.remove("gad_rdp")?.commit()

                    Network.entries.forEach { network ->
                        when (network) {
                            // The Google networks get no reflective call in the GDPR branch; the
                            // only Google-side change here is the rdp reset above.
                            Network.AdMob, Network.GoogleAdManager -> Unit

                            Network.AppLovin -> network.dataProtectionProviderClass?.also { clazz ->
                                val hasUserConsent = consent && network.getConsentFromProvider(context)
                                clazz.getMethod("setHasUserConsent", Boolean::class.java).invoke(clazz, hasUserConsent)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, hasUserConsent)
                            }

                            Network.BidMachine -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                // Every GDPR call marks BidMachine as subject to GDPR before
                                // setting consent. setSubjectToGDPR takes a boxed Boolean, while
                                // setConsentStatus takes a primitive one.
                                clazz.getMethod("setSubjectToGDPR", Boolean::class.javaObjectType).invoke(clazz, true)
                                clazz.getMethod("setConsentStatus", Boolean::class.java).invoke(clazz, consentStatus)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.Chartboost -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                // The consent model object is built by AdMobConsent from the GDPR
                                // kind and the consent enum it chooses for consentStatus.
                                val consentModel = AdMobConsent.createConsentModel(
                                    DataProtection.GDPR,
                                    AdMobConsent.getConsentEnum(DataProtection.GDPR, consentStatus)
                                )
                                // Picks the first public method named addDataUseConsent without
                                // checking parameter types, then invokes it with the context and
                                // the model.
                                val method = clazz.methods.first {
                                    it.name == "addDataUseConsent"
                                }
                                method.invoke(clazz, context, consentModel)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.Fyber -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                clazz.getMethod(
                                    "setGdprConsent",
                                    Boolean::class.java
                                ).invoke(clazz, consentStatus)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.InMobi -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                // InMobi receives a JSON object: gdpr_consent_available carries
                                // the boolean, and gdpr is the string "1" here but "0" in the
                                // do-not-sell branch.
                                val gdprJson = JSONObject()
                                gdprJson.put("gdpr_consent_available", consentStatus)
                                gdprJson.put("gdpr", "1")
                                val method = clazz.getMethod("updateGDPRConsent", JSONObject::class.java)
                                method.invoke(clazz, gdprJson)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.IronSource -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                val method = clazz.getMethod("setConsent", Boolean::class.java)
                                method.invoke(clazz, consentStatus)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.Mintegral -> network.dataProtectionProviderClass?.also { clazz ->
                                val method = clazz.methods.first { it.name == "getMBridgeSDK" }
                                val mBridgeInstance = method.invoke(clazz)!!
                                // Mintegral takes an int: 1 when optIn and the provider both
                                // agree, otherwise 0. The recorded value is turned back into a
                                // boolean with consentStatus == 1.
                                val consentStatus = if (consent && network.getConsentFromProvider(context)) 1 else 0
                                val consentStatusMethod = mBridgeInstance.javaClass.getMethod(
                                    "setConsentStatus",
                                    Context::class.java,
                                    Int::class.java
                                )
                                consentStatusMethod.invoke(mBridgeInstance, context, consentStatus)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus == 1)
                            }

                            Network.Velsavio -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                clazz.getMethod("setUserConsent", Boolean::class.java).invoke(clazz, consentStatus)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.Moloco -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                // Moloco gets a privacy-settings object built by AdMobConsent,
                                // passed to the first public method named setPrivacy.
                                val molocoPrivacySettings = AdMobConsent.createPrivacySettings(DataProtection.GDPR, consentStatus)
                                val method = clazz.methods.first { it.name == "setPrivacy" }
                                method.invoke(clazz, molocoPrivacySettings)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            // Unity settings are written through a metadata object built from the
                            // context. Each call builds a fresh object, calls set for the key, and
                            // then calls commit on that same object, in that order.
                            Network.Unity -> network.dataProtectionProviderClass?.also { clazz ->
                                val constructor = clazz.getConstructor(Context::class.java)
                                val metaData = constructor.newInstance(context)
                                val gdprConsentStatus = consent && network.getConsentFromProvider(context)
                                val setMethod = metaData.javaClass.getMethod(
                                    "set",
                                    String::class.java,
                                    Any::class.java
                                )
                                setMethod.invoke(metaData, "gdpr.consent", gdprConsentStatus)
                                val commitMethod = metaData.javaClass.getMethod("commit")
                                commitMethod.invoke(metaData)
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, gdprConsentStatus)
                            }

                            Network.Vungle -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentStatus = consent && network.getConsentFromProvider(context)
                                val setGDPRStatus = clazz.getMethod(
                                    "setGDPRStatus",
                                    Boolean::class.java,
                                    String::class.java
                                )
                                setGDPRStatus.invoke(clazz, consentStatus, "1.0.0")
                                AdMobConsent.setDataProtection(network, DataProtection.GDPR, consentStatus)
                            }

                            Network.MobileFuse,
                            Network.Smaato,
                            Network.Pangle,
                            Network.Facebook,
                            Network.Line,
                            Network.Amazon,
                            Network.zMaticoo,
                            Network.Verve,
                            Network.Kidoz,
                            Network.Bigo,
                            Network.Superawesome,
                            Network.Ogury,
                            Network.HyprMX,
                            Network.PubMatic,
                            Network.Unknown -> Unit
                        }
                    }
                }

                is DataProtectionPolicyDoNotSell -> {
                    // optOut becomes an int so one value can feed 1/0 APIs, booleans (doNotSell ==
                    // 1) and inverted forms (1 - doNotSell). Example: optOut true gives doNotSell
                    // 1, rdpEnabled true, and the gad_rdp preference set to 1.
                    val doNotSell = if (dataProtection.optOut) 1 else 0
                    // startPreloads reads this to add the rdp extra to AdMob preload requests; the
                    // GDPR branch resets it to null.
                    AdMobConsent.rdpEnabled = doNotSell == 1
                    val activity = context as? Activity
                    // The gad_rdp preference is written or removed only when the context is an
                    // Activity, in that Activity's private preferences. With any other context,
                    // only rdpEnabled changes.
                    if (doNotSell == 1) {
                        activity?.getPreferences(Context.MODE_PRIVATE)?.edit()?.putInt("gad_rdp", 1)?.commit()
                    } else {
                        activity?.getPreferences(Context.MODE_PRIVATE)?.edit()?.remove("gad_rdp")?.commit()
                    }

                    Network.entries.forEach { network ->
                        when (network) {
                            Network.AppLovin -> network.dataProtectionProviderClass?.also { clazz ->
                                val method = clazz.getMethod(
                                    "setDoNotSell",
                                    Boolean::class.java
                                )
                                method.invoke(clazz, doNotSell == 1)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.BidMachine -> network.dataProtectionProviderClass?.also { clazz ->
                                clazz.getMethod("setNonPersonalized", Boolean::class.javaObjectType).invoke(clazz, doNotSell == 1)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Chartboost -> network.dataProtectionProviderClass?.also { clazz ->
                                val consentModel = AdMobConsent.createConsentModel(
                                    DataProtection.DoNotSell,
                                    AdMobConsent.getConsentEnum(DataProtection.DoNotSell, doNotSell == 1)
                                )
                                val method = clazz.methods.first { it.name == "addDataUseConsent" }
                                method.invoke(clazz, context, consentModel)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Fyber -> network.dataProtectionProviderClass?.also { clazz ->
                                // IAB US privacy string: opted out of sale or not
                                val usPrivacyString = if (doNotSell == 1) "1YYN" else "1YNN"
                                val method = clazz.getMethod("setUSPrivacyString", String::class.java)
                                method.invoke(clazz, usPrivacyString)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.InMobi -> network.dataProtectionProviderClass?.also { clazz ->
                                val inMobiPrivacyCompliance = Class.forName("com.inmobi.compliance.InMobiPrivacyCompliance")
                                val doNotSellMethod = inMobiPrivacyCompliance.getMethod(
                                    "setDoNotSell",
                                    Boolean::class.java
                                )
                                doNotSellMethod.invoke(inMobiPrivacyCompliance, doNotSell == 1)
                                val gdprJson = JSONObject()
                                gdprJson.put("gdpr", "0")
                                val updateGDPR = clazz.getMethod("updateGDPRConsent", JSONObject::class.java)
                                updateGDPR.invoke(clazz, gdprJson)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.IronSource -> network.dataProtectionProviderClass?.also { clazz ->
                                val method = clazz.getMethod(
                                    "setMetaData",
                                    String::class.java,
                                    String::class.java
                                )
                                // The value is passed as metadata text: "true" or "false" from
                                // Boolean.toString.
                                method.invoke(clazz, "do_not_sell", (doNotSell == 1).toString())
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Mintegral -> network.dataProtectionProviderClass?.also { clazz ->
                                val method = clazz.methods.first { it.name == "getMBridgeSDK" }
                                val mBridgeInstance = method.invoke(clazz)!!
                                val doNotTrackStatusMethod = mBridgeInstance.javaClass.getMethod(
                                    "setDoNotTrackStatus",
                                    Context::class.java,
                                    Boolean::class.java
                                )
                                // Mintegral receives the do-not-sell choice as its do-not-track
                                // status, true when opted out.
                                doNotTrackStatusMethod.invoke(mBridgeInstance, context, (doNotSell == 1))
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Velsavio -> network.dataProtectionProviderClass?.also { clazz ->
                                clazz.getMethod("setDoNotSell", Boolean::class.java).invoke(clazz, doNotSell == 1)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Moloco -> network.dataProtectionProviderClass?.also { clazz ->
                                val molocoPrivacySettings = AdMobConsent.createPrivacySettings(DataProtection.DoNotSell, doNotSell == 1)
                                val method = clazz.methods.first { it.name == "setPrivacy" }
                                method.invoke(clazz, molocoPrivacySettings)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Pangle -> network.dataProtectionProviderClass?.also { clazz ->
                                val method = clazz.getMethod(
                                    "setPAConsent",
                                    Int::class.java
                                )
                                // Inverted int: optOut true sends 0, and optOut false sends 1.
                                method.invoke(clazz, 1 - doNotSell)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Unity -> network.dataProtectionProviderClass?.also { clazz ->
                                val constructor = clazz.getConstructor(Context::class.java)
                                val metaData = constructor.newInstance(context)
                                // Also inverted: privacy.consent is true only when the user has
                                // not opted out, so doNotSell 0 gives true and 1 gives false.
                                val gdprSaleStatus = (1 - doNotSell) == 1
                                val setMethod = metaData.javaClass.getMethod(
                                    "set",
                                    String::class.java,
                                    Any::class.java
                                )
                                setMethod.invoke(metaData, "privacy.consent", gdprSaleStatus)
                                val commitMethod = metaData.javaClass.getMethod("commit")
                                commitMethod.invoke(metaData)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.Vungle -> network.dataProtectionProviderClass?.also { clazz ->
                                val method = clazz.getMethod(
                                    "setCCPAStatus",
                                    Boolean::class.java
                                )
                                // Operator precedence makes this (1 - doNotSell) == 1, so
                                // setCCPAStatus receives true when not opted out and false when
                                // opted out.
                                method.invoke(clazz, 1 - doNotSell == 1)
                                AdMobConsent.setDataProtection(network, DataProtection.DoNotSell, doNotSell == 1)
                            }

                            Network.MobileFuse,
                            Network.Smaato,
                            Network.Facebook,
                            Network.AdMob,
                            Network.GoogleAdManager,
                            Network.Line,
                            Network.Amazon,
                            Network.zMaticoo,
                            Network.Verve,
                            Network.Kidoz,
                            Network.Bigo,
                            Network.Superawesome,
                            Network.Ogury,
                            Network.HyprMX,
                            Network.PubMatic,
                            Network.Unknown -> Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * Only turns logging on; passing false makes no call at all.
     */
    override fun setMediationLoggingDebug(showDebugLogs: Boolean) {
        if (showDebugLogs) {
            Network.BidMachine.dataProtectionProviderClass?.also { clazz ->
                MediationUtils.log(
                    LogLevel.DEBUG, "MAds SDK - AdMob - BidMachine SDK - Enabling Debug Logs"
                )
                clazz.getMethod("setLoggingEnabled", Boolean::class.java).invoke(clazz, true)
            }
        }
    }

    override fun setMediationTestMode(deviceId: String) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - Enabling Test Mode"
        )
        // setTestDeviceIds sets the whole list, so any earlier test device ids are replaced by
        // this single deviceId, while the rest of the configuration is kept.
        val builder = MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(
            listOf(
                deviceId
            )
        )
        MobileAds.setRequestConfiguration(builder.build())

        // Partner test modes are only switched on here; this method never sends false.
        Network.BidMachine.dataProtectionProviderClass?.also { clazz ->
            MediationUtils.log(
                LogLevel.DEBUG, "MAds SDK - AdMob - BidMachine SDK - Enabling Test Mode"
            )
            clazz.getMethod("setTestMode", Boolean::class.java).invoke(clazz, true)
        }

        // The Line adapter is optional: a failed class load is swallowed and leaves the variable
        // null, so its test mode is skipped.
        var lineMediationAdapterClass: Class<*>? = null
        try {
            lineMediationAdapterClass =
                Class.forName("com.google.ads.mediation.line.LineMediationAdapter")
        } catch (ignore: Exception) {
        }
        lineMediationAdapterClass?.also { clazz ->
            MediationUtils.log(
                LogLevel.DEBUG, "MAds SDK - AdMob - Line Adapter - Enabling Test Mode"
            )
            // setTestMode lives on the adapter's Kotlin companion object, reached through
            // kotlin-reflect; the !! requires that the class has a companion.
            val companionObjectInstance = clazz.kotlin.companionObjectInstance!!
            val method = companionObjectInstance.javaClass.getMethod(
                "setTestMode",
                Boolean::class.java
            )
            method.invoke(companionObjectInstance, true)
        }
    }

    /**
     * This mediation ignores user id and segments; currentUserId reads the base class userId
     * instead.
     */
    override fun setMediationUserId(userId: String) {}

    override fun setMediationSegments(segmentName: String, segments: Map<*, *>) {}

    override fun showMediationDebugger() {
        // Runs on the main dispatcher. Uncaught failures inside the coroutine go to the base
        // manager's coroutineExceptionHandler rather than to the caller.
        CoroutineScope(Dispatchers.Main + coroutineExceptionHandler).launch {
            AdInspectorLauncher()()
        }
    }

    /**
     * No parameter is checked, so every set of init parameters passes.
     */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {
        return true
    }

    /**
     * Completion by value, exception or cancellation all trigger removal. If deferredLoad is
     * already complete, invokeOnCompletion runs the handler at once, so the entry is removed
     * immediately.
     */
    internal fun waitForPreload(adUnitId: String, deferredLoad: CompletableDeferred<Boolean>) {
        preloadPendingLoadRequests[adUnitId] = deferredLoad
        deferredLoad.invokeOnCompletion {
            removePendingPreload(adUnitId, it)
        }
    }

    /**
     * Drops the entry by ad unit id whatever the outcome; the throwable does not change what
     * happens.
     */
    private fun removePendingPreload(adUnitId: String, throwable: Throwable?) {
        preloadPendingLoadRequests.remove(adUnitId)
    }

    /**
     * Empty string when the base manager holds no user id.
     */
    internal val currentUserId: String
        get() = userId ?: ""

    /**
     * One AdMobPreloadCallback is created per format and shared by all of that format's ad units.
     * Units whose buffer is zero or less are skipped. Example: {Interstitial: [a, b]} with buffers
     * a=2 and b=0 starts one interstitial preloader, for a, with buffer 2.
     */
    private fun startPreloads(adUnits: MutableMap<AdFormat, List<String>>) {
        adUnits.forEach { (adFormat, adUnits) ->
            if (adUnits.isNotEmpty()) {
                val adMobPreloadCallback = AdMobPreloadCallback(adFormat)
                adUnits.forEach { adUnitId ->
                    val bufferSize = Configs.getPreloadBuffer(adUnitId)
                    if (bufferSize > 0) {
                        val extras = Bundle()
                        // rdpEnabled is read once, when this request is built. Only true adds the
                        // extra; null and false add nothing.
                        if (AdMobConsent.rdpEnabled == true) {
                            extras.putInt("rdp", 1)
                        }

                        var builder = AdRequest.Builder().addNetworkExtrasBundle(
                            AdMobAdapter::class.java,
                            extras
                        )
                        // Amazon data is added only when the ad unit has an Amazon ad unit id,
                        // amazonManager is set, the format is interstitial or rewarded, and the
                        // returned ad is an IAdMobAmazonBaseAd. In every other case the plain
                        // builder is used.
                        val amazonAdUnitId = Configs.getAmazonAdUnitId(adUnitId)

                        val adRequest = if (amazonAdUnitId == null) {
                            builder.build()
                        } else {
                            val amazonAdMobAd = when (adFormat) {
                                AdFormat.Interstitial -> amazonManager?.getAmazonInterstitialAd(
                                    amazonAdUnitId
                                )
                                AdFormat.RewardedVideo -> amazonManager?.getAmazonRewardedVideoAd(
                                    amazonAdUnitId
                                )
                                AdFormat.MREC,
                                AdFormat.Banner -> null
                            } as? IAdMobAmazonBaseAd

                            // If setAdMobRequest returns null or anything other than an
                            // AdRequest.Builder, the safe cast falls back to the original builder,
                            // which still carries the rdp extra.
                            builder = amazonAdMobAd?.setAdMobRequest(builder) as? AdRequest.Builder ?: builder
                            builder.build()
                        }

                        // The buffer size from Configs and the request built above are bound to
                        // this ad unit id.
                        val preloadConfiguration = PreloadConfiguration.Builder(adUnitId)
                            .setBufferSize(bufferSize)
                            .setAdRequest(adRequest)
                            .build()

                        // onMobileAdsInitialized passes only interstitial and rewarded units, so
                        // the MREC and Banner branches get no input from that path.
                        when (adFormat) {
                            AdFormat.Interstitial -> {
                                InterstitialAdPreloader.start(
                                    adUnitId,
                                    preloadConfiguration,
                                    adMobPreloadCallback
                                )
                                MediationUtils.log(
                                    LogLevel.DEBUG,
                                    "MAds SDK - AdMob - $adFormat - Enabling Preload Mode - AdUnitId: $adUnitId"
                                )
                            }
                            AdFormat.RewardedVideo -> {
                                RewardedAdPreloader.start(
                                    adUnitId,
                                    preloadConfiguration,
                                    adMobPreloadCallback
                                )
                                MediationUtils.log(
                                    LogLevel.DEBUG,
                                    "MAds SDK - AdMob - $adFormat - Enabling Preload Mode - AdUnitId: $adUnitId"
                                )
                            }
                            AdFormat.MREC,
                            AdFormat.Banner -> Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the MobileAds initialization callback. The status is not examined: preloads are
     * started and success is reported every time. The object's lock keeps two runs of this block
     * from interleaving.
     */
    private fun onMobileAdsInitialized(
        parameters: MediationInitParameters,
        initializationStatus: InitializationStatus
    ) {
        synchronized(this) {
            val adUnits = parameters.standardAdUnitIds
            // Keeps only RewardedVideo and Interstitial entries; toMutableMap gives startPreloads
            // the mutable map type it takes and leaves the parameters' map untouched.
            val preloadAdUnits =
                adUnits.filterKeys { it == AdFormat.RewardedVideo || it == AdFormat.Interstitial }
                    .toMutableMap()
            startPreloads(preloadAdUnits)
            // Runs after startPreloads returns, so every preload start is issued before the base
            // manager learns that initialization finished.
            mediationInitializationSuccess()
        }
    }
}
