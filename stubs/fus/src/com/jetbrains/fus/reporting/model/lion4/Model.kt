// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had:
// the reported events, the report, the server's configuration and the event metadata.
package com.jetbrains.fus.reporting.model.lion4

/** Who records the events: a recorder code and the version of its schema. */
data class FusRecorder(val code: String, val version: Int)

data class LogEventGroup(val id: String, val version: Int, val state: Boolean)

/** What happened: the event id and its data. */
data class LogEventAction(val id: String, val data: MutableMap<String, Any?>)

/** An event as it is sent: recorder, product and build, time, session, group, action and system data. */
data class LogEvent(
    val recorder: FusRecorder,
    val product: String,
    val internal: Boolean,
    val time: Long,
    val build: String,
    val session: String,
    val group: LogEventGroup,
    val event: LogEventAction,
    val system: Map<String, Any?>,
)

/** The events sent in one request. */
data class FusReport(val events: List<LogEvent>)
