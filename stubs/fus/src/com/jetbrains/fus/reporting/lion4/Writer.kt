// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had.
package com.jetbrains.fus.reporting.lion4

import com.jetbrains.fus.reporting.model.lion4.LogEvent

/** Takes the events to report. */
interface FeatureUsageLogWriter {
    fun writeEvent(event: LogEvent)
}
