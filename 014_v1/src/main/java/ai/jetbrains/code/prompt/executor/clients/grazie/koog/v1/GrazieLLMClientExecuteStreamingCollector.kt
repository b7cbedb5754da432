package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUsageData
import ai.koog.prompt.streaming.StreamFrame
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stream frame collector that processes LLM stream data.
 *
 * This class is responsible for collecting and processing the streamed data from the LLM,
 * converting various types of stream frames into appropriate internal representations,
 * and maintaining buffers for text and tool calls.
 *
 * @property flowCollector The collector for emitting processed stream frames
 * @property textBuffer Buffer for accumulating text frames
 * @property toolCallBuffer Buffer for accumulating tool call frames
 * @property usageData Reference to store usage metadata
 * @property finishReason Reference to store finish reason
 * @property client Reference to the parent GrazieLLMClient for updating quota
 * @property quotaMetaData Reference to store quota metadata
 */
internal class GrazieLLMClientExecuteStreamingCollector(
    private val flowCollector: FlowCollector<StreamFrame>,
    private val textBuffer: GrazieLLMClient.TextBuffer,
    private val toolCallBuffer: GrazieLLMClient.ToolCallBuffer,
    private val usageData: Ref.ObjectRef<LLMStreamUsageData?>,
    private val finishReason: Ref.ObjectRef<LLMStreamFinishReason?>,
    private val client: GrazieLLMClient,
    private val quotaMetaData: Ref.ObjectRef<LLMStreamQuotaMetaData?>
) : FlowCollector<LLMStreamData> {
    /**
     * Processes each frame of data as it is emitted, transforming different types of
     * frames into appropriate internal representations and updating the internal buffers
     * accordingly.
     *
     * @param frame The incoming stream frame to process.
     */
    override suspend fun emit(frame: LLMStreamData) {
        when (frame) {
            is LLMStreamText -> {
                // Switching from tool-call frames to text closes any pending tool call first, so
                // its completed frame is emitted before this text delta.
                flushTools(toolCallBuffer, flowCollector)
                // The delta goes out at once for live consumers, while the buffer keeps the same
                // content for the flush.
                flowCollector.emit(StreamFrame.TextDelta(frame.content))
                textBuffer.append(frame.content)
            }

            is LLMStreamToolCall -> {
                // Text accumulated so far is flushed before the tool-call delta, keeping text and
                // tool-call frames in arrival order.
                flushText(textBuffer, flowCollector)
                flowCollector.emit(StreamFrame.ToolCallDelta(frame.id, frame.name, frame.content))
                // A non-null result from the buffer is a completed tool call; it is emitted as a
                // full frame after the delta for the same chunk.
                toolCallBuffer.append(frame)?.run { flowCollector.emit(this.toStreamFrame()) }
            }

            is LLMStreamReasoningData -> {
                // Reasoning arrives as one complete frame, so both buffers are flushed before it
                // to keep output order.
                flushText(textBuffer, flowCollector)
                flushTools(toolCallBuffer, flowCollector)
                flowCollector.emit(
                    StreamFrame.ReasoningComplete(
                        frame.id,
                        listOf(frame.content),
                        frame.summary.map { it.text },
                        frame.encryptedContent
                    )
                )
            }

            is LLMStreamUsageData -> {
                flushText(textBuffer, flowCollector)
                flushTools(toolCallBuffer, flowCollector)
                // Only the latest usage frame is kept; a later one replaces an earlier one.
                usageData.element = frame
            }

            is LLMStreamFinishMetaData -> {
                flushText(textBuffer, flowCollector)
                flushTools(toolCallBuffer, flowCollector)
                finishReason.element = frame.reason
            }

            is LLMStreamQuotaMetaData -> {
                flushText(textBuffer, flowCollector)
                flushTools(toolCallBuffer, flowCollector)
                // The client quota is updated as soon as the frame arrives, and the frame is also
                // stored for the caller.
                client.updateQuota(frame)
                quotaMetaData.element = frame
            }

            else -> {
                // Unknown frame types still close open text and tool calls, so nothing stays
                // buffered past them.
                flushText(textBuffer, flowCollector)
                flushTools(toolCallBuffer, flowCollector)
                GrazieLLMClient.logger.debug { "Skipped $frame" }
            }
        }
    }
}
