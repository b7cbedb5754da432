/*
 * Serializable sample holding one notebook cell's whole source with its type and outputs.
 */
package ai.grazie.code.features.jupyter.completion.samples

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The cell type is serialized under the name cell-type.
 */
@Serializable
data class JupyterSplitPrefixOrSuffix(
  @SerialName("cell-type")
  val cellType: JupyterNotebookProcessing.CellType,
  val outputs: String,
  val source: String
)
