/*
 * Adds usage-statistics logging to an agent pipeline. Each install creates its own supervisor
 * scope under the caller's job and passes it to the logger the subclass supplies. The registered
 * handlers all report through that logger and run in that scope. Agent start launches the logger's
 * start, strategy start checks the strategy name and then logs a start event, and agent finish
 * closes the logger within a time limit before cancelling the scope.
 */
package ai.jetbrains.code.agents.fus.report.feature

import ai.jetbrains.code.agents.fus.report.internals.FusConstants
import ai.jetbrains.code.agents.fus.report.internals.FusLogger
import ai.koog.agents.core.agent.entity.AIAgentStorageKey
import ai.koog.agents.core.feature.AIAgentFeature
import ai.koog.agents.core.feature.AIAgentPipeline
import ai.koog.agents.core.feature.InterceptContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.time.withTimeoutOrNull
import kotlinx.datetime.Clock

abstract class FusFeature (
    protected val cs: CoroutineScope,
) : AIAgentFeature<FusFeatureConfig, FusFeature> {
    override val key: AIAgentStorageKey<FusFeature>
        get() = AIAgentStorageKey("code-agents-fus-feature")
    override fun createInitialConfig(): FusFeatureConfig = FusFeatureConfig()

    protected abstract fun fusLogger(config: FusFeatureConfig, cs: CoroutineScope): FusLogger

    override fun install(
        config: FusFeatureConfig,
        pipeline: AIAgentPipeline,
    ) {
        // Tied to the caller's job, so cancelling the caller stops all logging, while one failing
        // logging coroutine does not cancel the others or the caller.
        val supervisorJob = SupervisorJob(cs.coroutineContext[Job])
        val supervisorCoroutineScope = CoroutineScope(cs.coroutineContext + supervisorJob)

        val fusLogger = fusLogger(config, supervisorCoroutineScope)

        val context = InterceptContext(this, this)

        pipeline.interceptBeforeAgentStarted(context) {
            supervisorCoroutineScope.launch {
                with(fusLogger) { supervisorCoroutineScope.start() }
            }
        }

        pipeline.interceptAgentFinished(context) { _ ->
            withTimeoutOrNull(FusConstants.TIMEOUT_FOR_FUS_COMPLETION) {
                // If the timeout expires, only the wait is dropped: the close coroutine belongs to
                // the supervisor scope and is stopped by the cancel below.
                supervisorCoroutineScope.launch {
                    fusLogger.close()
                }.join()
            }
            supervisorCoroutineScope.cancel()
        }

        pipeline.interceptStrategyStarted(context) {
            supervisorCoroutineScope.launch {
                // The whole name must match: one letter or digit, then 5 to 19 letters, digits or
                // hyphens. For example, "my-agent" (8 characters) passes and "agent" (5) fails,
                // and a failure skips the start event.
                if (!Regex("[a-zA-Z0-9]([-a-zA-Z0-9]{5,19})").matches(it.strategy.name)) {
                    throw IllegalArgumentException("To be logged to FUS, the agent name must be from 6 to 20 alphanumerical characters long and follow kebab-case")
                }

                fusLogger.logAgentStartedEvent(
                    it.runId,
                    it.strategy.name,
                    Clock.System.now().epochSeconds,
                )
            }
        }

        // These handlers receive the same scope and logger as the handlers above.
        pipeline.interceptStrategyFinished(context, FusFeatureInstallClosure4(supervisorCoroutineScope, fusLogger))

        pipeline.interceptAgentRunError(context, FusFeatureInstallClosure5(supervisorCoroutineScope, fusLogger))

        pipeline.interceptAfterLLMCall(context, FusFeatureInstallClosure6(supervisorCoroutineScope, fusLogger))
    }
}
