package com.velsavio.oneringandroid.logger

/**
 * Log levels in rising order of importance; level is Android's log priority. NONE logs nothing.
 */
enum class LogLevel(val level: Int) {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NONE(7)
}

/**
 * An internal check of the logger's callers, enforced where JVM assertions are on.
 */
internal fun assertCondition(condition: Boolean) {
    assert(condition)
}
