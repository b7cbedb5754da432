/*
 * Turns an (index, token) pair into the listener's full-file line at that index paired with the
 * token.
 */
package ai.grazie.code.features.python.cli.completion.splitting

internal class PythonFastLineStrategiesListenerAddTokenMiddleCutsGetShuffledIndexesClosure1x1(
    private val listener: PythonFastLineStrategiesListener
) : (Pair<Int, FixedToken>) -> Pair<List<FixedToken>, FixedToken> {
    /**
     * The index must lie within `fullFileLines`.
     */
    override fun invoke(it: Pair<Int, FixedToken>): Pair<List<FixedToken>, FixedToken> =
        listener.fullFileLines[it.first] to it.second
}
