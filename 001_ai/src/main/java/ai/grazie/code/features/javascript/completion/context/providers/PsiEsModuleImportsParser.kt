/*
 * Turns top-level ES module import syntax nodes into ImportedQualifiedName entries, covering both
 * static `import ... from` declarations and dynamic `import()` calls inside expression or variable
 * statements. parse is the entry point: it rejects nodes that are not imports or not top-level,
 * then hands off to a static or a dynamic extractor. Each extractor reads the quoted module
 * specifier, collects attributes through MetadataExtractor and resolves the source with
 * extractSource. It then emits one entry per imported binding, or a single entry with a null
 * symbol when no bindings are named.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.textAsStr

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

internal class PsiEsModuleImportsParser() {
    private val extractor = SymbolsExtractor()

    fun parse(node: SyntaxNode): List<ImportedQualifiedName>? {
        // A null result means the node yields no import here; an empty list is still possible, for
        // example when a from clause names no bindings.
        if (!isImport(node) || !node.isTopLevel()) {
            return null
        }
        return when {
            // The dynamic case is tested first; it only matches expression or variable statements,
            // which never have the IMPORT_DECLARATION type.
            isDynamicImport(node) -> node.extractDynamicImports()
            node.type == BasicJavaScriptStubElementTypes.IMPORT_DECLARATION -> node.extractStaticImports()
            else -> null
        }
    }

    private fun SyntaxNode.extractStaticImports(): List<ImportedQualifiedName>? {
        val fromClauseNode = findFirstChild(BasicJavaScriptStubElementTypes.FROM_CLAUSE)
        // A side-effect import such as `import 'm'` has no from clause, so its string literal sits
        // directly under the declaration.
        val stringLiteral = if (fromClauseNode != null) fromClauseNode.findFirstChild(JSTokenTypes.STRING_LITERAL)
                else findFirstChild(JSTokenTypes.STRING_LITERAL)

        val resource = stringLiteral?.textAsStr?.removeQuotes() ?: return null
        val withClause = findFirstChild(JSElementTypes.WITH_CLAUSE)
        val moduleAttributes = MetadataExtractor().extractFromWithClause(withClause, resource)
        val qualifiedName = extractSource(moduleAttributes.resource)
        // An empty resolved source drops the whole declaration rather than producing entries with
        // a blank source.
        if (qualifiedName.isEmpty()) {
            return null
        }

        val importContent = extractImportContent()
        // Every default, namespace and named binding becomes one entry sharing the same source,
        // content and metadata; `import a, {b as c} from 'm'` gives (a, null) then (b, c), with
        // default bindings listed first.
        if (fromClauseNode != null) {
            val nameNode = children()
                    .filter { it.type == BasicJavaScriptStubElementTypes.IMPORTED_BINDING }
            val importedNameNodes = extractDefaultSymbols(nameNode)
            val namedNamesNode = findFirstChild(BasicJavaScriptStubElementTypes.NAMED_IMPORTS)
            val namedImportedNameNodes = extractNamedSymbols(namedNamesNode)

            return (importedNameNodes + namedImportedNameNodes).map {
                ImportedQualifiedName(
                    source = qualifiedName,
                    symbol = it.name,
                    alias = it.alias,
                    content = importContent,
                    metadata = moduleAttributes
                )
            }
        }

        // A bare side-effect import produces exactly one entry whose symbol is null.
        return listOf(
            ImportedQualifiedName(
                source = qualifiedName,
                symbol = null,
                content = importContent,
                metadata = moduleAttributes
            )
        )
    }

    private fun SyntaxNode.extractDynamicImports(): List<ImportedQualifiedName>? {
        // Repeats the check from parse, so calling this function directly on another node still
        // returns null.
        if (!isDynamicImport(this)) {
            return null
        }
        // A null result from the extractor means the statement did not match the expected shape,
        // so nothing is reported.
        val (reference, importCall) = extractor.extractAssignmentComponents(this) ?: return null
        // Accepts the import call itself or a node whose direct child is the call; anything nested
        // deeper returns null.
        val realImportCall = when {
            importCall.type == BasicJavaScriptStubElementTypes.IMPORT_CALL -> importCall
            else -> importCall.findFirstChild(BasicJavaScriptStubElementTypes.IMPORT_CALL) ?: return null
        }

        // Only a literal string argument is accepted; a computed specifier such as a variable
        // leaves no STRING_LITERAL and returns null.
        val literalValue = realImportCall
                .findFirstChild(BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION)
                ?.findFirstChild(JSTokenTypes.STRING_LITERAL)
                ?.textAsStr
                ?.removeQuotes() ?: return null

        val importAttributes = MetadataExtractor()
                .extractFromImportCall(realImportCall, literalValue)

        val qualifiedName = extractSource(importAttributes.resource)
        if (qualifiedName.isEmpty()) {
            return null
        }

        val importContent = extractImportContent()
        // With a bound reference the symbols come from it, and a null from the extractor makes the
        // whole result null; without one, as in a bare `import('m')` statement, a single
        // null-symbol entry is returned.
        return if (reference != null) {
            extractor.extractImportedSymbolsFromReference(reference)?.map {
                ImportedQualifiedName(
                    source = qualifiedName,
                    symbol = it.name,
                    alias = it.alias,
                    content = importContent,
                    metadata = importAttributes
                )
            }
        } else listOf(
            ImportedQualifiedName(
                source = qualifiedName,
                symbol = null,
                content = importContent,
                metadata = importAttributes
            )
        )
    }
    
    private fun extractNamedSymbols(namedSymbols: SyntaxNode?): List<ImportedSymbol> {
        if (namedSymbols == null) {
            return emptyList()
        }

        val importedSymbols = mutableListOf<ImportedSymbol>()
        val symbols = namedSymbols
                .children()
                .filter { it.type == BasicJavaScriptStubElementTypes.IMPORT_SPECIFIER }
        // The exported side of a specifier may be an identifier, a quoted string or the `default`
        // keyword, as in `import {default as x}`.
        val exportedIdentifierTypes = TokenSet.create(
            JSTokenTypes.IDENTIFIER,
            JSTokenTypes.STRING_LITERAL,
            JSTokenTypes.DEFAULT_KEYWORD
        )
        symbols.forEach { namedImport ->
            val identifier = namedImport.findFirstChild { it.elementTypeIn(exportedIdentifierTypes) } ?: return@forEach

            // The alias is the identifier inside the alias node, and it stays null when there is
            // no `as` part.
            val identifierName = namedImport.findFirstChild(BasicJavaScriptStubElementTypes.IMPORT_SPECIFIER_ALIAS)
                    ?.findFirstChild(JSTokenTypes.IDENTIFIER)
            val importedSymbol = ImportedSymbol(identifier.textAsStr, identifierName?.textAsStr)
            importedSymbols.add(importedSymbol)
        }

        return importedSymbols
    }

    private fun extractDefaultSymbols(defaultSymbols: Sequence<SyntaxNode>): List<ImportedSymbol> {
        val importedSymbols = mutableListOf<ImportedSymbol>()

        defaultSymbols.forEach { importedSymbolNode ->
            val node = importedSymbolNode.findFirstChild(JSTokenTypes.IDENTIFIER) ?: return@forEach

            val importedSymbol = when {
                // A namespace binding is reported as symbol "*" with the local name as alias, so
                // `import * as ns` gives ("*", "ns").
                importedSymbolNode.isNamespaceImport -> ImportedSymbol("*", node.textAsStr)
                else -> ImportedSymbol(node.textAsStr, null)
            }

            importedSymbols.add(importedSymbol)
        }

        return importedSymbols
    }

    // `import * as name from ...`: the whole module is bound under the given name
    private val SyntaxNode.isNamespaceImport: Boolean
        get() = this.children().any { it.type == JSTokenTypes.MULT }
                && this.children().any { it.type == JSTokenTypes.AS_KEYWORD }

    companion object {
        val esModuleImportNodeTypes = TokenSet.create(BasicJavaScriptStubElementTypes.IMPORT_CALL, BasicJavaScriptStubElementTypes.IMPORT_DECLARATION)

        fun isImport(node: SyntaxNode): Boolean =
            node.type == BasicJavaScriptStubElementTypes.IMPORT_DECLARATION || isDynamicImport(node)

        /**
         * Searches all descendants, so an import call nested anywhere in the statement qualifies
         * here, even though extractDynamicImports later requires a narrower shape.
         */
        private fun isDynamicImport(node: SyntaxNode): Boolean =
            node.elementTypeIn(TokenSet.create(JSElementTypes.EXPRESSION_STATEMENT, JSStubElementTypes.VAR_STATEMENT)) && node.descendants().any { it.type == BasicJavaScriptStubElementTypes.IMPORT_CALL }
    }
}
