/*
 * Downloads event-group metadata from the configured endpoint and keeps it current. The first
 * successful update completes a deferred storage, so getMetadataStorage suspends callers until
 * then, and later updates change that same storage in place. Updates happen only once
 * launchPeriodicalUpdate is started in a scope. It checks hourly with a HEAD request and downloads
 * the body only when Last-Modified has changed.
 */
package ai.jetbrains.code.agents.fus.report.internals

import com.intellij.internal.statistic.eventLog.EventLogBuild
import com.jetbrains.fus.reporting.client.CompositeMetadataStorage
import com.jetbrains.fus.reporting.model.metadata.EventGroupRemoteDescriptors
import com.jetbrains.fus.reporting.serialization.FusKotlinSerializer
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import io.ktor.http.lastModified
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.time.delay

internal class FusMetadata(private val httpClient: HttpClient, private val fusConfig: FusConfig) {

    internal companion object {
        private val UPDATE_INTERVAL = Duration.ofHours(1)
    }

    private val fusKotlinSerializer = FusKotlinSerializer()

    val metadataStorage = CompletableDeferred<CompositeMetadataStorage<EventLogBuild>>()
    private var lastModified: Date? = null

    /**
     * Suspends until the deferred completes, which in this class happens only on the first
     * successful update.
     */
    suspend fun getMetadataStorage(): CompositeMetadataStorage<EventLogBuild> {
        return metadataStorage.await()
    }

    fun CoroutineScope.launchPeriodicalUpdate() {
        launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    updateMetadata()
                } catch (e: CancellationException) {
                    // Rethrowing cancellation lets the scope end the loop instead of being
                    // swallowed like an ordinary failure.
                    throw e
                } catch (e: Exception) {
                    // A failed request is tried again on the next cycle.
                }
                // Waits an hour between checks; a failed request does not end this loop.
                delay(UPDATE_INTERVAL)
            }
        }
    }

    private suspend fun fetchMetadata(): EventGroupRemoteDescriptors {
        val response = httpClient.get(fusConfig.getMetadataEndpoint())
        val jsonData = response.bodyAsText();
        return fusKotlinSerializer.deserializeMetadata(jsonData)
    }

    /**
     * Returns false only when a stored date matches the header. On the first run lastModified is
     * null, so the body is always fetched, and a server sending no Last-Modified keeps both values
     * null, forcing a fetch every cycle.
     */
    private suspend fun updateMetadata(): Boolean {
        // A HEAD request is enough to tell from Last-Modified whether the metadata changed
        val headResponse = httpClient.head(fusConfig.getMetadataEndpoint())
        val currentModified = headResponse.lastModified()
        if (lastModified != null && currentModified == lastModified) {
            return false
        }

        val updatedMetadata = fetchMetadata()
        if (!metadataStorage.isCompleted) {
            metadataStorage.complete(CompositeMetadataStorage(updatedMetadata, { s -> EventLogBuild.fromString(s) }))
            // The date is stored only after the download and apply succeed, so a failed fetch is
            // retried next hour.
            lastModified = currentModified
            return true
        } else {
            metadataStorage.await().update(updatedMetadata)
            lastModified = currentModified
            return true
        }
    }

    /**
     * Returns the raw body bytes of the given URL.
     */
    private suspend fun fetchDictionaryFile(url: String): ByteArray {
        val response: HttpResponse = httpClient.get { url(url) }
        return response.readRawBytes()
    }
}
