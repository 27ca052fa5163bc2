package com.brarafen.aptoolspro.reports.ui

import com.brarafen.aptoolspro.reports.model.InspectionItemState

/**
 * The last removed checklist item and the list position it was removed from, kept for undo.
 */
data class RemovedItem(val index: Int, val item: InspectionItemState)
