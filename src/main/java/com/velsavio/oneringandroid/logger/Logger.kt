/*
 * Filters messages by level and sends them to Android's Log and to an optional onLog callback. log
 * first asks isLogEnabled, then writes to Log only while internalLoggerIsEnabled is set, but
 * invokes onLog regardless of that flag.
 */
package com.velsavio.oneringandroid.logger

import android.util.Log

class Logger {

    var currentLogLevel: LogLevel = LogLevel.ERROR
    var internalLoggerIsEnabled = true

    var defaultTag = "Goliath"

    var onLog: ((logLevel: LogLevel, message: String) -> Unit)? = null

    fun log(level: LogLevel, message: String, tag: String = defaultTag) {
        assertCondition(level != LogLevel.NONE) // Internal sdk check
        if (isLogEnabled(level)) {
            if (internalLoggerIsEnabled) {
                when (level) {
                    LogLevel.ERROR -> Log.e(tag, message)
                    LogLevel.WARN -> Log.w(tag, message)
                    LogLevel.INFO -> Log.i(tag, message)
                    LogLevel.DEBUG -> Log.d(tag, message)
                    LogLevel.VERBOSE -> Log.v(tag, message)
                    LogLevel.NONE -> Unit
                }
            }

            if (level != LogLevel.NONE) {
                onLog?.invoke(level, message)
            }
        }
    }

    /**
     * A message passes only if some sink exists (the internal logger or onLog), its level is not
     * NONE, and its numeric level is at least currentLogLevel's.
     */
    fun isLogEnabled(level: LogLevel): Boolean =
        (internalLoggerIsEnabled || onLog != null) && level.level != LogLevel.NONE.level &&
                level.level >= currentLogLevel.level

    /**
     * Restores only the level and internal-logger flag; defaultTag and onLog keep their values.
     */
    internal fun reset() {
        currentLogLevel = LogLevel.ERROR
        internalLoggerIsEnabled = true
    }
}
