/*
 * Pairs a code kind with its remaining amount as a string and an optional usage cap.
 */
package com.valrimex.app.model.promotions

class PromotionTypeSection(
    val type: CodeType?,
    val remainingAmount: String?,
    val maxUsage: PromotionMaxUsage? = null
)
