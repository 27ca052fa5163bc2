/*
 * Vehicle details, all plain strings defaulting to empty, even year, cc and cylinders.
 */
package com.brarafen.aptoolspro.reports.parts.model

data class VehicleInfo(
    val make: String = "",
    val model: String = "",
    val year: String = "",
    val plate: String = "",
    val engine: String = "",
    val cc: String = "",
    val cylinders: String = "",
    val vin: String = ""
)
