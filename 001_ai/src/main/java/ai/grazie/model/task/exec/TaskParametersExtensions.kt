/*
 * Shared Default instance with no attributes, usable as an empty parameter set.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.Attributes

object TaskParametersExtensions {
    val empty: TaskParameters.Default = TaskParameters.Default(Attributes.empty)
}
