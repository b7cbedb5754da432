/*
 * Re-ranks resolve candidates from a simpler provider with a fuzzy-resolve model. resolve gathers
 * the document, language, workspace root and workspace-relative path, then builds usage info at
 * the caret. It scores up to maxEntries candidates from dummyResolveProvider and emits them
 * highest score first. Each emitted candidate carries its score under SCORE_KEY.
 */
package ai.grazie.code.features.resolve

import ai.grazie.DataHolder
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveModelService
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

/**
 * maxEntries caps how many candidates are collected and scored per call, 100 by default.
 */
class FuzzyResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val fileSysProviderSelect: FileSystemProvider.Select<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val dummyResolveProvider: DummyResolveProvider<Path, Document>,
    private val maxEntries: Int = 100
) : ResolveProvider<Path, Long> {
    /**
     * Created once per provider instance and reused by every resolve call.
     */
    private val fuzzyResolveFeatureProvider = FuzzyResolveFeatureProvider(100_000)

    /**
     * Every path is accepted; resolve returns an empty flow when a lookup it needs fails.
     */
    override suspend fun isApplicable(path: Path): Boolean = true

    override suspend fun resolve(path: Path, caretOffset: Long): Flow<SourcePosition<Path>> {
        // If any of these lookups yields null, resolution stops with an empty flow before
        // dummyResolveProvider is queried.
        val document = documentProvider.textByPath(path) ?: return emptyFlow()
        val lang = languageProvider.language(path) ?: return emptyFlow()
        val workspaceRoot = workspaceProvider.findWorkspaceRoot(path) ?: return emptyFlow()
        val usagePath = fileSysProviderSelect.relativize(workspaceRoot, path) ?: return emptyFlow()

        // caretOffset is narrowed to Int here, so offsets above Int.MAX_VALUE do not survive the
        // conversion.
        val usageInfo = UsageInfo.build(usagePath, caretOffset.toInt(), document, lang) ?: return emptyFlow()
        val model = FuzzyResolveModelService.getModel()
        val inputBuilder =
            FuzzyResolveFeatureProvider.Input.Builder(documentProvider, languageProvider, fileSysProviderSelect)

        // All candidates are collected into a list before scoring because sorting needs every
        // score; for example, scores 0.2, 0.9 and 0.0 are emitted in the order 0.9, 0.2, 0.0, and
        // equal scores keep their incoming order.
        return dummyResolveProvider.resolve(path, caretOffset)
            .take(maxEntries)
            .toList()
            .map {
                // Candidates without a model input get the lowest score
                val score = inputBuilder.build(it, workspaceRoot, usageInfo)?.let { input ->
                    val features = fuzzyResolveFeatureProvider.provideFeatures(input, model.inputFeatures)
                    model.predict(features).probability
                } ?: 0.0

                it to score
            }
            .sortedByDescending { (_, score) -> score }
            .map { (position, score) ->
                position.apply { put(SCORE_KEY, score) }
            }
            .asFlow()
    }

    companion object {
        /**
         * Callers read each candidate's model probability back with this key.
         */
        val SCORE_KEY: DataHolder.Key<Double> = DataHolder.Key()
    }
}
