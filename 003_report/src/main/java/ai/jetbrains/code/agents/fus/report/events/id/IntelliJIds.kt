/*
 * Declares identifier fields attached to reported events, each checked by a named regexp rule: the
 * three ids by "hash", the revision by "long" and the build number by "version".
 */
package ai.jetbrains.code.agents.fus.report.events.id

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.StringEventField

object IntelliJIds {
    val machineId = StringEventField.ValidatedByRegexp(
        "machine_id",
        "Machine id, computed the same way machineId is computed in IntelliJ",
        "hash",
    )

    /**
     * This factory takes the rule name before the description, the reverse of
     * StringEventField.ValidatedByRegexp above.
     */
    val systemIdRevision = EventFields.StringValidatedByRegexp(
        "system_id_revision",
        "long",
        "Revision id, received from id_salt_revision option in config",
    )

    val deviceId = StringEventField.ValidatedByRegexp(
        "device_id",
        "Device id, computed the same way machineId is computed in IntelliJ",
        "hash",
    )

    val projectId = StringEventField.ValidatedByRegexp(
        "project_id",
        "Project id, computed the same way machineId is computed in IntelliJ",
        "hash",
    )

    val buildNumber = EventFields.StringValidatedByRegexp(
        "build_number",
        "version",
        "Build number of the product the agent runs in",
    )
}
