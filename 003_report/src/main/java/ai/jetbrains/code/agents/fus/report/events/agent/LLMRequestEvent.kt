/*
 * Declares the fields of one LLM request usage event, each property being a delegate registered
 * with its schema name and description. The provider and model fields are declared with the
 * allowed-value lists allLLMProviderIds and allLLMIds.
 */
package ai.jetbrains.code.agents.fus.report.events.agent

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.FieldListDescription

class LLMRequestEvent : FieldListDescription() {
    var sessionId by field(
        EventFields.AnonymizedId("session_id", "Id of agent run session")
    )
    var llmProvider by field(
        EventFields.String("provider", allLLMProviderIds, "Id of LLM provider")
    )
    var llmId by field(
        EventFields.String("id", allLLMIds, "Id of the LLM used")
    )
    var inputTokensSent by field(
        EventFields.Int("input_tokens_sent", "Amount of input tokens sent to LLM")
    )
    var outputTokensSent by field(
        EventFields.Int("output_tokens_sent", "Amount of output tokens produced by LLM")
    )
    /**
     * A caller may set this field when a provider returns only a total, without setting the input
     * and output counts.
     */
    var totalTokensSent by field(
        EventFields.Int("total_tokens_sent",
            "Total amount of tokens used by LLM. It is equal to sum of input and output, " +
                    "but sometimes only total number of tokens is returned by a LLM provider, which " +
                    "led to creation of a separate field")
    )
    /**
     * Set this in seconds, not milliseconds, to match "timestamp_s".
     */
    var timestamp by field(
        EventFields.Long("timestamp_s", "Unix timestamp of the request finish, in seconds")
    )
}
