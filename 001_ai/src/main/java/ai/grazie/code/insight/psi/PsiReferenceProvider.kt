package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The references of a file of [language] are the start offsets of the nodes [getReferenceNodes]
 * picks from its syntax tree.
 */
abstract class PsiReferenceProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ReferenceProvider<Path, Long> {
    abstract fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode>

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    override suspend fun collectReferences(file: Path): Flow<Long> {
        val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        return getReferenceNodes(syntaxNodeProvider.parse(text, language)).useNodeStartOffsetAsReference()
    }

    /** The identifier starting at the reference's offset. */
    override suspend fun text(file: Path, reference: Long): String {
        val text = Documents.charsByPath(documentProvider, file) ?: return ""
        val start = reference.toInt().coerceIn(0, text.length)
        var end = start
        while (end < text.length && Character.isJavaIdentifierPart(text[end])) end++
        return text.substring(start, end)
    }
}
