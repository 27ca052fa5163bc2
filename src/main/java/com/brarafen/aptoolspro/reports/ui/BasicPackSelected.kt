/*
 * Click handler that selects the BASIC checklist pack, marks a pack as chosen and clears
 * lastRemoved.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.runtime.MutableState

import com.brarafen.aptoolspro.reports.vm.ChecklistPack
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

private class BasicPackSelected(
    private val vm: ReportViewModel,
    private val packChosen: MutableState<Boolean>,
    private val lastRemoved: MutableState<RemovedItem?>
) : () -> Unit {
    override fun invoke() {
        // The current vm.engine is passed back, so only the pack changes.
        vm.applySelection(newEngine = vm.engine, newPack = ChecklistPack.BASIC)
        packChosen.value = true
        lastRemoved.value = null
    }
}
