/*
 * Extracts code structure (package name, imports and code block trees) for a path by asking the
 * parsing-context provider for a context on every call, built from the same three providers. Each
 * method checks that the context's language matches the path's language before reading anything
 * from the context's code block provider. The caret variant first validates the offset against the
 * document text. It then locates the top-level block tree at that offset and wraps it, through a
 * closure, with the path's package name and imports.
 */
package ai.grazie.code.features.test.generation.context.v2

import ai.grazie.code.features.test.generation.context.parsing.TopLevelCodeBlockAtOffsetProvider
import ai.grazie.code.features.test.generation.provider.v2.CodeStructureProvider
import ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider
import ai.grazie.code.features.test.generation.result.Error
import ai.grazie.code.features.test.generation.result.Result
import ai.grazie.code.features.test.generation.result.mapSuccess
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import kotlinx.coroutines.flow.toList

class PsiCodeStructureProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    private val contextProvider: PsiParsingContextProvider<Path, Document>,
) : CodeStructureProvider<Path> {
    override suspend fun extractCodeBlocks(
        path: Path,
        typeOptions: BlockTypeOptions,
    ): Sequence<CodeBlock> {
        val context = contextProvider.context(
            documentProvider,
            languageProvider,
            syntaxNodeProvider,
        )
        // The check runs before blocks are collected, so a language mismatch throws before any
        // block is read.
        validateLanguages(context.language, languageProvider.language(path))
        return context.codeBlockProvider.collectCodeBlockSequence(path, typeOptions)
    }

    override suspend fun extract(path: Path, typeOptions: BlockTypeOptions): CodeStructure {
        val context = contextProvider.context(
            documentProvider,
            languageProvider,
            syntaxNodeProvider,
        )
        validateLanguages(context.language, languageProvider.language(path))
        // Imports and block trees are collected into lists here, and the package name is null when
        // the context has no package provider.
        return CodeStructure(
            context.packageProvider?.getPackageName(path),
            context.importsProvider.collectImports(path).toList(),
            context.codeBlockProvider.collectCodeBlockTreeSequence(path, typeOptions).toList(),
        )
    }

    suspend fun extract(path: Path, caretOffset: Int): Result<CodeStructure, Error> {
        // Offset 0 passes this check, and only negative values throw.
        if (caretOffset < 0) {
            throw IllegalArgumentException(
                "Cannot retrieve a context for test generation. The caret offset must be greater than 0, but was $caretOffset."
            )
        }

        // A missing document text is reported as a NoText error result rather than as an
        // exception.
        val documentText = Documents.textByPath(documentProvider, path)
            ?: return Result.Error(Error.NoText)

        // An offset equal to the text length is allowed, as a caret after the last character; for
        // a text length of 10, offset 10 passes and 11 throws.
        if (documentText.length < caretOffset) {
            throw IllegalArgumentException(
                "Cannot retrieve a context for test generation. The caret offset must not exceed document's text length of ${documentText.length}, but was $caretOffset."
            )
        }

        val context = contextProvider.context(
            documentProvider,
            languageProvider,
            syntaxNodeProvider,
        )
        validateLanguages(context.language, languageProvider.language(path))

        // The located tree goes to mapSuccess with a closure that builds a CodeStructure holding
        // only that one tree, plus the path's package and imports.
        return TopLevelCodeBlockAtOffsetProvider(documentProvider, languageProvider)
            .extractCodeBlockTree(
                documentText,
                caretOffset,
                context.language,
                syntaxNodeProvider,
                context.codeBlockProvider,
            )
            .mapSuccess(
                PsiCodeStructureProviderExtractCodeStructureResultClosure(
                    context.packageProvider,
                    path,
                    context.importsProvider,
                )
            )
    }

    private fun validateLanguages(contextLanguage: Language, pathLanguage: Language?) {
        // A null path language never equals the context's non-null language, so paths with an
        // unknown language always fail here with IllegalArgumentException.
        require(contextLanguage == pathLanguage) {
            "Language of the target path is $pathLanguage but parsing context has $contextLanguage. Ensure your context provider handles the same programming language in which the target path is written."
        }
    }
}
