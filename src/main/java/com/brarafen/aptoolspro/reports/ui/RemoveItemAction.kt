/*
 * Callback that deletes the form item at a fixed index after recording that index and item in
 * shared state.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.runtime.MutableState
import com.brarafen.aptoolspro.reports.model.InspectionItemState
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class RemoveItemAction(
    private val index: Int,
    private val item: InspectionItemState,
    private val vm: ReportViewModel,
    private val lastRemoved: MutableState<RemovedItem?>,
) : Function0<Unit> {
    override fun invoke() {
        // Recorded before the removal so the item and its old position are still available for
        // putting it back.
        lastRemoved.value = RemovedItem(index = index, item = item)
        vm.form.items.removeAt(index)
    }
}
