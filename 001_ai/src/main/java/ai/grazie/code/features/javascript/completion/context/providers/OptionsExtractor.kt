/*
 * Converts JavaScript import options found in syntax trees into an Options map keyed by option
 * name. A `with` clause becomes a single "with" entry wrapping its string-valued entries, while a
 * dynamic import call is read through an object literal found under it, recursively, so nested
 * objects become nested Options. Both entry points return null for a node of the wrong type, and
 * entries missing a usable key or value are dropped rather than failing the whole result.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.features.javascript.completion.context.providers.api.Options
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

internal class OptionsExtractor {
    /**
     * Keys may be bare identifiers or string literals, and only tokens before the colon are
     * searched, so a token after the colon is never taken as the key.
     */
    private val keyNodeTypes: TokenSet = TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.STRING_LITERAL)

    fun extractFromWithClause(node: SyntaxNode): Options? {
        if (node.type != JSElementTypes.WITH_CLAUSE) return null
        // The key precedes the colon, the value follows it
        val entries: Map<String, Either<Options, String>> = node.children()
            .filter { it.type == JSElementTypes.WITH_ENTRY }
            .mapNotNull { entry ->
                val key = entry.children()
                    .takeWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.elementTypeIn(keyNodeTypes) }?.getTextAsStr() ?: return@mapNotNull null
                // Only a string literal after the colon counts; an entry without one is dropped,
                // and quotes are stripped, so `type: "json"` becomes `type` mapped to
                // Right("json").
                val value = entry.children()
                    .dropWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.type == JSTokenTypes.STRING_LITERAL } ?: return@mapNotNull null
                key to Either.Right(value.getTextAsStr().removeQuotes())
            }
            .toMap()
        // Even when no entry survives, the result is non-null: a "with" entry holding an empty
        // Options.
        return Options(mapOf("with" to Either.Left(Options(entries))))
    }

    fun extractFromImportCall(importCall: SyntaxNode): Options? {
        if (importCall.type != BasicJavaScriptStubElementTypes.IMPORT_CALL) return null
        // Null when no object literal is found for the call, as well as when the node is not an
        // import call.
        return importCall.findFirstChild(JSStubElementTypes.OBJECT_LITERAL_EXPRESSION)
            ?.let { extractFromObjectLiteral(it) }
    }

    /**
     * Recursion turns `{ with: { type: "json" } }` into "with" mapped to Left(Options("type"
     * mapped to Right("json"))).
     */
    private fun extractFromObjectLiteral(node: SyntaxNode): Options? {
        if (!node.isObject()) return null
        // Values that are neither object literals nor literal expressions, such as identifiers,
        // leave the property out.
        val valueNodeTypes = TokenSet.create(JSStubElementTypes.OBJECT_LITERAL_EXPRESSION, BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION)
        val entries: Sequence<Pair<String, Either<Options, String>>> = node.children()
            .filter { it.type == JSStubElementTypes.PROPERTY }
            .mapNotNull { property ->
                val key = property.children()
                    .takeWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.elementTypeIn(keyNodeTypes) }
                    ?.getTextAsStr() ?: return@mapNotNull null
                val value: Either<Options, String> = property.children()
                    .dropWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.elementTypeIn(valueNodeTypes) }
                    .let { value ->
                        when {
                            value == null -> return@mapNotNull null
                            // Nested objects that yield no options are skipped
                            value.isObject() -> Either.Left(extractFromObjectLiteral(value) ?: return@mapNotNull null)
                            else -> Either.Right(value.getTextAsStr().removeQuotes())
                        }
                    }

                key to value
            }

        // For duplicate keys, toMap keeps the later property's value.
        return Options(entries.toMap())
    }

    private fun SyntaxNode.isObject() = type == JSStubElementTypes.OBJECT_LITERAL_EXPRESSION
}
