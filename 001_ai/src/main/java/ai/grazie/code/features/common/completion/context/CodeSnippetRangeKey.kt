/*
 * Key for storing a code snippet's text range in a data holder.
 */
package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder
import ai.grazie.text.TextRange

object CodeSnippetRangeKey : DataHolder.Key<TextRange>()
