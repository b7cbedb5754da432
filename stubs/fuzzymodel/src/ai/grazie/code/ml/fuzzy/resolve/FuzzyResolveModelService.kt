// Stand-in for the trained fuzzy-resolve ranking model, which can't be had: a fixed logistic score
// over the features the model reads (imports, argument fit, name and path similarities raise it, the
// file tree distance and a private definition lower it). It is not the trained model.
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider.Features
import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet
import kotlin.math.exp

object FuzzyResolveModelService {
    fun getModel(): Model = Model

    object Model {
        private val weights = mapOf(
            Features.has_explicit_import.name to 2.0,
            Features.args_count_matches.name to 1.5,
            Features.args_params_precision_similarity.name to 0.5,
            Features.class_object_similarity_editex.name to 0.5,
            Features.class_object_similarity_jaccard.name to 0.5,
            Features.class_object_similarity_dice.name to 0.5,
            Features.file_paths_recall_similarity.name to 1.0,
            Features.import_jaccard_similarity.name to 1.0,
            Features.file_tree_distance.name to -0.3,
            Features.function_is_private.name to -0.5,
        )

        /** The features the model reads. */
        val inputFeatures: FeatureSet = with(Features) {
            FeatureSet.of(listOf(
                has_explicit_import, args_count_matches, args_params_precision_similarity, class_object_similarity_editex,
                class_object_similarity_jaccard, class_object_similarity_dice, file_paths_recall_similarity, import_jaccard_similarity,
                file_tree_distance, function_is_private,
            ))
        }

        fun predict(features: Collection<Feature>): Prediction {
            val sum = features.sumOf { feature ->
                val value = when (val v = feature.value) {
                    is Boolean -> if (v) 1.0 else 0.0
                    is Number -> v.toDouble()
                    else -> 0.0
                }
                value * (weights[feature.name] ?: 0.0)
            }
            // The score is fixed, not trained, and offset by 2: no features gives about 0.12, and
            // an explicit import alone gives exactly 0.5. Unknown features weigh nothing.
            return Prediction(1.0 / (1.0 + exp(-(sum - 2.0))))
        }
    }

    class Prediction(val probability: Double)
}
