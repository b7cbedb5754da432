/*
 * Passes emitted paths on to the wrapped collector only if their language is supported (any
 * language if the set is Any) and they are regular files below maxFileSize; all others are
 * dropped.
 */
package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.LanguageSet

import java.nio.file.Path
import kotlin.io.path.fileSize
import kotlin.io.path.isRegularFile

import kotlinx.coroutines.flow.FlowCollector

class FilteredFlowCollector<T>(
  private val collector: FlowCollector<T>,
  private val supportedLanguages: LanguageSet,
  private val maxFileSize: Long
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Every emitted value must be a Path, or this cast throws ClassCastException.
    val path = value as Path
    if (supportedLanguages != LanguageSet.Any && JVMLanguageProvider.language(path) !in supportedLanguages) return
    // The size limit is exclusive, so with maxFileSize 1000 a 1000-byte file is dropped.
    if (path.isRegularFile() && path.fileSize() < maxFileSize) {
      collector.emit(value)
    }
  }
}
