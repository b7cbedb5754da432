package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The references before an offset of a file of [language], found by crawling the file up from the
 * offset: first those of the innermost code block (of [codeBlockProvider]'s kinds) holding it, the
 * nearest first, then those above the block. Each reference is the identifier leaf
 * ([leafIdentifierTypes]) of a node of [referenceTypes].
 */
abstract class PsiReferenceByOffsetProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val referenceTypes: TokenSet,
    private val leafIdentifierTypes: TokenSet,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    private val codeBlockProvider: PsiCodeBlockProvider<Path>,
) : ReferenceByRequestProvider<Path, Int, SyntaxNode> {
    /**
     * Applicable only to files whose language equals this provider's [language].
     */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    override suspend fun collectReferences(path: Path, request: Int): Flow<SyntaxNode> {
        val text = Documents.charsByPath(documentProvider, path) ?: return emptyFlow()
        val root = syntaxNodeProvider.parse(text, language)
        // The offset is clamped into the text's characters; maxOf keeps the range 0..0 for empty
        // text, since coerceIn throws when the maximum is below the minimum.
        val block = root.findLeaf(request.coerceIn(0, maxOf(text.length - 1, 0)))
            ?.ancestors(withSelf = true)?.firstOrNull { it.elementTypeIn(codeBlockProvider.matchedTypes) }
        // Only references starting before the offset are kept, then reversed so the nearest comes
        // first; partition keeps that order within each group.
        val references = root.descendants()
            .filter { it.elementTypeIn(referenceTypes) }
            .mapNotNull { reference -> reference.children().firstOrNull { it.elementTypeIn(leafIdentifierTypes) } }
            .filter { it.startOffset < request }
            .toList().asReversed()
        // With no enclosing block every reference counts as above it.
        val (inside, above) = references.partition { block != null && it.isInside(block) }
        return (inside + above).asFlow()
    }
}
