/*
 * Averages all relevance scores for a candidate: 0.4 and 0.8 give 0.6, and an empty function list
 * gives NaN.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapGetDefinitionsScoreFunctionClosure(private val relevanceFunctions: List<(String) -> Double>) :
    (String) -> Double {
    override fun invoke(candidate: String): Double =
        relevanceFunctions.sumOf { score -> score(candidate) } / relevanceFunctions.size
}
