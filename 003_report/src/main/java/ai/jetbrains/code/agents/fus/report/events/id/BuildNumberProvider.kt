/*
 * Pairs the build number given at construction with the IntelliJIds.buildNumber event field as
 * dynamic data.
 */
package ai.jetbrains.code.agents.fus.report.events.id

import ai.jetbrains.code.agents.fus.report.events.DynamicDataProvider
import com.jetbrains.fus.reporting.schema.EventField

class BuildNumberProvider(buildNumber: String) : DynamicDataProvider {
    override val field: EventField<String?>
        get() = IntelliJIds.buildNumber

    /**
     * Typed nullable, but always holds the non-null constructor argument.
     */
    override val data: String? = buildNumber
}
