// Stand-in for the IDE's usage-statistics classes (com.intellij.internal.statistic), which can't be had.
package com.intellij.internal.statistic.eventLog.validator

import com.jetbrains.fus.reporting.client.CompositeMetadataStorage
import com.jetbrains.fus.reporting.model.lion4.FusReport

/**
 * Keeps the events of the groups and event ids the metadata accepts; a field value that breaks its
 * rule (or has none) is replaced by `validation.unmatched_rule` (`validation.undefined_rule`).
 * Null where no event is left.
 */
class SensitiveDataValidator(private val storage: CompositeMetadataStorage<*>) {
    fun validateReport(report: FusReport): FusReport? = report.events.mapNotNull { event ->
        val group = storage.group(event.group.id)?.takeIf { event.event.id in it.events } ?: return@mapNotNull null
        val data = event.event.data.mapValuesTo(LinkedHashMap()) { (name, value) ->
            val rule = group.fields[name]
            when {
                value == null -> null
                rule == null -> "validation.undefined_rule"
                matches(rule, value.toString()) -> value
                else -> "validation.unmatched_rule"
            }
        }
        event.copy(event = event.event.copy(data = data))
    }.takeIf { it.isNotEmpty() }?.let(::FusReport)

    private fun matches(rule: String, value: String): Boolean = when {
        rule.startsWith("{enum:") -> value in rule.removePrefix("{enum:").removeSuffix("}").split('|')
        rule.startsWith("{regexp#") -> storage.descriptors.regexps[rule.removePrefix("{regexp#").removeSuffix("}")]?.let { Regex(it).matches(value) } == true
        rule.startsWith("{regexp:") -> Regex(rule.removePrefix("{regexp:").removeSuffix("}")).matches(value)
        else -> false
    }
}
