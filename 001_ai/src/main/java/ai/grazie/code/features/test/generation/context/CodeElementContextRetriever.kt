/*
 * Builds test-generation context metadata for the code block at a caret position in a document.
 * retrieve loads the document text and checks the offset against it. It then resolves the language
 * and hands extraction to a TopLevelCodeBlockAtOffsetProvider built from the same document and
 * language providers. Finally it maps the extracted block, together with the optional framework
 * names, into TestGenerationContextMetadata.
 */
package ai.grazie.code.features.test.generation.context

import ai.grazie.code.features.test.generation.context.parsing.TopLevelCodeBlockAtOffsetProvider
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.features.test.generation.result.Error
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.features.test.generation.result.mapSuccess
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.model.task.library.testgen.TestGenerationContextMetadata

@Deprecated(
  message = "Use `PsiCodeStructureProvider` and its `extract` method instead.",
  replaceWith = ReplaceWith("PsiCodeStructureProvider")
)
class CodeElementContextRetriever<Path : Any, Document : Any>(
  private val documentProvider: DocumentProvider<Path, Document>,
  private val languageProvider: LanguageProvider<Path>,
  private val contextProvider: PsiParsingContextProvider
) {

  suspend fun retrieve(
    caretOffset: Int,
    path: Path,
    testingFramework: String? = null,
    mockingFramework: String? = null
  ): Result<TestGenerationContextMetadata, Error> {
    // A negative offset is a caller error and throws IllegalArgumentException; offset 0 is
    // accepted.
    require(caretOffset >= 0) {
      "Cannot retrieve a context for test generation. The caret offset must be greater than 0, but was $caretOffset."
    }
    // A document without text yields an Error result instead of throwing.
    val text = documentProvider.textByPath(path) ?: return Result.Error(Error.NoText)
    // The offset may equal the text length, so a caret after the last character (for example
    // offset 10 in 10 characters) passes.
    require(text.length >= caretOffset) {
      "Cannot retrieve a context for test generation. " +
          "The caret offset must not exceed document's text length of ${text.length}, but was $caretOffset."
    }
    val provider = TopLevelCodeBlockAtOffsetProvider(documentProvider, languageProvider)
    // Unrecognised paths still proceed, using Language.unknown.
    val language = languageProvider.language(path) ?: Language.unknown
    val codeBlockResult = provider.extractCodeBlock(text, caretOffset, language, contextProvider)
    return codeBlockResult.mapSuccess { codeBlock ->
      TestGenerationContextMetadata(
        language = language.name,
        elementName = codeBlock.identifier?.text ?: codeBlock.declaration.text,
        elementSourceCode = codeBlock.sourceCode.text,
        testingFramework = testingFramework,
        mockingFramework = mockingFramework
      )
    }
  }

}
