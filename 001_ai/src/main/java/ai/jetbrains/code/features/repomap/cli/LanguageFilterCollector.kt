/*
 * Flow collector that forwards only paths whose language, as reported by JVMLanguageProvider,
 * belongs to the supported set.
 */
package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.LanguageSet

import java.nio.file.Path

import kotlinx.coroutines.flow.FlowCollector

class LanguageFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val supportedLanguages: LanguageSet,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Path value makes this cast throw ClassCastException.
        value as Path
        if (JVMLanguageProvider.language(value) in supportedLanguages) {
            downstream.emit(value)
        }
    }
}
