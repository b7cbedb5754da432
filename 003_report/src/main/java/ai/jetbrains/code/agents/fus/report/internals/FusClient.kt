/*
 * Collects feature-usage log events in memory and sends them as one JSON report once 500
 * accumulate, or when close is called. Each send builds the anonymizer and validator from the
 * metadata storage, anonymizes the report, validates it, and posts it only if validation returns a
 * result. The calling thread blocks until that work finishes on the IO dispatcher in the supplied
 * scope.
 */
package ai.jetbrains.code.agents.fus.report.internals

import com.intellij.internal.statistic.eventLog.validator.SensitiveDataValidator
import com.jetbrains.fus.reporting.anonymization.EventLogAnonymizer
import com.jetbrains.fus.reporting.lion4.FeatureUsageLogWriter
import com.jetbrains.fus.reporting.model.lion4.FusReport
import com.jetbrains.fus.reporting.model.lion4.LogEvent
import com.jetbrains.fus.reporting.serialization.FusKotlinSerializer

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

internal class FusClient(
    private val httpClient: HttpClient,
    private val config: FusConfig,
    val metadata: FusMetadata,
    val anonymizationSalt: ByteArray,
    val cs: CoroutineScope,
) : FeatureUsageLogWriter {
    /**
     * Shared between writeEvent and the send coroutine; the synchronized wrapper covers single
     * calls such as add and clear.
     */
    private val buffer = Collections.synchronizedList(mutableListOf<LogEvent>())
    private val fusKotlinSerializer = FusKotlinSerializer()

    private suspend fun getValidator() = SensitiveDataValidator(metadata.getMetadataStorage())
    private suspend fun getAnonymizer() = EventLogAnonymizer(metadata.getMetadataStorage(), anonymizationSalt)

    override fun writeEvent(event: LogEvent) {
        println("Writing event!")
        buffer.add(event)
        // The 500th event triggers the send inline, so that writeEvent call blocks until the post
        // returns.
        if (buffer.size >= 500) {
            sendAndClear()
        }
    }

    // The buffer is cleared whether or not the report passed validation.
    private fun sendAndClear() = runBlocking {
        cs.async(Dispatchers.IO) {
            val report = FusReport(buffer)
            val anonymizedReport = getAnonymizer().anonymize(report)
            val validator = getValidator()

            val validated = validator.validateReport(anonymizedReport)
            // A null result means the report was rejected, so nothing is posted.
            if (validated != null) {
                val validatedJson = fusKotlinSerializer.serializeFusReportV4(validated)
                val endpoint = config.getSendEndpoint()

                httpClient.post(endpoint) {
                    contentType(ContentType.Application.Json)
                    setBody(validatedJson)
                }
            }

            buffer.clear()
            validated
        }.await()
    }

    /**
     * Flushes any remainder, such as 120 leftover events, as a final report; an empty buffer sends
     * nothing.
     */
    fun close() {
        if (buffer.isNotEmpty()) {
            sendAndClear()
        }
    }
}
