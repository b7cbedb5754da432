/*
 * Splits a string at each dot or underscore, keeping any empty pieces.
 */
package ai.grazie.code.files.model.search.scan

internal object ScanFileSearchProviderMatchesPathQueryToWordsClosure2 : (String) -> Sequence<String> {
    override fun invoke(it: String): Sequence<String> = it.splitToSequence('.', '_')
}
