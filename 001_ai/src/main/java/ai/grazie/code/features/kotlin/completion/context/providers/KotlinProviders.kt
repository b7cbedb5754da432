package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/** The declarations of a Kotlin file that other files can use, as text without bodies. */
interface KotlinDeclarationsProvider<Path> {
    /**
     * Empty when the file cannot be read or declares nothing public.
     */
    suspend fun getDeclarations(path: Path): List<String>
}

/** The package a file declares, read from its `package` statement (Kotlin and Java write it alike). */
class RegexKotlinPackageProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> {
    /**
     * Null when the document cannot be read or has no package statement. The first statement found
     * wins.
     */
    override suspend fun getPackageName(file: Path): String? =
        Documents.charsByPath(documentProvider, file)?.let { PACKAGE.find(it)?.groupValues?.get(1) }

    private companion object {
        /**
         * MULTILINE lets ^ match at each line start, so the statement need not be on the first
         * line.
         */
        val PACKAGE = Regex("""^\s*package\s+([\w.]+)""", RegexOption.MULTILINE)
    }
}

/** The imports of a Kotlin file, read line by line: `import a.b.C`, `import a.b.*`, `import a.b.C as D`. */
class RegexKotlinImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
) : ImportsProvider<Path> {
    /**
     * Kotlin and Kotlin script files are both read.
     */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path).let { it == Language.kotlin || it == Language.kotlinScript }

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        // `import a.b.C as D` gives parts [a, b, C], with C as the symbol and D as the alias.
        // `import a.b.*` gives [a, b, *]. Backticks are trimmed from each segment.
        return IMPORT.findAll(text).mapNotNull { match ->
            val parts = match.groupValues[1].split('.').map { it.trim('`') } + listOfNotNull(match.groupValues[2].takeIf { it.isNotEmpty() }?.let { "*" })
            // A single-segment import such as `import foo` has no package part and is skipped.
            if (parts.size < 2) null
            else ImportedQualifiedName(parts.dropLast(1), parts.last(), match.groupValues[3].ifEmpty { null }, match.value.trim())
        }.toList().asFlow()
    }

    private companion object {
        /**
         * The name group ends on a word character or backtick, so for `a.b.*` it stops at "a.b"
         * and the `.*` lands in the second group.
         */
        val IMPORT = Regex("""^[ \t]*import\s+([\w`.]*\w`?)(\.\*)?(?:\s+as\s+(\w+))?""", RegexOption.MULTILINE)
    }
}

/**
 * Reads the public declarations of a Kotlin file from its syntax tree: classes and objects with
 * their public members, functions without bodies, properties, type aliases. Private declarations
 * are left out.
 */
class PsiKotlinDeclarationsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : KotlinDeclarationsProvider<Path> {
    override suspend fun getDeclarations(path: Path): List<String> {
        val text = Documents.charsByPath(documentProvider, path) ?: return emptyList()
        // The text is always parsed as Kotlin. Only top-level nodes are rendered here; members
        // come through the recursion.
        return syntaxNodeProvider.parse(text, Language.kotlin).children().mapNotNull { renderKotlinDeclaration(it) }.toList()
    }
}

/** A public Kotlin declaration without bodies (a class with its members'); null for other nodes and private declarations. */
internal fun renderKotlinDeclaration(node: SyntaxNode, indent: String = ""): String? {
    // Only the node's own modifiers are checked. Members of a private class are never reached,
    // because the class itself returns null.
    if (node.type !in DECLARATIONS || node.findFirstChild(KtNodeTypes.MODIFIER_LIST)?.findFirstChild(KtTokens.PRIVATE_KEYWORD) != null) return null
    // The cut point is the class body, or a function's block or the `=` of an expression body.
    // Properties have none and keep their full text.
    val body = node.findFirstChild(KtNodeTypes.CLASS_BODY)
        ?: node.takeIf { it.type == KtNodeTypes.FUN }?.let { it.findFirstChild(KtNodeTypes.BLOCK) ?: it.findFirstChild(KtTokens.EQ) }
    // Offsets are relative to the node's text. `fun f(x: Int): Int = x + 1` gives `fun f(x: Int):
    // Int`.
    val header = indent + node.textAsStr.substring(0, (body?.startOffset ?: node.endOffset).toInt() - node.startOffset.toInt()).trim()
    if (body == null || body.type != KtNodeTypes.CLASS_BODY) return header
    // Members sit four spaces deeper than their class.
    val members = body.children().mapNotNull { renderKotlinDeclaration(it, "$indent    ") }.toList()
    // A class with no public members renders as its header alone, without braces.
    return if (members.isEmpty()) header else members.joinToString("\n", "$header {\n", "\n$indent}")
}

/**
 * Secondary constructors are listed so they render as class members. Init blocks and other nodes
 * give null.
 */
private val DECLARATIONS = setOf(
    KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.FUN, KtNodeTypes.PROPERTY, KtNodeTypes.TYPEALIAS, KtNodeTypes.SECONDARY_CONSTRUCTOR,
)

/**
 * The declaration whose name is the identifier at [offset] of [text], rendered by [render]; empty
 * where no declaration's name stands there.
 */
internal fun declarationAtIdentifier(
    text: CharSequence, offset: Int, parser: FleetPsiParser, identifierType: IElementType, render: (SyntaxNode) -> String?,
): String {
    // Gives "" when the offset holds no token of identifierType.
    val leaf = parse2(parser, text).findLeaf(offset)?.takeIf { it.type == identifierType } ?: return ""
    // The identifier's parent is the declaration it names. For a reference the parent is no
    // declaration, render gives null, and the result is "".
    return leaf.parent()?.let(render).orEmpty()
}

/** The Kotlin declaration whose name stands at an offset. */
class PsiKotlinDeclarationByIdentifierOffsetProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
) : DeclarationByIdentifierOffsetProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path).let { it == Language.kotlin || it == Language.kotlinScript }

    /**
     * A new parser is built on every call.
     */
    override suspend fun getDeclaration(path: Path, offset: Int): String =
        Documents.charsByPath(documentProvider, path)?.let { declarationAtIdentifier(it, offset, KotlinPsiParser(), KtTokens.IDENTIFIER) { node -> renderKotlinDeclaration(node) } }.orEmpty()
}
