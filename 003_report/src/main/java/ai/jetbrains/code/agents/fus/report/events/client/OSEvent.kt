/*
 * Defines an "os" string field with six listed allowed values.
 */
package ai.jetbrains.code.agents.fus.report.events.client

import com.jetbrains.fus.reporting.schema.EventFields

object OSEvent {
    val id = EventFields.String(
        "os",
        listOf("1", "2", "3", "4", "5", "6"),
        "OS type"
    )
}
