/*
 * A removed item with its Int index, the form's optional removal field.
 */
package com.brarafen.aptoolspro.reports.parts.model

data class RemovedItemRestore(
    val item: PartsRequestItemState,
    val index: Int
)
