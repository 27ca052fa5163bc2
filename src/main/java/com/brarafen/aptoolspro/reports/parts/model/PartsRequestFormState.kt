/*
 * Read-only snapshot of one parts request, covering client, vehicle, items and totals, plus a
 * nullable removal record.
 */
package com.brarafen.aptoolspro.reports.parts.model

data class PartsRequestFormState(
    val clientName: String = "",
    val technician: String = "",
    val date: String = "",
    val vehicle: VehicleInfo = VehicleInfo(),
    val items: List<PartsRequestItemState> = emptyList(),
    val observations: String = "",
    val totals: PartsRequestTotals = PartsRequestTotals(),
    val removal: RemovedItemRestore? = null
)
