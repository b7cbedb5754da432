/*
 * Collector wrapper that forwards each value downstream unless the workspace provider excludes it.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.insight.model.WorkspaceProvider

import kotlinx.coroutines.flow.FlowCollector

internal class TraverseProjectFilesCollector<T>(private val collector: FlowCollector<T>, private val provider: WorkspaceProvider<T>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Excluded values are dropped without any signal.
    if (!provider.isExcluded(value))
      collector.emit(value)
  }
}
