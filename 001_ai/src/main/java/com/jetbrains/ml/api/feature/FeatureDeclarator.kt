/*
 * Checks and normalizes the features a FeatureDeclarator computed against the FeatureSet its
 * caller requires. Computed features first pass through removeRedundantFeatures, which rejects
 * duplicate names and drops those outside requiredOutput. They then go through requireDeclared,
 * and then fillNulls, which appends explicit null features for required declarations that nothing
 * computed. A final check rejects anything still missing. Flags in featureComputationPolicy decide
 * whether dropping or null-filling is allowed or fails with IllegalArgumentException.
 */
package com.jetbrains.ml.api.feature

/**
 * Selects actually computed features, that were a part of [this] declarator,
 * and were expected by the [requiredOutput]
 *
 * @param computedFeatures features actually computed by [this]
 * @param requiredOutput features that were expected to be computed by this
 */
fun FeatureDeclarator.selectFeatureList(computedFeatures: Iterable<Feature>, requiredOutput: FeatureSet): Collection<Feature> {
    val redundanciesFreeFeatures = removeRedundantFeatures(requiredOutput, computedFeatures)

    requireDeclared(redundanciesFreeFeatures)

    // Runs after requireDeclared, so the null features it appends are never themselves checked for
    // declaration.
    val result = fillNulls(redundanciesFreeFeatures, requiredOutput)

    // Catches required signatures that no declaration covers, since fillNulls only iterates over
    // featureDeclarations.
    val missing = requiredOutput.selectMissingFeatures(result)

    require(missing.isEmpty()) { """
      Some features were expected from $this, but were not computed:
        $missing
    """.trimIndent() }

    return result
}


private fun FeatureDeclarator.fillNulls(cleanedFeatures: Iterable<Feature>, requiredOutput: FeatureSet): List<Feature> {
    val result = cleanedFeatures.toMutableList()

    featureDeclarations.forEach { declaration: FeatureDeclaration<*> ->
        val computationSatisfies = cleanedFeatures.anyMatches(declaration)
        // Only required declarations are filled; an optional declaration left uncomputed is simply
        // absent from the result.
        if(!computationSatisfies && declaration in requiredOutput) {
            require(declaration.isNullable) {
                """
        Feature $declaration should have been computed by $this
         
         !!! Solution: If your feature is actually nullable, then declare $declaration as nullable, by adding `.nullable()` to the declaration.
             Then, either pass the `null` value explicitly to the result, or set `FeatureComputationPolicy.putNullImplicitly` to true.

      """.trimIndent()
        }
            // Both checks must pass: a nullable declaration still fails here unless the policy
            // allows implicit nulls.
            require(featureComputationPolicy.putNullImplicitly) {
                """
        Feature $declaration should have been computed by $this.
        It is nullable, but any value is missing.
        
        !!! Solution: Either pass the `null` value to the result explicitly,
            or set `FeatureComputationPolicy.putNullImplicitly` to true
  
      """.trimIndent()
            }

            result.putNull(declaration)
        }
    }

    return result
}


private fun FeatureDeclarator.removeRedundantFeatures(
        requiredOutput: FeatureSet,
        computedFeaturesWithRedundancies: Iterable<Feature>
): List<Feature> {

    // Grouping is by name only, so two features sharing a name but differing in type still count
    // as duplicates.
    val duplicates = computedFeaturesWithRedundancies.groupBy { it.name }.filter { it.value.size > 1 }
    if (duplicates.isNotEmpty())
        throw IllegalArgumentException("""
      $this has produced duplicate features:
        $duplicates
    """.trimIndent())

    return computedFeaturesWithRedundancies.mapNotNull { computedFeature ->
        if(computedFeature.signature !in requiredOutput) {
            // A redundant feature either aborts the whole selection or, under a tolerant policy,
            // is silently dropped on the next line.
            require(featureComputationPolicy.tolerateRedundantFeatures) {
           """
              Feature $computedFeature of $this must not have been computed.

                !!! Solution: You could set FeatureComputationPolicy.tolerateRedundantFeatures to true, if this provider computes lightweight features,
                and redundantly computed features could be tolerated.

            """.trimIndent()
            }
            return@mapNotNull null
        }
        else
            computedFeature
    }
}

private fun FeatureDeclarator.requireDeclared(computedFeatures: List<Feature>) {

    computedFeatures.forEach { feature ->
        require(feature isDeclaredBy featureDeclarations) {
            "Feature $feature has been computed, but was not declared by $this"
        }
    }
}

private fun <T> MutableList<Feature>.putNull(declaration: FeatureDeclaration<T>) {
    // The cast lets with accept null for any T; this point is reached only after fillNulls
    // required isNullable.
    @Suppress("UNCHECKED_CAST")
    val nullValue = (declaration as FeatureDeclaration<Any?>).with(null)
    add(nullValue)
}
