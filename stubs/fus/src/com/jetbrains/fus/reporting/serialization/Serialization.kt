// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had:
// the events as plain JSON, and the metadata and configuration documents read with kotlinx.serialization.
package com.jetbrains.fus.reporting.serialization

import com.jetbrains.fus.reporting.model.config.v4.ConfigurationVersion
import com.jetbrains.fus.reporting.model.lion4.FusReport
import com.jetbrains.fus.reporting.model.metadata.EventGroupRemoteDescriptors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FusKotlinSerializer {
    private val json = Json { ignoreUnknownKeys = true }

    /** `{"recorder": ..., "records": [{"events": [...]}]}`, one object an event. */
    fun serializeFusReportV4(report: FusReport): String = buildJsonObject {
        // Recorder and product come from the first event alone; an empty report gets neither key,
        // and events with a different recorder are not told apart.
        report.events.firstOrNull()?.let { put("recorder", it.recorder.code); put("product", it.product) }
        put("records", buildJsonArray {
            add(buildJsonObject {
                put("events", buildJsonArray {
                    report.events.forEach { event ->
                        add(buildJsonObject {
                            put("recorder_version", event.recorder.version)
                            put("build", event.build)
                            put("session", event.session)
                            put("time", event.time)
                            put("internal", event.internal)
                            put("group", buildJsonObject { put("id", event.group.id); put("version", event.group.version.toString()); put("state", event.group.state) })
                            put("event", buildJsonObject { put("id", event.event.id); put("data", toJson(event.event.data)) })
                            put("system", toJson(event.system))
                        })
                    }
                })
            })
        })
    }.toString()

    fun deserializeMetadata(text: String): EventGroupRemoteDescriptors = json.decodeFromString(EventGroupRemoteDescriptors.serializer(), text)

    fun deserializeConfig(text: String): ConfigurationVersion = json.decodeFromString(ConfigurationVersion.serializer(), text)

    private fun toJson(data: Map<String, Any?>): JsonElement = buildJsonObject { data.forEach { (key, value) -> put(key, toJson(value)) } }

    /**
     * Lists, maps and any other value are written as their toString text, not as nested JSON.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
