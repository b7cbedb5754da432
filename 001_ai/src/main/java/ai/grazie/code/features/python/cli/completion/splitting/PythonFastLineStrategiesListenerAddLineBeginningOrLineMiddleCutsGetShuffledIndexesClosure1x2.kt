/*
 * Pairs a token list with its first token.
 */
package ai.grazie.code.features.python.cli.completion.splitting

internal object PythonFastLineStrategiesListenerAddLineBeginningOrLineMiddleCutsGetShuffledIndexesClosure1x2 :
        (List<FixedToken>) -> Pair<List<FixedToken>, FixedToken> {
    /**
     * `first()` throws on an empty list, so callers must pass a non-empty one.
     */
    override fun invoke(it: List<FixedToken>): Pair<List<FixedToken>, FixedToken> = it to it.first()
}
