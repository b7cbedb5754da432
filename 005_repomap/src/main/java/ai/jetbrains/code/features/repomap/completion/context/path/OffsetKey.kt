/*
 * Declares a single shared key for storing and reading an Int in a DataHolder.
 */
package ai.jetbrains.code.features.repomap.completion.context.path

import ai.grazie.DataHolder

object OffsetKey : DataHolder.Key<Int>()
