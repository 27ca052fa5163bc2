/*
 * Holds an inspection form's header fields as Compose snapshot state, each starting empty, so
 * composables reading them recompose on assignment.
 */
package com.brarafen.aptoolspro.reports.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

class InspectionFormState {
    var cliente by mutableStateOf("")
    var tecnico by mutableStateOf("")
    var fecha by mutableStateOf("")
    var marca by mutableStateOf("")
    var modelo by mutableStateOf("")
    var linea by mutableStateOf("")
    var placa by mutableStateOf("")
    var motor by mutableStateOf("")
    var cc by mutableStateOf("")
    var cilindros by mutableStateOf("")
    var vin by mutableStateOf("")

    /**
     * Starts empty; list changes notify readers, while edits inside an item go through that item's
     * own state.
     */
    val items: SnapshotStateList<InspectionItemState> = mutableStateListOf<InspectionItemState>()
}
