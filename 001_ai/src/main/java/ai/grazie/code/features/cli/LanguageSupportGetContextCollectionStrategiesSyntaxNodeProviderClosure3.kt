/*
 * Function object that builds a new PythonPsiParser each time it is invoked.
 */
package ai.grazie.code.features.cli

import fleet.com.jetbrains.python.PythonPsiParser

internal object LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure3 : () -> PythonPsiParser {
    override fun invoke(): PythonPsiParser = PythonPsiParser()
}
