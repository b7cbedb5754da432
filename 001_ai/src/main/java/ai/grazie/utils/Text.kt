package ai.grazie.utils

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList

/** The text of a model's answer: the [content] of its text frames, joined. */
fun List<LLMStreamData>.text(content: (LLMStreamText) -> String): String =
    filterIsInstance<LLMStreamText>().joinToString("") { content(it) }

/** Collects the answer and gives its text, as [List.text]. */
suspend fun Flow<LLMStreamData>.text(content: (LLMStreamText) -> String): String = toList().text(content)

/** The pieces of a streamed text, joined. */
@JvmName("joinedText")
suspend fun Flow<String>.text(): String = toList().joinToString("")
