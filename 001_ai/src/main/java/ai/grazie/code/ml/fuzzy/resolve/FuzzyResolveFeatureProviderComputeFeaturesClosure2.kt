/*
 * Fills a feature list for one fuzzy-resolve input, which pairs a usage with a candidate method
 * definition. A few values are computed once, before any feature is added: the enclosing class
 * identifier, tokenized class and object identifiers, parameter info, and modifiers. They are then
 * shared by several feature producers. Each feature is registered on the filler either as an
 * inline lambda or as a small closure object that captures only the data it needs. The outer
 * provider supplies the file-tree distance cache that persists across inputs.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.common.files.FileTreeDistance
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider.Features
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider.Input
import ai.grazie.code.ml.fuzzy.resolve.features.ArgsCountMatches
import ai.grazie.code.ml.fuzzy.resolve.features.ArgsParamsPrecisionSimilarity
import ai.grazie.code.ml.fuzzy.resolve.utils.ParameterInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.extractModifiers
import ai.grazie.code.ml.fuzzy.resolve.utils.getClassIdentifier
import com.jetbrains.ml.api.feature.FeatureProvider

/**
 * Captures one input and its provider so the feature computation can be passed around as a plain
 * function that takes a filler.
 */
internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2(
    private val instance: Input,    
    private val outer: FuzzyResolveFeatureProvider,
) : (FeatureProvider.Companion.ListFiller) -> Unit {
    override fun invoke(filler: FeatureProvider.Companion.ListFiller) {
        val input = instance
        val provider = outer
        // Inside run, bare names such as methodDeclarationNode and objectIdentifier resolve to
        // Input members.
        input.run {
            // These values are computed eagerly on every invoke, whichever features the filler
            // ends up using.
            val parentClassIdentifier = getClassIdentifier(methodDeclarationNode)
            val parentClassIdentifierTokenized = parentClassIdentifier.tokenize()
            val objectIdentifierTokenized = objectIdentifier.tokenize()
            val parameters = ParameterInfo.build(
                methodDeclarationNode,
                definitionLanguage
            )
            // A null modifier result becomes empty, so the three modifier flags below always get a
            // collection.
            val modifiers = extractModifiers(methodDeclarationNode, definitionLanguage).orEmpty()

            filler.add(Features.usage_path_tokenized, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x1(input))
            filler.add(Features.definition_path_tokenized) { input.definitionFilePath.tokenize(true).joinToString(separator = " ") }
            filler.add(Features.definition_line) { input.definitionLine }
            filler.add(Features.parent_class_identifier) { parentClassIdentifier }
            filler.add(Features.object_identifier) { input.objectIdentifier }
            filler.add(Features.function_name) { input.usageInfo.name }
            // A new FileTreeDistance is built each time, but it wraps the provider's cache, so
            // cached distances outlive this closure.
            filler.add(Features.file_tree_distance) { FileTreeDistance(provider.fileTreeDistanceCache).extract(input.usageFilePath, input.definitionFilePath) }
            filler.add(Features.args_count_matches) { ArgsCountMatches.extract(input.usageInfo, parameters) }
            filler.add(Features.args_params_precision_similarity) { ArgsParamsPrecisionSimilarity.calculate(input.usageInfo.arguments, parameters) }
            // The same two token lists feed the editex, jaccard and dice similarity features.
            filler.add(Features.class_object_similarity_editex, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x10(parentClassIdentifierTokenized, objectIdentifierTokenized))
            filler.add(Features.class_object_similarity_jaccard, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x11(parentClassIdentifierTokenized, objectIdentifierTokenized))
            filler.add(Features.class_object_similarity_dice, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x12(parentClassIdentifierTokenized, objectIdentifierTokenized))
            filler.add(Features.file_paths_recall_similarity, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x13(input))
            filler.add(Features.import_jaccard_similarity, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x14(input))
            filler.add(Features.has_explicit_import, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x15(input))
            filler.add(Features.function_is_override, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x16(modifiers))
            filler.add(Features.function_is_private, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x17(modifiers))
            filler.add(Features.function_is_protected, FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x18(modifiers))
        }

    }
}
