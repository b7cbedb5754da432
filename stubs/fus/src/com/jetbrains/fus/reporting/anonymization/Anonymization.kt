// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had.
package com.jetbrains.fus.reporting.anonymization

import com.jetbrains.fus.reporting.client.CompositeMetadataStorage
import com.jetbrains.fus.reporting.model.lion4.FusReport
import java.security.MessageDigest

/** Replaces the values of the fields the metadata marks anonymized by their salted SHA-256 hash. */
class EventLogAnonymizer(private val storage: CompositeMetadataStorage<*>, private val salt: ByteArray) {
    fun anonymize(report: FusReport): FusReport = FusReport(report.events.map { event ->
        val anonymized = storage.group(event.group.id)?.anonymized.orEmpty()
        val data = event.event.data.mapValuesTo(LinkedHashMap()) { (name, value) -> if (name in anonymized && value != null) hash(value.toString()) else value }
        event.copy(event = event.event.copy(data = data))
    })

    private fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").apply { update(salt) }.digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
