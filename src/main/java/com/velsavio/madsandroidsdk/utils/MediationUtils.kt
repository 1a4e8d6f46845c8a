/*
 * Process-wide helpers for the mediation SDK: a weakly held context, app and SDK identity strings,
 * retry delay and time arithmetic, logging through one shared logger, and a trigger for the
 * impression-lost report. The logger is created before the init block runs, and the init block
 * sets its tag and pushes the INFO level to both the logger and the network logger. Callers must
 * call setContext first, or the context-based getters return null or an empty string.
 */
package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.events.helper.ImpressionLostReport
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger
import com.velsavio.oneringandroid.network.NetworkLoggerConfig
import com.velsavio.oneringandroid.utils.Utils
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlinx.coroutines.launch

internal object MediationUtils {
    const val MADS_SDK_TAG = "MAdsSDK"
    /**
     * Weak so that the context can still be garbage collected; once it is, context reads as null.
     */
    private var contextReference: WeakReference<Context>? = null
    private val logger = Logger()

    const val MEDIATION_PACKAGE_NAME = "com.velsavio.madsandroidsdk.mediations"

    // region Network Helpers
    internal fun calculateExponentialBackoffDelay(numRetries: Int): Long {
        // Doubles the delay with each retry, starting from 100 ms: 0 retries gives 100 ms and 3
        // retries gives 800 ms.
        return (2.0.pow(numRetries.toDouble()) * 100).toLong()
    }

    // endregion

    // region Utils Helpers
    val context: Context?
        get() = contextReference?.get()

    internal fun setContext(context: Context) {
        contextReference = WeakReference(context)
    }

    /**
     * Null when the stored context is not an Activity or has been collected.
     */
    fun getActivity() = context as? Activity

    internal fun getAppId() = "madssdk"

    internal fun getAppVersion() = context?.run { Utils.getAppVersion(this) } ?: ""

    internal fun getBundleId() = context?.run { Utils.getBundleId(this) } ?: ""

    internal fun getPlatform() = "android"

    internal fun getSDKVersion(): String {
        // Splitting on dots keeps any suffix in the last part, so this string gives 6, 0 and
        // 0-Test, and the result is 6.0.0-Test.
        val versionParts = "6.0.0-Test".split(".")

        val major = versionParts.getOrElse(0) { "0" }
        val minor = versionParts.getOrElse(1) { "0" }
        val patch = versionParts.getOrElse(2) { "0" }

        return "$major.$minor.$patch"
    }

    internal fun timeIntervalInSeconds(startTimeInMillis: Long): Double {
        val endTime = System.currentTimeMillis()

        // Elapsed wall-clock time, e.g. a start 1500 ms ago gives 1.5.
        return (endTime - startTimeInMillis).toDouble() / 1000
    }

    // endregion

    // region Logger Helpers
    internal var logLevel: LogLevel
        get() {
            return logger.currentLogLevel
        }
        set(value) {
            logger.currentLogLevel = value
            // Keeps the network logger at the same level as this logger.
            NetworkLoggerConfig.setLogLevel(value)
        }

    init {
        logger.defaultTag = MADS_SDK_TAG
        logLevel = LogLevel.INFO
    }

    fun log(logLevel: LogLevel, message: String) {
        logger.log(logLevel, message)
    }

    fun logFromMessages(logLevel: LogLevel, message: LogMessages, vararg params: String) {
        // Returns before formatting, so disabled levels skip the String.format work.
        if (!logger.isLogEnabled(logLevel)) return

        val newMessage = String.format(message.message, *params)

        log(logLevel, newMessage)
    }
    // endregion

    fun convertRevenueToECPM(revenue: Double): Double {
        // Scales revenue to a per-thousand figure, e.g. 0.002 becomes 2.0.
        return revenue * 1000
    }

    fun reportImpressionRegisteredLost() {
        // A delegated local, so its value is read only when the launch below uses it, which
        // happens only after the enabled check has passed.
        val coroutineScope by EventFactory.coroutineScope

        if (!EventFactory.isImpressionReportEnabled()) return

        coroutineScope.launch(
            block = ImpressionLostReport(),
        )
    }
}
