package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.koog.prompt.executor.llms.MultiLLMPromptExecutor

/**
 * A specialized prompt executor for Grazie
 *
 * This implementation of {@link PromptExecutor} routes requests to the {@code GrazieLLMClient}.
 * It is designed to work specifically with Grazie large language models and provides
 * access to their quota information. The {@code llmClient} instance must be provided
 * when constructing this prompt executor, and it defines the underlying client logic
 * for interacting with Grazie.
 */
public class GraziePromptExecutor(
    public val llmClient: GrazieLLMClient
) : MultiLLMPromptExecutor(llmClient)
