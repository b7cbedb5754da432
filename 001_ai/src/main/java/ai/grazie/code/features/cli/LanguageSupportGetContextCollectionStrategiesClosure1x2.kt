/*
 * Wraps a regex's pattern in parentheses, e.g. pattern a|b gives (a|b).
 */
package ai.grazie.code.features.cli

import kotlin.text.Regex

internal object LanguageSupportGetContextCollectionStrategiesClosure1x2 : (Regex) -> CharSequence {
    override fun invoke(it: Regex): CharSequence = "(${it.pattern})"
}
