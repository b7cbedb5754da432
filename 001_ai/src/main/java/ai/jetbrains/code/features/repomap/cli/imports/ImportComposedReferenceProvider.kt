/*
 * Builds one import reference provider out of three language-specific scanners: regex-based ones
 * for Java and Kotlin imports and a parser-based one for Python. Every public method only forwards
 * to a ComposedReferenceProvider built over these three, so choosing among them and combining
 * their output is left to that class.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.jetbrains.python.PythonPsiParser
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

/**
 * Composes different variants of Import Reference providers
 */
internal class ImportComposedReferenceProvider : ReferenceProvider<Path, ImportedQualifiedName> {
    /**
     * Each scanner is wrapped in ImportReferenceProvider before it enters the list. The Python
     * scanner also gets a CachedSyntaxNodeProvider whose parser map registers only Python, and its
     * lambda creates a new PythonPsiParser each time it is invoked.
     */
    private val delegate = ComposedReferenceProvider<Path, ImportedQualifiedName>(
        listOf(
            ImportReferenceProvider(
                RegexJavaImportsProvider(
                    JVMDocumentProvider,
                    JVMLanguageProvider
                )
            ),
            ImportReferenceProvider(
                RegexKotlinImportsProvider(
                    JVMDocumentProvider,
                    JVMLanguageProvider
                )
            ),
            ImportReferenceProvider(
                PsiPythonImportsProvider(
                    JVMDocumentProvider,
                    JVMLanguageProvider,
                    CachedSyntaxNodeProvider(
                        JVMLanguageProvider,
                        JVMDocumentProvider,
                        mapOf(
                            Language.Python to { PythonPsiParser() }
                        )
                    )
                )
            ),
        )
    )

    override suspend fun collectReferences(path: Path): Flow<ImportedQualifiedName> =
        delegate.collectReferences(path)

    override suspend fun isApplicable(path: Path): Boolean = delegate.isApplicable(path)
    /**
     * To support another language, add an entry to the list above, because applicability,
     * collection and reference text all come from the delegate.
     */
    override suspend fun text(path: Path, reference: ImportedQualifiedName): String =
        delegate.text(path, reference)
}
