/*
 * Predicate that is true for non-empty token lists.
 */
package ai.grazie.code.features.python.cli.completion.splitting

internal object PythonFastLineStrategiesListenerAddLineBeginningOrLineMiddleCutsGetShuffledIndexesClosure1x1 :
        (List<FixedToken>) -> Boolean {
    override fun invoke(it: List<FixedToken>): Boolean = it.isNotEmpty()
}
