/*
 * Starts SDK initialization. run first rejects repeat or overlapping starts under
 * MediationController.lock, then sets the log level, registers the event reporter, builds
 * segmentation and asks ConfigManager to load configuration. On success the load leads to
 * initialize, which applies the loaded flags and hands the configured mediation to
 * MediationController.startMediation. On failure it leads to notifyInitializationFailure.
 * MediationController.initializing is set here and must be cleared on either path, or later run
 * calls are ignored.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.ConfigManager
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.privacy.networkdeletion.NetworkDeletionManager
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal class InitializeCoroutine(
    private val setup: MAdsSetup,
    private val mediationController: MediationController,
    private val listener: IMAdsInitializationListener
) {

    fun run() {
        synchronized(MediationController.lock) {
            // When the SDK is already initialized, run only logs a warning and leaves every flag
            // untouched.
            if (MAdsSDK.isInitialized()) {
                MediationUtils.logFromMessages(
                    LogLevel.WARN,
                    LogMessages.IGNORE_INITIALIZATION_ALREADY_INITIALIZED
                )
                return
            }

            // A start is already in progress, either at this level or inside the current adapter,
            // so a second call is dropped rather than queued.
            if (MediationController.initializing || MediationController.currentManager?.isInitializing == true) {
                MediationUtils.logFromMessages(
                    LogLevel.WARN,
                    LogMessages.IGNORE_INITIALIZATION_ALREADY_INITIALIZING
                )
                return
            }

            // The flag is set before the configuration loads, so calls that arrive while
            // ConfigManager works are turned away by the check above. initialize or
            // failInitialization clears it.
            MediationController.initializing = true

            val debugLogsEnabled = setup.debugLogsEnabled
            val logLevel =
                if (debugLogsEnabled) LogLevel.DEBUG else LogLevel.INFO
            // The debug flag is pushed to an existing manager only when the level actually
            // changes, for example from INFO to DEBUG when debugLogsEnabled is true.
            if (MediationUtils.logLevel != logLevel) {
                MediationUtils.logLevel = logLevel
                MediationController.currentManager?.setLoggingDebug(debugLogsEnabled)
            }

            MediationUtils.logFromMessages(
                LogLevel.INFO,
                LogMessages.START_MADS,
                "6.0.0-Test",
                "release".uppercase(),
                setup.mAdsKey
            )

            // Register event reporting
            mediationController.registerDatadogReporter(setup.mAdsKey)

            // Uses the caller's Segmentation or a fresh one, then overwrites its user id, consent,
            // children protection and advertising id from the controller and the setup.
            val segmentation = (setup.segmentation ?: Segmentation()).apply {
                userId = MediationController.userId
                userConsent = setup.dataProtectionPolicy
                childrenPrivacyProtection = setup.childrenProtectionEnabled
                advertisingId = setup.advertisingId
            }

            // JVM monitors are reentrant, so initialize can take the same lock whether its
            // callback fires inside this block or later on another thread.
            ConfigManager().load(
                setup.mAdsKey,
                segmentation,
                onConfigurationLoaded = { initialize(mediationController, setup, listener) },
                onFailedToLoadConfiguration = { notifyInitializationFailure(mediationController, listener, it) }
            )
        }
    }

    companion object {
        fun initialize(
            mediationController: MediationController,
            setup: MAdsSetup,
            listener: IMAdsInitializationListener
        ) {
            synchronized(MediationController.lock) {
                // Loaded configuration can only switch debug logs and test mode on; a false value
                // leaves the setup as the caller gave it.
                if (Configs.isDebugLogsEnabled) {
                    setup.debugLogsEnabled = true
                }
                if (Configs.isTestModeEnabled) {
                    setup.testModeEnabled = true
                }

                NetworkDeletionManager().onLiveOpsLoad(
                    Configs.isDataDeletionEnabled,
                    setup.dataProtectionPolicy,
                    setup.advertisingId
                )

                // If the loaded configuration has no mediation, initialization fails with
                // InvalidMediation, and the log entry gets an empty network name.
                val mediation = Configs.availableMediation

                if (mediation != null) {
                    mediationController.startMediation(mediation, setup, listener)
                    // The flag is cleared after startMediation returns. From then on, repeat
                    // starts are guarded by the current manager's isInitializing and isInitialized
                    // checks.
                    MediationController.initializing = false
                } else {
                    val defaultMessage = "No mediation configured."
                    MediationUtils.logFromMessages(
                        LogLevel.ERROR,
                        LogMessages.ONMEDIATIONFAILEDTOINITIALIZE,
                        "",
                        defaultMessage
                    )

                    MediationController.failInitialization(
                        InitializationFailure(
                            FailureReason.InvalidMediation,
                            defaultMessage
                        ),
                        listener
                    )
                }
            }
        }

        fun notifyInitializationFailure(
            mediationController: MediationController,
            listener: IMAdsInitializationListener,
            initializationFailure: InitializationFailure
        ) {
            // Delegates so the initializing flag is reset and the listener is notified on the main
            // thread.
            mediationController.failInitialization(initializationFailure, listener)
        }
    }
}
