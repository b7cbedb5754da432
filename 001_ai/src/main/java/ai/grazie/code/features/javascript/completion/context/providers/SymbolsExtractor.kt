package ai.grazie.code.features.javascript.completion.context.providers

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

/**
 * Extracts symbol names from different contexts in the PSI
 * of JS and TS
 */
internal class SymbolsExtractor {
    /**
     * Node types accepted as the left side of an assignment; anything else makes
     * extractImportedSymbolsFromReference return null rather than an empty list.
     */
    val expectedReferenceTypes = TokenSet.create(
        JSTokenTypes.IDENTIFIER,
        JSStubElementTypes.DESTRUCTURING_OBJECT,
        JSStubElementTypes.DEFINITION_EXPRESSION
    )

    /**
     * Inspects an assignment block to extract the left and right sides of the assignment, based on patterns like:
     *
     * ```
     * const request = require('request')
     * ```
     */
    fun extractAssignmentComponents(node: SyntaxNode): AssignmentComponents? {
        val expectedAssignmentTypes = TokenSet.create(
            JSStubElementTypes.VARIABLE,
            JSStubElementTypes.DESTRUCTURING_ELEMENT,
            JSStubElementTypes.ASSIGNMENT_EXPRESSION
        )
        val expectedCallTypes = TokenSet.create(
            JSStubElementTypes.CALL_EXPRESSION,
            JSElementTypes.PREFIX_EXPRESSION,
            BasicJavaScriptStubElementTypes.IMPORT_CALL,
        )

        // find the variable, destructuring, assignment declaration node in the import statement
        val assignment = node.findFirstChild {
            it.elementTypeIn(expectedAssignmentTypes)
        }

        // find the import identifier explicitly in a call expression inside the declaration
        val importCall: SyntaxNode
        // Only the first matching child is inspected, so in `const a = require('x'), b =
        // require('y')` only `a` is considered.
        if (assignment != null) {
            val reference = assignment.findFirstChild {
                it.elementTypeIn(expectedReferenceTypes)
            }

            val call = assignment.findFirstChild {
                it.elementTypeIn(expectedCallTypes)
            }
            // An assignment without a call, import call or prefix expression (for example `const a
            // = b`) yields null, even when a reference was found.
            importCall = call ?: return null

            // The reference may be null here: the result then carries only the call, the same as a
            // bare expression statement.
            return AssignmentComponents(reference, importCall)
        } else if (node.type == JSElementTypes.EXPRESSION_STATEMENT) {
            val call = node.findFirstChild {
                it.elementTypeIn(expectedCallTypes)
            }
            importCall = call ?: return null

            // A bare statement such as `require('x')` has no binding side, so only the call is
            // returned.
            return AssignmentComponents(null, importCall)
        } else {
            return null
        }
    }

    /**
     * Extracts the symbols from a reference. This function will generally extract a single symbol, but for
     * inputs like:
     *
     * ```
     * const { handleErrors } = require('request');
     * ```
     *
     * - It will return names for each destructured binding i.e. `handleErrors`
     */
    fun extractImportedSymbolsFromReference(node: SyntaxNode): List<ImportedSymbol>? {
        if (!node.elementTypeIn(expectedReferenceTypes)) {
            return null
        }

        val propertyBindingTypes = JSStubElementTypes.DESTRUCTURING_PROPERTIES
        // A destructuring object returns one symbol per property; properties that lack an
        // identifier are dropped, so the list can be empty.
        if (node.type == JSStubElementTypes.DESTRUCTURING_OBJECT) {
            // for destructuring bindings, we need to extract the individual identifiers
            // let { foo, bar } = ...;
            // this means we'll declare symbols for 'foo' and 'bar'
            return node.children()
                .filter { it.elementTypeIn(propertyBindingTypes) }
                .mapNotNull { property ->
                    buildSymbolFromPropertyBinding(property)
                }.toList()
        } else {
            // Identifiers and definition expressions give a single symbol named by their full
            // text, with no alias.
            return listOf(ImportedSymbol(node.getTextAsStr(), null))
        }
    }

    private fun buildSymbolFromPropertyBinding(property: SyntaxNode): ImportedSymbol? {
        // Returns null for nodes that are not destructuring properties, so the caller's mapNotNull
        // skips them.
        if (!property.elementTypeIn(JSStubElementTypes.DESTRUCTURING_PROPERTIES)) {
            return null
        }

        fun SyntaxNode.variableIdentifier(): SyntaxNode? {
            val variable = findFirstChild(JSStubElementTypes.VARIABLE)
            return variable?.findFirstChild(JSTokenTypes.IDENTIFIER)
        }

        // symbols will be extracted out of destructuring bindings
        // for the first branch, use the identifier of the variable
        // for the second, take the property identifier as name and the variable identifier as alias
        // in `const { a: b } = {}`, `a` is the name and `b` is the alias
        if (property.type == JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY) {
            // In `{ a }` the variable's identifier is the symbol name and there is no alias.
            val name = property.variableIdentifier() ?: return null

            return ImportedSymbol(name.getTextAsStr(), null)
        } else {
            // In `{ a: b }` this finds `a`; a missing name or alias drops the whole property.
            val name = property.findFirstChild(JSTokenTypes.IDENTIFIER) ?: return null
            val alias = property.variableIdentifier() ?: return null
            return ImportedSymbol(name.getTextAsStr(), alias.getTextAsStr())
        }
    }
}
