/*
 * Adds `+` operators that join IElementType sets and TokenSets into one TokenSet in every mix of
 * the two kinds, plus a plain two-argument function for a pair of TokenSets.
 */
package ai.grazie.code.features.common.resolve

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

/** The types of both sets as one token set. */
operator fun Set<IElementType>.plus(other: Set<IElementType>): TokenSet = TokenSet.create(*(toList() + other).toTypedArray())

/**
 * The union of two TokenSets comes from TokenSet.orSet.
 */
operator fun TokenSet.plus(other: TokenSet): TokenSet = TokenSet.orSet(this, other)

/**
 * The plain set is first wrapped with TokenSet.create, so that orSet gets two TokenSets.
 */
operator fun TokenSet.plus(other: Set<IElementType>): TokenSet = TokenSet.orSet(this, TokenSet.create(*other.toTypedArray()))

/**
 * The mirror of the operator above: here the left operand is the set that is wrapped.
 */
operator fun Set<IElementType>.plus(other: TokenSet): TokenSet = TokenSet.orSet(TokenSet.create(*toTypedArray()), other)

/**
 * On the JVM, the extension TokenSet.plus(TokenSet) compiles to a static plus(TokenSet, TokenSet),
 * so without this JvmName the two declarations would clash.
 */
@JvmName("plusOf")
fun plus(first: TokenSet, second: TokenSet): TokenSet = TokenSet.orSet(first, second)
