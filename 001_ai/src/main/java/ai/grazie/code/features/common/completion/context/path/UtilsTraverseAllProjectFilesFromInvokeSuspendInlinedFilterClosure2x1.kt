package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.insight.model.WorkspaceProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow decorator which passes on only the upstream elements
 * that the workspace provider does not exclude.
 */
internal class UtilsTraverseAllProjectFilesFromInvokeSuspendInlinedFilterClosure2x1<T>(private val upstream: Flow<T>, private val provider: WorkspaceProvider<T>) : Flow<T> {
  /**
   * Each collect call wraps the given collector anew, so the exclusion check runs on every element
   * of every collection.
   */
  override suspend fun collect(collector: FlowCollector<T>) {
    upstream.collect(TraverseProjectFilesCollector(collector, provider))
  }
}
