package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.util.TimerTask

/**
 * Fires when LiveOps has not answered in time: the load finishes with the cached config.
 */
internal class ConfigTimeoutTask(
    private val manager: ConfigManager,
    private val config: LiveOpsConfig
) : TimerTask() {
    override fun run() {
        MediationUtils.log(LogLevel.WARN, "MAds SDK - LiveOps - Request - Timed out - Using Cached Configuration")
        manager.finishLoad(config, true)
    }
}
