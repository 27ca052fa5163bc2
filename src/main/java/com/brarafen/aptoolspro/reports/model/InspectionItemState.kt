/*
 * Wraps one inspection row as Compose state; constructor values only seed the fields, and later
 * edits go through the observable properties.
 */
package com.brarafen.aptoolspro.reports.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class InspectionItemState(
    title: String,
    instructions: String = "",
    section: Boolean = false
) {
    var title by mutableStateOf(title)
    var instructions by mutableStateOf(instructions)
    var section by mutableStateOf(section)
    /**
     * Every new row starts as NA.
     */
    var status by mutableStateOf(Status.NA)
    var revisado by mutableStateOf(false)
    var observations by mutableStateOf("")
}
