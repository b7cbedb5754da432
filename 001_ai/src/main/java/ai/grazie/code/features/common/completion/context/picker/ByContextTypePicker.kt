/*
 * Picker that delegates all work to a FilteringSortingPicker built from a closure over type, the
 * optional comparator and limit.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType

internal class ByContextTypePicker<Path>(
  val type: ContextType,
  val comparator: Comparator<CollectedContext<Path>>? = null,
  val limit: Int? = null
) : ContextPicker<Path> by FilteringSortingPicker(ByContextTypePickerClosure(type), comparator, postSortLimit = limit)
