/*
 * Declares the gateway's LLM endpoints as objects that each pair a request path with the sealed
 * LLMData hierarchy that decodes that endpoint's stream frames. ChatRequest and CompleteRequest
 * are the bodies shared by every chat and completion version. Each version repeats the frame
 * classes of the one before and adds kinds: chat V6 adds quota frames, V7 adds finish and unknown
 * frames, and V8 swaps FunctionCall for ToolCall. Each version's classes are distinct types, so a
 * caller must take the path and the LLMData serializer from the same version object.
 */
package ai.grazie.api.gateway.api.llm

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The LLM endpoints of the gateway: their paths, request bodies and the data frames of their
 * streams. A stream answers `data:` lines, each one [LLMData] object (its kind in the `type` field)
 * or an exception event (its kind in `event_type`).
 */
object LlmAPI {
    /** The body of a chat request. */
    @Serializable
    data class ChatRequest(
        val prompt: LLMPromptID,
        val profile: LLMProfileID,
        val chat: LLMChat,
        val parameters: Attributes = Attributes.empty,
    )

    /** The body of a completion request: the text before and after the place to complete. */
    @Serializable
    data class CompleteRequest(
        val prompt: LLMPromptID,
        val profile: LLMProfileID,
        val prefix: String,
        val suffix: String? = null,
        val parameters: Attributes = Attributes.empty,
    )

    /**
     * Chat endpoints. Their frames carry a choiceIndex, which defaults to 0 when a frame omits it,
     * so single-choice answers read as choice 0.
     */
    object Chat {
        object Stream {
            object V5 : API {
                /**
                 * Every path sits under the /user/v5 prefix whatever its own version suffix, and
                 * changing it here changes the URL used for this version.
                 */
                override val path = "/user/v5/llm/chat/stream/v5"

                /**
                 * The SerialName of each subclass is the value of the frame's type field, so
                 * renaming one stops frames of that kind from matching.
                 */
                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                    /**
                     * name defaults to null, so frames that omit it still decode.
                     */
                    @Serializable @SerialName("FunctionCall")
                    data class FunctionCall(val name: String? = null, val content: String, val choiceIndex: Int = 0) : LLMData()
                }
            }

            /**
             * Adds quota frames to the V5 kinds; Content and FunctionCall keep the same fields and
             * tags.
             */
            object V6 : API {
                override val path = "/user/v5/llm/chat/stream/v6"

                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                    @Serializable @SerialName("FunctionCall")
                    data class FunctionCall(val name: String? = null, val content: String, val choiceIndex: Int = 0) : LLMData()

                    /**
                     * Quota frames carry Quota and Credit values and no choiceIndex, so they are
                     * not tied to a choice.
                     */
                    @Serializable @SerialName("QuotaMetadata")
                    data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()
                }
            }

            object V7 : API {
                override val path = "/user/v5/llm/chat/stream/v7"

                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                    @Serializable @SerialName("FunctionCall")
                    data class FunctionCall(val name: String? = null, val content: String, val choiceIndex: Int = 0) : LLMData()

                    @Serializable @SerialName("QuotaMetadata")
                    data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                    /**
                     * Marks how a choice ended; its choiceIndex says which choice, and it is 0
                     * when omitted.
                     */
                    @Serializable @SerialName("FinishMetadata")
                    data class FinishMetadata(val reason: LLMStreamFinishReason, val choiceIndex: Int = 0) : LLMData()

                    /**
                     * A data object with no fields: the frame is recognised by its type tag alone,
                     * and every such frame decodes to this one instance.
                     */
                    @Serializable @SerialName("UnknownMetadata")
                    data object UnknownMetadata : LLMData()
                }
            }

            /**
             * Like V7, but with ToolCall in place of FunctionCall; a ToolCall frame also has a
             * parallelToolIndex, which is 0 when omitted.
             */
            object V8 : API {
                override val path = "/user/v5/llm/chat/stream/v8"

                /**
                 * A frame tagged FunctionCall is not one of this hierarchy's names.
                 */
                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                    /** A piece of a tool call; its first piece carries the call's [id] and [name]. */
                    @Serializable @SerialName("ToolCall")
                    data class ToolCall(
                        val id: String? = null,
                        val name: String? = null,
                        val content: String,
                        val choiceIndex: Int = 0,
                        val parallelToolIndex: Int = 0,
                    ) : LLMData()

                    @Serializable @SerialName("QuotaMetadata")
                    data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                    @Serializable @SerialName("FinishMetadata")
                    data class FinishMetadata(val reason: LLMStreamFinishReason, val choiceIndex: Int = 0) : LLMData()

                    @Serializable @SerialName("UnknownMetadata")
                    data object UnknownMetadata : LLMData()
                }
            }
        }
    }

    /**
     * Completion endpoints. Unlike the chat frames, their frames carry no choiceIndex.
     */
    object Complete {
        object Stream {
            object V3 : API {
                /**
                 * V3 frames are not a sealed hierarchy: each is one Response with no type tag,
                 * holding the text so far rather than a new piece.
                 */
                override val path = "/user/v5/llm/complete/stream/v3"

                /** The completion so far. */
                @Serializable
                data class Response(val current: String) : Data
            }

            /**
             * V6 has content and quota frames only; finish and unknown frames start at V7.
             */
            object V6 : API {
                override val path = "/user/v5/llm/complete/stream/v6"

                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String) : LLMData()

                    @Serializable @SerialName("QuotaMetadata")
                    data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()
                }
            }

            object V7 : API {
                override val path = "/user/v5/llm/complete/stream/v7"

                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String) : LLMData()

                    @Serializable @SerialName("QuotaMetadata")
                    data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                    @Serializable @SerialName("FinishMetadata")
                    data class FinishMetadata(val reason: LLMStreamFinishReason) : LLMData()

                    @Serializable @SerialName("UnknownMetadata")
                    data object UnknownMetadata : LLMData()
                }
            }

            /**
             * Has the same frame kinds and tags as V7, so only the path differs between the two
             * versions.
             */
            object V8 : API {
                override val path = "/user/v5/llm/complete/stream/v8"

                @Serializable
                sealed class LLMData : Data {
                    @Serializable @SerialName("Content")
                    data class Content(val content: String) : LLMData()

                    @Serializable @SerialName("QuotaMetadata")
                    data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                    @Serializable @SerialName("FinishMetadata")
                    data class FinishMetadata(val reason: LLMStreamFinishReason) : LLMData()

                    @Serializable @SerialName("UnknownMetadata")
                    data object UnknownMetadata : LLMData()
                }
            }
        }
    }

    /**
     * Multimodal chat has a single version, whose frames match chat V7 without FunctionCall.
     */
    object MultiModalChat {
        object V1 : API {
            override val path = "/user/v5/llm/multimodal/chat/stream/v1"

            @Serializable
            sealed class LLMData : Data {
                @Serializable @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                @Serializable @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                @Serializable @SerialName("FinishMetadata")
                data class FinishMetadata(val reason: LLMStreamFinishReason, val choiceIndex: Int = 0) : LLMData()

                @Serializable @SerialName("UnknownMetadata")
                data object UnknownMetadata : LLMData()
            }
        }
    }
}
