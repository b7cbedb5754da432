/*
 * Resolves imported qualified names in files against one shared symbol index by delegating every
 * ResolveProvider member to a ComposedResolveProvider built from a Java resolver and a Kotlin
 * resolver. Both resolvers use the same JVM language provider, a read-only JVM file system and a
 * regex-based package provider for their own language.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.JavaImportsSymbolIndexResolver
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.KotlinImportsSymbolIndexResolver
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.insight.model.ComposedResolveProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import java.nio.file.Path

/**
 * The symbol index is the only per-instance input; the composed provider is built once in the
 * constructor, and its list puts the Java resolver before the Kotlin one.
 */
class ImportSymbolIndexComposedResolverProvider(
    private val symbolIndex: SymbolIndex<Path>,
) : ResolveProvider<Path, ImportedQualifiedName> by ComposedResolveProvider(
    listOf(
        JavaImportsSymbolIndexResolver(
            languageProvider = JVMLanguageProvider,
            fs = JVMFileSystemProvider.ReadOnly,
            packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
            symbolIndex = symbolIndex
        ),
        KotlinImportsSymbolIndexResolver(
            languageProvider = JVMLanguageProvider,
            fs = JVMFileSystemProvider.ReadOnly,
            packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider),
            symbolIndex = symbolIndex
        )
    )
)
