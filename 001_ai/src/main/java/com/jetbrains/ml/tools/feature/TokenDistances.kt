/*
 * Computes string-distance features for a Pair of strings, comparing the first string with the
 * second. The nested Features object declares three distances, and featureDeclarations gathers
 * them. computeFeatures passes each declaration to addLazy with requiredOutput and a lambda over
 * the whole pair. There is no empty-input guard here, so every call reaches all three addLazy
 * calls.
 */
package com.jetbrains.ml.tools.feature

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureProvider
import com.jetbrains.ml.api.feature.FeatureSet

/**
 * These features accept a pair of strings:
 *  - [String] to be compared, typically a token
 *  - [String] to compare with, e.g. a token from the token context
 */
object TokenDistances : FeatureProvider<Pair<String, String>>() {

  override val featureComputationPolicy: FeatureComputationPolicy = FeatureComputationPolicy(true, true)

  /**
   * This is declared above Features in the source, which works because a nested object is
   * initialized on first access, not in source order.
   */
  override val featureDeclarations: List<FeatureDeclaration<*>> =
    extractFeatureDeclarations(Features)

  object Features {
    val HAMMING: FeatureDeclaration<Double?> = FeatureDeclaration.double("hamming") {
      "Hamming distance between the two strings"
    }.nullable()

    val JACCARD: FeatureDeclaration<Double> = FeatureDeclaration.double("jaccard") {
      "Jaccard distance between the two strings"
    }

    // This is an Int edit count for one pair, whereas the context provider's Levenshtein feature
    // is a Double average.
    val LEVENSHTEIN: FeatureDeclaration<Int> = FeatureDeclaration.int("levenshtein") {
      "Levenshtein distance between the two strings"
    }
  }


  override fun computeFeatures(
    instance: Pair<String, String>,
    requiredOutput: FeatureSet,
  ): List<Feature> = buildList {
    addLazy(requiredOutput, Features.HAMMING) { hammingComputation(instance) }

    addLazy(requiredOutput, Features.JACCARD) { jaccardComputation(instance) }

    addLazy(requiredOutput, Features.LEVENSHTEIN) { levenshteinComputation(instance) }
  }

}
