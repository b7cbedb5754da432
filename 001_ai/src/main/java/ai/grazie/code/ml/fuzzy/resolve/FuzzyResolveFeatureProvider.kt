/*
 * Computes machine-learning features that describe how a candidate method definition relates to a
 * usage site. Input.Builder reads and parses the definition's document, finds its method
 * declaration and packs it with the usage data into an Input. computeFeatures passes that Input,
 * together with the provider, to a lazily built feature list. getFeatureDeclarations finds every
 * declaration by reflecting over the Features object, so a property added there is picked up
 * without other changes.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.files.model.toPosition
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.fuzzy.resolve.utils.ImportInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.getAst
import ai.grazie.code.ml.fuzzy.resolve.utils.getIdentifierAtOffset
import ai.grazie.code.ml.fuzzy.resolve.utils.getMethodDeclarationNode

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarationsExtractor
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.suspendable.FeatureProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * fileTreeDistanceCacheSize is read only once, when fileTreeDistanceCache is created during
 * construction, so changing it later has no effect on the cache.
 */
class FuzzyResolveFeatureProvider(
    val fileTreeDistanceCacheSize: Int = 1_000_000,
) : FeatureProvider<FuzzyResolveFeatureProvider.Input>() {
    /**
     * Each property of Features is offered to three extractors, and exactly one of them must
     * return a non-null result. A property whose type is not a class, or that no extractor
     * accepts, contributes nothing. A property accepted by two extractors, for example both
     * ofIterable and ofMapValues, fails the require with IllegalArgumentException.
     */
    override fun getFeatureDeclarations(): List<FeatureDeclaration<*>> {
        return listOf(
            FeatureDeclarationsExtractor.ofProperty,
            FeatureDeclarationsExtractor.ofIterable,
            FeatureDeclarationsExtractor.ofMapValues
        ).let { extractors ->
            Features::class.declaredMemberProperties.flatMap { field ->
                field.isAccessible = true
                // Features is an object, so the singleton itself is the receiver for reading each
                // property. isAccessible is set first so that non-public properties can be read as
                // well.
                val fieldValue = field.call(Features)
                // A classifier can also be a type parameter rather than a class, and such
                // properties cannot be handed to the extractors.
                val fieldType = field.returnType.classifier
                if (fieldType !is KClass<*>) return@flatMap emptyList<FeatureDeclaration<*>>()

                // `Map<K, FeatureDeclaration>` might look like `Iterable`, so extract them all
                val extractedDeclarationsByExtractor = extractors.associateWith { it.extract(fieldType, fieldValue) }

                // Find all the extracted components with extractors
                val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }
                // Properties that are not feature declarations of any supported shape are skipped
                // silently rather than rejected.
                if (workedExtractors.isEmpty()) return@flatMap emptyList<FeatureDeclaration<*>>()

                // An ambiguous extraction is considered a bug.
                require(workedExtractors.size == 1) { "Ambiguous extraction of $field: $workedExtractors" }

                // The filter above guarantees this value is non-null, and each extractor's result
                // is then treated as a collection of declarations.
                @Suppress("UNCHECKED_CAST")
                requireNotNull(workedExtractors.first().value) as Collection<FeatureDeclaration<*>>
            }
        }
    }

    /**
     * The closure receives both the instance and this provider, so features are computed from the
     * Input together with provider state such as the distance cache. Computation is deferred and
     * limited by filter.
     */
    protected override suspend fun computeFeatures(instance: Input, filter: FeatureSet): List<Feature> {
        return com.jetbrains.ml.api.feature.FeatureProvider.buildLazyFeaturesList(
            filter,
            FuzzyResolveFeatureProviderComputeFeaturesClosure2(instance, this)
        )
    }

    /**
     * This cache is created once per provider and sized by the constructor argument, so it lives
     * as long as the provider.
     */
    internal val fileTreeDistanceCache = FuzzyResolveFeatureProviderFileTreeDistanceCacheClosure(this, fileTreeDistanceCacheSize)

    /**
     * Each property's string name matches the property name exactly, and getFeatureDeclarations
     * collects these properties by reflection. Renaming a property therefore leaves the feature
     * name unchanged, while adding one adds a feature.
     */
    object Features {
        val usage_path_tokenized: FeatureDeclaration<String> =
            FeatureDeclaration.string("usage_path_tokenized") { FuzzyResolveFeatureProviderFeaturesUsagePathTokenizedClosure() }

        val definition_path_tokenized: FeatureDeclaration<String> =
            FeatureDeclaration.string("definition_path_tokenized") { FuzzyResolveFeatureProviderFeaturesDefinitionPathTokenizedClosure() }

        val definition_line: FeatureDeclaration<Int> =
            FeatureDeclaration.int("definition_line") { FuzzyResolveFeatureProviderFeaturesDefinitionLineClosure() }

        val parent_class_identifier: FeatureDeclaration<String> =
            FeatureDeclaration.string("parent_class_identifier") { FuzzyResolveFeatureProviderFeaturesParentClassIdentifierClosure() }

        val object_identifier: FeatureDeclaration<String> =
            FeatureDeclaration.string("object_identifier") { FuzzyResolveFeatureProviderFeaturesObjectIdentifierClosure() }

        val function_name: FeatureDeclaration<String> =
            FeatureDeclaration.string("function_name") { FuzzyResolveFeatureProviderFeaturesFunctionNameClosure() }

        val file_tree_distance: FeatureDeclaration<Int> =
            FeatureDeclaration.int("file_tree_distance") { FuzzyResolveFeatureProviderFeaturesFileTreeDistanceClosure() }

        val args_count_matches: FeatureDeclaration<Boolean> =
            FeatureDeclaration.boolean("args_count_matches") { FuzzyResolveFeatureProviderFeaturesArgsCountMatchesClosure() }

        val args_params_precision_similarity: FeatureDeclaration<Double> =
            FeatureDeclaration.double("args_params_precision_similarity") { FuzzyResolveFeatureProviderFeaturesArgsParamsPrecisionSimilarityClosure() }

        val class_object_similarity_editex: FeatureDeclaration<Double> =
            FeatureDeclaration.double("class_object_similarity_editex") { FuzzyResolveFeatureProviderFeaturesClassObjectSimilarityEditexClosure() }

        val class_object_similarity_jaccard: FeatureDeclaration<Double> =
            FeatureDeclaration.double("class_object_similarity_jaccard") { FuzzyResolveFeatureProviderFeaturesClassObjectSimilarityJaccardClosure() }

        val class_object_similarity_dice: FeatureDeclaration<Double> =
            FeatureDeclaration.double("class_object_similarity_dice") { FuzzyResolveFeatureProviderFeaturesClassObjectSimilarityDiceClosure() }

        val file_paths_recall_similarity: FeatureDeclaration<Double> =
            FeatureDeclaration.double("file_paths_recall_similarity") { FuzzyResolveFeatureProviderFeaturesFilePathsRecallSimilarityClosure() }

        val import_jaccard_similarity: FeatureDeclaration<Double> =
            FeatureDeclaration.double("import_jaccard_similarity") { FuzzyResolveFeatureProviderFeaturesImportJaccardSimilarityClosure() }

        val has_explicit_import: FeatureDeclaration<Boolean> =
            FeatureDeclaration.boolean("has_explicit_import") { FuzzyResolveFeatureProviderFeaturesHasExplicitImportClosure() }

        val function_is_override: FeatureDeclaration<Boolean> =
            FeatureDeclaration.boolean("function_is_override") { FuzzyResolveFeatureProviderFeaturesFunctionIsOverrideClosure() }

        val function_is_private: FeatureDeclaration<Boolean> =
            FeatureDeclaration.boolean("function_is_private") { FuzzyResolveFeatureProviderFeaturesFunctionIsPrivateClosure() }

        val function_is_protected: FeatureDeclaration<Boolean> =
            FeatureDeclaration.boolean("function_is_protected") { FuzzyResolveFeatureProviderFeaturesFunctionIsProtectedClosure() }
    }

    /**
     * Input combines usage-side data with data derived from the definition. objectIdentifier,
     * usageFilePath and imports are copied from usageInfo when the Builder creates it.
     */
    data class Input(
        val usageInfo: UsageInfo,
        val methodDeclarationNode: SyntaxNode,
        val definitionLanguage: Language,
        val objectIdentifier: String,
        val usageFilePath: String,
        val definitionFilePath: String,
        val definitionLine: Int,
        val imports: List<ImportInfo>,
    ) {
        /**
         * Builder is generic over the caller's path and document types, and these three providers
         * are its only route to files, languages and path arithmetic.
         */
        class Builder<Path, Document>(
            val documentProvider: DocumentProvider<Path, Document>,
            val languageProvider: LanguageProvider<Path>,
            val fileSystemProviderSelect: FileSystemProvider.Select<Path>
        ) {
            /**
             * build returns null as soon as any step cannot resolve its value. A missing document,
             * an unknown language, a failed parse, no identifier at the offset, an unrelativizable
             * path or no enclosing method declaration all yield no Input, never a partial one.
             */
            suspend fun build(
                definition: SourcePosition<Path>,
                root: Path,
                usageInfo: UsageInfo
            ): Input? {
                val definitionDocumentText = documentProvider.textByPath(definition.path) ?: return null
                // The character offset is turned into a line and column using the document's own
                // text, and only the line is kept as definitionLine.
                val definitionPosition = definition.offset.toPosition(definitionDocumentText)
                val definitionLanguage = languageProvider.language(definition.path) ?: return null

                // The parse needs the language, so the language lookup must come first.
                val definitionAst = getAst(definitionDocumentText, definitionLanguage) ?: return null
                // The identifier is looked up at the definition's raw offset and then serves as
                // the anchor for locating its method declaration.
                val identifierAtOffset = getIdentifierAtOffset(definitionAst, definitionLanguage, definition.offset) ?: return null
                // definitionFilePath is made relative to root, so it can be compared with
                // usageInfo.filePath.
                val definitionPath = fileSystemProviderSelect.relativize(root, definition.path) ?: return null
                val methodDeclarationNode = getMethodDeclarationNode(definitionAst, definitionLanguage, identifierAtOffset) ?: return null

                // Passing usageInfo whole while also copying three of its fields means both must
                // stay consistent if UsageInfo changes.
                return Input(
                    usageInfo = usageInfo,
                    methodDeclarationNode = methodDeclarationNode,
                    definitionLanguage = definitionLanguage,
                    objectIdentifier = usageInfo.objectIdentifier,
                    usageFilePath = usageInfo.filePath,
                    definitionFilePath = definitionPath,
                    definitionLine = definitionPosition.line,
                    imports = usageInfo.imports,
                )
            }
        }
    }
}
