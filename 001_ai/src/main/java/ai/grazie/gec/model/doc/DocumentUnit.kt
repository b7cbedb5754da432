/*
 * Declares the text, intro delimiters and suppressions that each document unit exposes.
 */
package ai.grazie.gec.model.doc

import ai.grazie.gec.model.request.TextWithExclusions

public interface DocumentUnit : TextWithExclusions {
    override val text: String
    val intro: Array<Delimiter>
    val suppressions: Array<ProblemSuppression>
}
