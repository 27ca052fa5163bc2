/*
 * Approximate and final totals as BigDecimal, both zero by default.
 */
package com.brarafen.aptoolspro.reports.parts.model

import java.math.BigDecimal

data class PartsRequestTotals(
    val approxTotal: BigDecimal = BigDecimal.ZERO,
    val finalTotal: BigDecimal = BigDecimal.ZERO
)
