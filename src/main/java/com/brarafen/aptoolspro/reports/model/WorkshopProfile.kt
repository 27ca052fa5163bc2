/*
 * Immutable workshop details; every field defaults to an empty string, so edits produce a new
 * instance via copy.
 */
package com.brarafen.aptoolspro.reports.model

data class WorkshopProfile(
    val workshopName: String = "",
    val responsible: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val logoUri: String = "",
    val currencySymbol: String = ""
)
