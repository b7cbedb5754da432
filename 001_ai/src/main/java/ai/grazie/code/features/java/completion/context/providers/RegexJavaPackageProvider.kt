package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.PackageProvider

/** The package a Java file declares; the `package` statement reads as in Kotlin (the `;` aside). */
class RegexJavaPackageProvider<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> by RegexKotlinPackageProvider(documentProvider)
