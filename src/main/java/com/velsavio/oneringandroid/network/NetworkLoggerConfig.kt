package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger

/**
 * The logger of the network requests and its level.
 */
object NetworkLoggerConfig {
    internal val logger = Logger().apply { defaultTag = "Network" }

    fun setLogLevel(logLevel: LogLevel) {
        logger.currentLogLevel = logLevel
    }
}
