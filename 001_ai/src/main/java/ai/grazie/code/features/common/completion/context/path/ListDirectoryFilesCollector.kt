/*
 * Collector wrapper that forwards a value to the downstream collector only when the select reports
 * it as a file.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.isFile

import kotlinx.coroutines.flow.FlowCollector

internal class ListDirectoryFilesCollector<T>(private val collector: FlowCollector<T>, private val select: FileSystemProvider.Select<T>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Values that are not files are dropped, so emit returns without calling downstream.
    if (select.isFile(value))
      collector.emit(value)
  }
}
