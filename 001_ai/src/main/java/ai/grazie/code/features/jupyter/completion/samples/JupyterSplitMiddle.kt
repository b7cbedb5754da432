/*
 * Serializable sample holding one notebook cell cut into prefix, middle and suffix text, plus its
 * outputs.
 */
package ai.grazie.code.features.jupyter.completion.samples

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The cell type is serialized under the name cell-type, not cellType.
 */
@Serializable
data class JupyterSplitMiddle(
  @SerialName("cell-type")
  val cellType: JupyterNotebookProcessing.CellType,
  val prefix: String,
  val middle: String,
  val suffix: String,
  val outputs: String
)
