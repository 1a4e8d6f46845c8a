/*
 * Names the kinds of event reporter; there is one.
 */
package com.velsavio.madsandroidsdk.events.reporter

internal enum class ReporterType {
    DataDogEvent
}
