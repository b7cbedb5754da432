/*
 * Flow collector that forwards only paths whose file size is strictly below the limit.
 */
package ai.jetbrains.code.features.repomap.cli

import java.nio.file.Files
import java.nio.file.Path

import kotlinx.coroutines.flow.FlowCollector

class MaxFileSizeCollector<T>(
    private val downstream: FlowCollector<T>,
    private val maxFileSize: Long,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        value as Path
        // A file of exactly maxFileSize bytes is dropped.
        if (Files.size(value) < maxFileSize) {
            downstream.emit(value)
        }
    }
}
