/*
 * One requested part, with quantity and prices kept as strings and the id defaulting to the
 * current time in milliseconds.
 */
package com.brarafen.aptoolspro.reports.parts.model

data class PartsRequestItemState(
    val id: Long = System.currentTimeMillis(),
    val name: String = "",
    val quantity: String = "1",
    val priority: Priority = Priority.MEDIA,
    val approxPrice: String = "",
    val finalPrice: String = ""
)
