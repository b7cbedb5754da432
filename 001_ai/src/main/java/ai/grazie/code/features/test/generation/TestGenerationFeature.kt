/*
 * Generates tests by running a test-generation task on the task service and streaming back only
 * the text of each emitted item. The path-based entry point first builds context metadata for the
 * code at a caret offset, then hands it to the context-based overload. The one-argument overload
 * passes null for both the previous test suite and the user request.
 */
package ai.grazie.code.features.test.generation

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.features.test.generation.context.CodeElementContextRetriever
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.features.test.generation.result.Error
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.features.test.generation.result.mapSuccess
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.library.testgen.TestGenerationContextMetadata
import ai.grazie.model.task.library.testgen.TestSuiteMetadata
import ai.grazie.model.task.library.testgen.UserRequestMetadata
import ai.grazie.model.task.library.v2.testgen.TestGenerationTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Deprecated("To be removed, don't use")
public class TestGenerationFeature(
  private val executor: SuspendableTasksService,
) : AiCodeFeature {
  public suspend fun <Path : Any, Document : Any> generate(
    documentProvider: DocumentProvider<Path, Document>,
    languageProvider: LanguageProvider<Path>,
    contextProvider: PsiParsingContextProvider,
    path: Path,
    caretOffset: Int,
    testingFramework: String? = null,
    mockingFramework: String? = null,
    previousTestSuite: TestSuiteMetadata? = null,
    userRequest: UserRequestMetadata? = null,
  ): Result<Flow<String>, Error> {
    val retriever = CodeElementContextRetriever(documentProvider, languageProvider, contextProvider)
    // The caret offset and path pick the code element, and the framework choices go into its
    // context; mapSuccess carries the lambda's flow into the returned Result.
    return retriever.retrieve(caretOffset, path, testingFramework, mockingFramework).mapSuccess { contextMetadata ->
      generate(contextMetadata, previousTestSuite, userRequest)
    }
  }

  public suspend fun generate(
    context: TestGenerationContextMetadata,
  ): Flow<String> {
    return generate(context, null, null)
  }

  public suspend fun generate(
    context: TestGenerationContextMetadata,
    previousTestSuite: TestSuiteMetadata?,
    userRequest: UserRequestMetadata?,
  ): Flow<String> {
    val task = TestGenerationTask.default(context, previousTestSuite, userRequest)
    // Each emitted item is reduced to its content, so callers receive plain strings in the order
    // the executor emits them.
    return executor.execute(task).map { it.content }
  }
}
