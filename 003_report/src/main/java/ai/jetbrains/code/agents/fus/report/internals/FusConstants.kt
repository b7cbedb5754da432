/*
 * Fixed recorder identity, schema version and a ten-second completion timeout for usage reporting.
 */
package ai.jetbrains.code.agents.fus.report.internals

import java.time.Duration

internal object FusConstants {
    const val RECORDER_VERSION = 2
    const val SCHEMA_VERSION = "2.0"
    const val RECORDER_CODE = "KOOG"

    val TIMEOUT_FOR_FUS_COMPLETION: Duration = Duration.ofSeconds(10)
}
