/*
 * Click handler that selects the EXTENDED checklist pack, marks a pack as chosen and clears
 * lastRemoved.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.runtime.MutableState

import com.brarafen.aptoolspro.reports.vm.ChecklistPack
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

private class ExtendedPackSelected(
    private val vm: ReportViewModel,
    private val packChosen: MutableState<Boolean>,
    private val lastRemoved: MutableState<RemovedItem?>
) : () -> Unit {
    override fun invoke() {
        // The current vm.engine is passed back, so only the pack changes.
        vm.applySelection(newEngine = vm.engine, newPack = ChecklistPack.EXTENDED)
        packChosen.value = true
        lastRemoved.value = null
    }
}
