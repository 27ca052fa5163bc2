/*
 * Lists the three outcomes an inspection item can take.
 */
package com.brarafen.aptoolspro.reports.model

enum class Status {
    CORRECTO,
    INCORRECTO,
    NA
}
