/*
 * Function object that builds a new JavaPsiParser each time it is invoked.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.JavaPsiParser

internal object LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure2 : () -> JavaPsiParser {
    override fun invoke(): JavaPsiParser = JavaPsiParser()
}
