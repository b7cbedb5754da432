/*
 * Pairs the product code given at construction with the ProductIds.productCode event field as
 * dynamic data.
 */
package ai.jetbrains.code.agents.fus.report.events.id

import ai.jetbrains.code.agents.fus.report.events.DynamicDataProvider
import com.jetbrains.fus.reporting.schema.EventField

class ProductCodeProvider(productCode: String) : DynamicDataProvider {
    override val field: EventField<String?>
        get() = ProductIds.productCode

    /**
     * Typed nullable, but always holds the non-null constructor argument.
     */
    override val data: String? = productCode
}
