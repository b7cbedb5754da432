/*
 * Sets up the shared reference-by-offset lookup for Kotlin. It passes only Kotlin-specific
 * settings to the base class and adds no logic of its own.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.TokenSet
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Reference nodes are Kotlin reference expressions, and leaves are identifier tokens. The code
 * block provider gets the same document provider that the base class receives.
 */
class KotlinReferenceByOffsetProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceByOffsetProvider<Path>(
  languageProvider,
  documentProvider,
  language = Language.kotlin,
  referenceTypes = TokenSet.create(KtNodeTypes.REFERENCE_EXPRESSION),
  leafIdentifierTypes = TokenSet.create(KtTokens.IDENTIFIER),
  syntaxNodeProvider = syntaxNodeProvider,
  codeBlockProvider = PsiKotlinCodeBlockProvider(documentProvider),
)
