/*
 * Adapts a strategy-finish handler into a suspend function object that starts a
 * FusFeatureInstallClosure4x1 job in the given scope and returns without awaiting it.
 */
package ai.jetbrains.code.agents.fus.report.feature

import ai.jetbrains.code.agents.fus.report.internals.FusLogger
import ai.koog.agents.core.feature.handler.StrategyFinishContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FusFeatureInstallClosure4(
    private val supervisorCoroutineScope: CoroutineScope,
    private val fusLogger: FusLogger,
) : suspend (StrategyFinishContext<FusFeature>) -> Unit {
    override suspend fun invoke(context: StrategyFinishContext<FusFeature>) {
        // The job is not joined, so strategy completion never waits for this work.
        supervisorCoroutineScope.launch(block = FusFeatureInstallClosure4x1(fusLogger, context))
    }
}
