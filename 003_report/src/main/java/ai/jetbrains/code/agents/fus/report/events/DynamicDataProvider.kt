package ai.jetbrains.code.agents.fus.report.events

import com.jetbrains.fus.reporting.schema.EventField

/**
 * Allows to set custom data to FUS events that is not known at compile time.
 */
interface DynamicDataProvider {
    /**
     * Gets corresponding Koog field from the FUS event group definition
     */
    val field: EventField<String?>

    /**
     * Gets current data values that should be added to the FUS event
     */
    val data: String?
}
