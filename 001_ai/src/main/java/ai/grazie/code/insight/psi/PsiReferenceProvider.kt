/*
 * Turns a file of one language into reference nodes. isApplicable checks the file's language.
 * collectReferences reads the document's text, parses it with the syntax node provider and passes
 * the tree to the subclass's getReferenceNodes. text returns each reference's own source text.
 */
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

/** The references of a file of [language] are the nodes [getReferenceNodes] picks from its syntax tree. */
abstract class PsiReferenceProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ReferenceProvider<Path, SyntaxNode> {
    /**
     * The subclass picks which nodes of the parsed tree count as references. collectReferences
     * calls it once with the root.
     */
    abstract fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode>

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    override suspend fun collectReferences(file: Path): Flow<SyntaxNode> {
        // A file without a document yields an empty flow, and the text is never parsed.
        val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        return getReferenceNodes(syntaxNodeProvider.parse(text, language))
    }

    override suspend fun text(file: Path, reference: SyntaxNode): String = reference.getTextAsStr()
}
