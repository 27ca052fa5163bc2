/*
 * Composable content that lists the form items in a column spaced 12 dp apart. Section items
 * become header rows and the other items become inspection rows that can be removed. An undo bar
 * is drawn at the index of the removal held in lastRemoved, and that shared state connects the
 * remove, restore and dismiss actions.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class ReportFormSectionContent(
    private val vm: ReportViewModel,
    private val lastRemoved: MutableState<RemovedItem?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // lastRemoved is read once, so every iteration compares against the same removal.
            val removed = lastRemoved.value
            // Runs one past the last item so the undo bar can also follow a removed last item.
            for (displayIndex in 0..vm.form.items.size) {
                // The bar is drawn above whatever item now sits at the removed index. For example,
                // after removing index 2 from five items, the bar appears above the item that used
                // to be at 3.
                if (removed != null && removed.index == displayIndex) {
                    // Each action is remembered with the values it captures as keys, so a new
                    // action object is built only when one of them changes.
                    RestorableBar(message = "Se eliminó «" + removed.item.title + "».", onUndo = remember(removed, vm, lastRemoved) { RestoreRemovedItemAction(removal = removed, vm = vm, lastRemoved = lastRemoved) }, onDismiss = remember(lastRemoved) { ClearLastRemovedAction(lastRemoved = lastRemoved) })
                }
                // On the extra final iteration only the undo bar can be drawn, because there is no
                // item at that index.
                if (displayIndex < vm.form.items.size) {
                    val item = vm.form.items[displayIndex]
                    // The remove action captures the current display index, so it is rebuilt when
                    // items shift positions.
                    if (item.section) SectionHeaderRow(item.title) else InspectionRow(item = item, click = remember(lastRemoved, displayIndex, item, vm) { RemoveItemAction(displayIndex, item, vm, lastRemoved) })
                }
            }
        }
    }
}
