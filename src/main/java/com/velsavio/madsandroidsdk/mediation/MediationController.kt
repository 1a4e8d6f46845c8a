/*
 * Holds process-wide mediation state and starts a mediation adapter. The shared lock guards the
 * initializing flag and currentManager. startMediation looks up the adapter class by reflection,
 * reads its INSTANCE field, records it along with the setup's privacy values, and calls its
 * initialize. Failures go through failInitialization, which clears initializing and then calls the
 * listener on the main dispatcher.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.events.helper.TechInitReport
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry
import com.velsavio.madsandroidsdk.events.reporter.ReporterType
import com.velsavio.madsandroidsdk.mediation.factory.MediationAdapterFactory
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object MediationController {
    /**
     * Monitor shared with InitializeCoroutine. The same thread re-enters it when initialize calls
     * startMediation.
     */
    internal val lock = Any()
    internal var initializing = false
    var userId: String? = null
    var dataProtectionPolicy: DataProtectionPolicy =
        NoDataProtectionPolicy()
    var childrenProtectionEnabled: Boolean? = null

    internal var currentManager: AMediationManager? = null

    internal fun registerDatadogReporter(appKey: String) {
        ReporterRegistry.register(appKey, ReporterType.DataDogEvent)

        // Send the tech init report if needed
        if (EventFactory.shouldSendTechInit()) {
            // The tech init report runs in a coroutine on EventFactory's scope, so the caller,
            // which may hold the lock, does not wait on it.
            EventFactory.scope.value.launch {
                TechInitReport()
            }
        }
    }

    internal fun failInitialization(
        initializationFailure: InitializationFailure,
        listener: IMAdsInitializationListener
    ) {
        // Only the flag write is locked. The listener is called from a coroutine launched on the
        // main dispatcher, not on the caller's stack.
        synchronized(lock) {
            initializing = false
        }
        CoroutineScope(Dispatchers.Main).launch {
            InitializationFailureCoroutine(listener, initializationFailure).run()
        }
    }

    fun startMediation(
        mediation: Mediation,
        setup: MAdsSetup,
        listener: IMAdsInitializationListener
    ) {
        synchronized(lock) {
            // An adapter that is still initializing takes precedence: this call only logs and
            // returns, without notifying the listener.
            if (currentManager?.isInitializing == true) {
                MediationUtils.logFromMessages(
                    LogLevel.WARN,
                    LogMessages.ISINITIALIZING,
                    mediation.name
                )
                return
            } else if (currentManager?.isInitialized == true) {
                // If the adapter is already initialized with the same mediation, the listener is
                // told at once. With a different mediation the call returns without notifying
                // anyone.
                if (mediation == currentManager?.mediation) {
                    MediationUtils.logFromMessages(
                        LogLevel.DEBUG,
                        LogMessages.ONMEDIATIONINITIALIZED,
                        mediation.name
                    )
                    listener.onInitialized()
                }
                return
            }

            val className = MediationAdapterFactory.getAdapterClassName(mediation)
            val foundAdapter: AMediationManager? = try {
                // Reads the static INSTANCE field of the named class. A missing class or field, or
                // a value that is not an AMediationManager, yields null.
                Class.forName(className).getDeclaredField("INSTANCE").get(null)
            } catch (e: Exception) {
                null
            } as? AMediationManager

            val isSuccessful = foundAdapter?.let { adapter ->
                // Mediation adapter found. Attempt its initialization.
                currentManager = adapter
                dataProtectionPolicy = setup.dataProtectionPolicy
                childrenProtectionEnabled = setup.childrenProtectionEnabled
                MediationUtils.logFromMessages(
                    LogLevel.INFO,
                    LogMessages.STARTMEDIATION,
                    mediation.name,
                    adapter.version
                )
                adapter.initialize(MediationInitParameters(mediation, setup), listener)
                true
            } ?: false

            // When no adapter is found, initialization fails with MediationNotAvailable; for a
            // mediation named X the message reads "MAds X Mediation Adapter not found."
            if (!isSuccessful) {
                val message = "MAds ${mediation.name} Mediation Adapter not found."
                MediationUtils.logFromMessages(
                    LogLevel.ERROR,
                    LogMessages.ONMEDIATIONFAILEDTOINITIALIZE,
                    mediation.name,
                    message
                )
                failInitialization(
                    InitializationFailure(
                        FailureReason.MediationNotAvailable,
                        message
                    ),
                    listener
                )
            }
        }
    }
}
