/*
 * Configures the generic PSI reference-by-offset lookup for Java. The base class gets the Java
 * language, the two reference element types, the identifier token set and a Java code block
 * provider.
 */
package ai.grazie.code.features.java

import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.TokenSet

class JavaReferenceByOffsetProvider<Path: Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceByOffsetProvider<Path>(
    languageProvider,
    documentProvider,
    Language.java,
    TokenSet.create(JavaElementType.REFERENCE_EXPRESSION, JavaElementType.BASIC_JAVA_CODE_REFERENCE),
    TokenSet.create(JavaTokenType.IDENTIFIER),
    syntaxNodeProvider,
    PsiJavaCodeBlockProvider(documentProvider)
)
