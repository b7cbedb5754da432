/*
 * Resolves the imports of Java files by reusing the Kotlin import resolvers. JavaImportsResolver
 * passes its providers and package cache straight to KotlinImportsResolver and copies its own
 * search limit and timeout into the Kotlin configuration. JavaImportsSymbolIndexResolver hands its
 * providers and symbol index to KotlinImportsSymbolIndexResolver and fixes the language set to
 * Java alone.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.features.kotlin.completion.context.KotlinImportsResolver
import ai.grazie.code.features.kotlin.completion.context.KotlinImportsSymbolIndexResolver
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Resolves an import of a Java file as the Kotlin resolver does (Java's imports and packages read alike). */
class JavaImportsResolver<Path>(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    configuration: Configuration,
) : KotlinImportsResolver<Path>(
    languageProvider, fs, textSearchProviderPlain, textSearchProviderRegex, fileSearch, packageProvider, packageCache,
    KotlinImportsResolver.Configuration(configuration.searchLimit, configuration.searchTimeout),
) {
    /**
     * The defaults are a searchLimit of 50 and a one-second searchTimeout. Both fields are copied
     * one by one into KotlinImportsResolver.Configuration in the superclass call above, so any
     * field added here has no effect until it is passed on there as well.
     */
    data class Configuration(val searchLimit: Int = 50, val searchTimeout: Duration = 1.seconds)
}

/** Resolves an import of a Java file through the project's symbol index. */
class JavaImportsSymbolIndexResolver<Path>(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    packageProvider: PackageProvider<Path>,
    symbolIndex: SymbolIndex<Path>,
) : KotlinImportsSymbolIndexResolver<Path>(languageProvider, fs, packageProvider, symbolIndex, setOf(Language.Java))
