/*
 * Tags every token of a list with one index.
 */
package ai.grazie.code.features.python.cli.completion.splitting

internal object PythonFastLineStrategiesListenerAddTokenMiddleCutsGetShuffledIndexesAllTokensClosure1x1 :
        (Int, List<FixedToken>) -> List<Pair<Int, FixedToken>> {
    /**
     * For example, (3, [a, b]) gives [(3, a), (3, b)].
     */
    override fun invoke(index: Int, list: List<FixedToken>): List<Pair<Int, FixedToken>> = list.map { index to it }
}
