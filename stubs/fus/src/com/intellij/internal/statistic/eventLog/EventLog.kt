// Stand-in for the IDE's usage-statistics classes (com.intellij.internal.statistic), which can't be had:
// a build number, and the check of events against the server's metadata.
package com.intellij.internal.statistic.eventLog

/** A build number such as `243.1234.5`, compared part by part. */
data class EventLogBuild(val parts: List<Int>) : Comparable<EventLogBuild> {
    override fun compareTo(other: EventLogBuild): Int =
        parts.zip(other.parts).map { (a, b) -> a.compareTo(b) }.firstOrNull { it != 0 } ?: parts.size.compareTo(other.parts.size)

    companion object {
        fun fromString(text: String): EventLogBuild = EventLogBuild(text.split('.', '-').mapNotNull { it.toIntOrNull() })
    }
}
