// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had:
// the event metadata the server publishes (which events of which groups it accepts, and the rule of each
// field) and its storage.
package com.jetbrains.fus.reporting.model.metadata

import kotlinx.serialization.Serializable

/**
 * A group the server accepts: its events, the rule of each field (`{enum:a|b}`, `{regexp:...}` or a
 * named regular expression of [regexps] as `{regexp#name}`) and the fields sent anonymized.
 */
@Serializable
data class EventGroupRemoteDescriptor(
    val id: String,
    val events: Set<String> = emptySet(),
    val fields: Map<String, String> = emptyMap(),
    val anonymized: Set<String> = emptySet(),
)

@Serializable
data class EventGroupRemoteDescriptors(
    val groups: List<EventGroupRemoteDescriptor> = emptyList(),
    val regexps: Map<String, String> = emptyMap(),
)
