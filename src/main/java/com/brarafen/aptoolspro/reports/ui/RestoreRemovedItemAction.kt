package com.brarafen.aptoolspro.reports.ui

import androidx.compose.runtime.MutableState
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class RestoreRemovedItemAction(
    private val removal: RemovedItem,
    private val vm: ReportViewModel,
    private val lastRemoved: MutableState<RemovedItem?>,
) : Function0<Unit> {
    override fun invoke() {
        // Clamp so the item can be put back even if the list has shrunk meanwhile.
        val index = removal.index.coerceIn(0, vm.form.items.size)
        // Skips the insert if the item is already present, so a repeated undo never duplicates it.
        if (!vm.form.items.contains(removal.item)) {
            vm.form.items.add(index, removal.item)
        }
        // Cleared even when nothing was inserted, so the undo offer ends here.
        lastRemoved.value = null
    }
}
