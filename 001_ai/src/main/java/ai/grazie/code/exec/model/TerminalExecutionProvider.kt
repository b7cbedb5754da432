package ai.grazie.code.exec.model

import kotlin.time.Duration
import kotlinx.serialization.Serializable

/**
 * Path is left generic so each implementation chooses its own path type; the execute contract is
 * the same for all of them.
 */
public interface TerminalExecutionProvider<Path> {

    /**
     * Executes [command] and returns [ExecutionResult].
     *
     * @param path the path to execute the command from, or `null` if none is given
     * */
    public suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path? = null,
        timeout: Duration
    ): ExecutionResult?

    @Serializable
    public sealed interface ExecutionResult {
        @Serializable
        public data class Process(val code: Int, val stdout: String, val stderr: String) : ExecutionResult

        // Has no exit code, since the process did not finish within timeout; only the output
        // captured so far is kept.
        @Serializable
        public data class TimedOutProcess(val stdout: String, val stderr: String, val timeout: Duration) : ExecutionResult

        // Reports a failure of the provider itself rather than of the command.
        @Serializable
        public data class Internal(val error: String) : ExecutionResult
    }
}
