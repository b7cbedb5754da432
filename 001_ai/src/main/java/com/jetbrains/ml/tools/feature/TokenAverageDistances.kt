/*
 * Computes features of a TokenInContext by scoring the token against its surrounding context. The
 * nested Features object declares seven features, and featureDeclarations collects them.
 * computeFeatures makes one addLazy call per feature, passing requiredOutput and a lambda that
 * calls the matching computation function with the whole instance. An empty context yields an
 * empty list, so this provider emits none of its features for that instance.
 */
package com.jetbrains.ml.tools.feature

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureProvider
import com.jetbrains.ml.api.feature.FeatureSet

/**
 * These features accept a [TokenInContext]: a token together with its context.
 * They are computed only when the context is not empty.
 */
object TokenAverageDistances : FeatureProvider<TokenInContext>() {

  override val featureComputationPolicy: FeatureComputationPolicy = FeatureComputationPolicy(true, true)

  object Features {
    val TOKEN_APPEARANCE_PROBABILITY: FeatureDeclaration<Double> = FeatureDeclaration.double("token_appearance_probability") {
      "probability of the token appearing in its context"
    }

    // Declared nullable, so this value may be null for some inputs; every other feature in this
    // object is a non-null Double.
    val HAMMING: FeatureDeclaration<Double?> = FeatureDeclaration.double("hamming") {
      "average Hamming distance between the token and its context"
    }.nullable()

    val JACCARD: FeatureDeclaration<Double> = FeatureDeclaration.double("jaccard") {
      "average Jaccard distance between the token and its context"
    }

    // This is a Double because it holds an average, unlike the Int Levenshtein feature in
    // TokenDistances, which is a single pairwise count.
    val LEVENSHTEIN: FeatureDeclaration<Double> = FeatureDeclaration.double("levenshtein") {
      "average Levenshtein distance between the token and its context"
    }

    val TOKEN_PRECISION: FeatureDeclaration<Double> = FeatureDeclaration.double("token_precision") {
      "token precision against its context"
    }

    val TOKEN_RECALL: FeatureDeclaration<Double> = FeatureDeclaration.double("token_recall") {
      "token recall against its context"
    }

    val TF_IDF_SCORE: FeatureDeclaration<Double> = FeatureDeclaration.double("tf_idf_score") {
      "TF-IDF score of the token within its context"
    }
  }


  /**
   * Collected from the Features object, but a feature is only produced if computeFeatures also
   * makes an addLazy call for its declaration.
   */
  override val featureDeclarations: List<FeatureDeclaration<*>> =
    extractFeatureDeclarations(Features)


  override fun computeFeatures(
    instance: TokenInContext,
    requiredOutput: FeatureSet,
  ): List<Feature> = buildList {
    // With no context tokens there is nothing to compare against, so the list comes back empty
    // even when requiredOutput asks for features.
    if (instance.context.isEmpty()) return@buildList

    // addLazy gets the declaration, requiredOutput and a lambda, so the computation is not run
    // here and only runs if addLazy invokes the lambda.
    addLazy(requiredOutput, Features.TOKEN_APPEARANCE_PROBABILITY) { appearanceProbabilityComputation(instance) }

    addLazy(requiredOutput, Features.HAMMING) { hammingComputation(instance) }

    addLazy(requiredOutput, Features.JACCARD) { jaccardComputation(instance) }

    addLazy(requiredOutput, Features.LEVENSHTEIN) { levenshteinComputation(instance) }

    addLazy(requiredOutput, Features.TOKEN_PRECISION) { tokenPrecisionComputation(instance) }

    addLazy(requiredOutput, Features.TOKEN_RECALL) { tokenRecallComputation(instance) }

    addLazy(requiredOutput, Features.TF_IDF_SCORE) { tfIdfScoreComputation(instance) }
  }

}
