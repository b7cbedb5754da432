/*
 * Keeps only strings that contain at least one non-whitespace character.
 */
package ai.grazie.code.files.model.search.scan

internal object ScanFileSearchProviderMatchesPathQueryToWordsClosure : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return it.isNotBlank()
    }
}
