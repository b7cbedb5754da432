/*
 * Function object that builds a new KotlinPsiParser each time it is invoked.
 */
package ai.grazie.code.features.cli

import fleet.org.jetbrains.kotlin.KotlinPsiParser

internal object LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure : () -> KotlinPsiParser {
    override fun invoke(): KotlinPsiParser = KotlinPsiParser()
}
