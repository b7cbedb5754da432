/*
 * Declares version and product-code fields checked against regexes given inline rather than by
 * rule name.
 */
package ai.jetbrains.code.agents.fus.report.events.id

import com.jetbrains.fus.reporting.schema.StringEventField

object ProductIds {
    /**
     * Allows "dev" or three numeric parts with an optional hyphen suffix such as -beta.75.
     */
    val codeEngineVersion = StringEventField.ValidatedByInlineRegexp(
        "ce_version",
        "Version of the Code Engine library used in the product. " +
                "E.g. 1.0.0-beta.75+0.4.71",
        "dev|\\d+\\.\\d+\\.\\d+(?:-[\\w.-]+)?"
    )

    val koogVersion = StringEventField.ValidatedByInlineRegexp(
        "koog_version",
        "Version of the Koog library used in the product. E.g. 0.2.1-SNAPSHOT",
        "dev|\\d+\\.\\d+\\.\\d+(\\.\\d+)?"
    )

    /**
     * One to 20 ASCII letters or digits, so IU passes but IU-1 does not.
     */
    val productCode = StringEventField.ValidatedByInlineRegexp(
        "product_code",
        "Code of the product the agent runs in. E.g. IU",
        "[A-Za-z0-9]{1,20}"
    )
}
