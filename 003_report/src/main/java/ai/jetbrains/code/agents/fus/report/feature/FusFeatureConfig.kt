package ai.jetbrains.code.agents.fus.report.feature

import ai.koog.agents.core.feature.config.FeatureConfig

/**
 * Configuration for the [FusFeature] feature.
 */
public open class FusFeatureConfig(
    var recorderVersion: Int = 2,
) : FeatureConfig()
