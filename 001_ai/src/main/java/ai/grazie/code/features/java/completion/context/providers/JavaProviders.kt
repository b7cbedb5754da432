/*
 * Reads Java files for completion context: their imports, their non-private declarations, and the
 * declaration whose name stands at an offset. One imports provider scans the whole text with the
 * IMPORT regex. The other matches that regex against each child of the syntax tree's import list.
 * Both turn a match into an ImportedQualifiedName through importedName. The declarations provider
 * renders each top-level node with renderJavaDeclaration, and the offset provider uses the same
 * renderer for the node that declarationAtIdentifier finds. Every reader gives an empty result
 * when the document provider has no text for the path.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.declarationAtIdentifier
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/** The imports of a Java file: `import a.b.C;`, `import a.b.*;`, `import static a.b.C.m;`. */
class RegexJavaImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
) : ImportsProvider<Path> {
    /**
     * The check goes by the language the provider reports, not by the file's content.
     */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Java

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A file without a document yields an empty flow rather than an error.
        val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        // The matches are collected into a list before they become a flow, so the text is scanned
        // at call time, not when the flow is collected.
        return IMPORT.findAll(text).mapNotNull(::importedName).toList().asFlow()
    }
}

/** The imports of a Java file, read from the import statements of its syntax tree. */
class PsiJavaImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Java

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        // Only the children of the first BASIC_IMPORT_LIST under the parsed root are read; a file
        // with no import list gives an empty result.
        val statements = syntaxNodeProvider.parse(text, Language.Java).findFirstChild(JavaElementType.BASIC_IMPORT_LIST)?.children().orEmpty()
        // Each statement's text is matched on its own, and a statement the regex does not match is
        // dropped.
        return statements.mapNotNull { IMPORT.find(it.textAsStr)?.let(::importedName) }.toList().asFlow()
    }
}

/** `import a.b.C;` (or `a.b.*`, or a static import) as the imported name. */
private fun importedName(match: MatchResult): ImportedQualifiedName? {
    // Group 1 holds the dotted name, and each part is trimmed, so "java.util . List" gives the
    // parts java, util and List.
    val parts = match.groupValues[1].split('.').map { it.trim() }
    // A name with a single part, such as `import Foo;`, gives null. For `import static a.b.C.m;`
    // the qualifier is [a, b, C] and the name is m. A wildcard keeps `*` as the last part.
    return if (parts.size < 2) null else ImportedQualifiedName(parts.dropLast(1), parts.last(), content = match.value.trim())
}

/**
 * MULTILINE lets `^` match at every line start. The lazy middle, followed by a final word
 * character or `*`, ends the name before any spaces that come ahead of `;`.
 */
private val IMPORT = Regex("""^[ \t]*import\s+(?:static\s+)?([\w.\s]*?[\w*])\s*;""", RegexOption.MULTILINE)

/**
 * Reads the declarations of a Java file that other files can use from its syntax tree: classes with
 * their members, methods without bodies, fields. Private declarations are left out.
 */
class PsiJavaDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : KotlinDeclarationsProvider<Path> {
    override suspend fun getDeclarations(path: Path): List<String> {
        val text = Documents.charsByPath(documentProvider, path) ?: return emptyList()
        // Only direct children of the parsed root are rendered; children that are not declarations
        // come back null and are skipped.
        return syntaxNodeProvider.parse(text, Language.Java).children().mapNotNull { renderJavaDeclaration(it) }.toList()
    }
}

/** A non-private Java declaration without bodies (a class with its members'); null for other nodes. */
private fun renderJavaDeclaration(node: SyntaxNode, indent: String = ""): String? {
    // A node is dropped when its type is not in DECLARATIONS or when its modifier list holds
    // `private`; a private class drops all of its members with it.
    if (node.type !in DECLARATIONS ||
        node.findFirstChild(JavaElementType.BASIC_MODIFIER_LIST)?.findFirstChild(JavaTokenType.PRIVATE_KEYWORD) != null) return null
    // Classes are cut at their opening brace and methods at their code block; a field, or a method
    // without a block, has no body and keeps its whole text.
    val body = node.findFirstChild(if (node.type == JavaElementType.CLASS) JavaTokenType.LBRACE else JavaElementType.BASIC_CODE_BLOCK)
    // The offsets are taken relative to the node's start. For example, a method starting at 100
    // whose block starts at 130 keeps its first 30 characters, which are then trimmed.
    val header = indent + node.textAsStr.substring(0, (body?.startOffset ?: node.endOffset).toInt() - node.startOffset.toInt()).trim()
    if (node.type != JavaElementType.CLASS) return header
    // Members are rendered recursively with four more spaces of indent, so nested classes come out
    // nested.
    val members = node.children().mapNotNull { renderJavaDeclaration(it, "$indent    ") }.toList()
    // A class with no members left to render is just its header, without braces.
    return if (members.isEmpty()) header else members.joinToString("\n", "$header {\n", "\n$indent}")
}

private val DECLARATIONS = setOf(JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD)

/** The Java declaration whose name stands at an offset. */
class PsiJavaDeclarationByIdentifierOffsetProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
) : DeclarationByIdentifierOffsetProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Java

    // The result is an empty string when the text is missing or no declaration is found, and a new
    // JavaPsiParser is made on each call.
    override suspend fun getDeclaration(path: Path, offset: Int): String =
        Documents.charsByPath(documentProvider, path)?.let { declarationAtIdentifier(it, offset, JavaPsiParser(), JavaTokenType.IDENTIFIER) { node -> renderJavaDeclaration(node) } }.orEmpty()
}
