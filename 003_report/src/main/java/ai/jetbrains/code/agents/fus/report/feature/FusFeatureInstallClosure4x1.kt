/*
 * Handler that, when invoked, records a successful strategy run finish through the given logger.
 * It uses the run id and strategy name held in the captured finish context.
 */
package ai.jetbrains.code.agents.fus.report.feature

import ai.jetbrains.code.agents.fus.report.events.agent.AgentFinishStatus
import ai.jetbrains.code.agents.fus.report.internals.FusLogger
import ai.koog.agents.core.feature.handler.StrategyFinishContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock

// Logs a successful finish of the strategy run described by the context.
internal class FusFeatureInstallClosure4x1(
    private val fusLogger: FusLogger,
    private val context: StrategyFinishContext<FusFeature>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The timestamp is in whole seconds since the epoch, read when the handler runs rather
        // than when the context was captured.
        fusLogger.logAgentFinishedEvent(
            context.runId,
            context.strategy.name,
            Clock.System.now().epochSeconds,
            AgentFinishStatus.Success,
        )
    }
}
