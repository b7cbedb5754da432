// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had.
package com.jetbrains.fus.reporting.model.config.v4

import kotlinx.serialization.Serializable

/** The server's configuration document: where to send events and read metadata, and the options it sets. */
@Serializable
data class ConfigurationVersion(
    val endpoints: Map<String, String> = emptyMap(),
    val options: Map<String, String>? = null,
)
