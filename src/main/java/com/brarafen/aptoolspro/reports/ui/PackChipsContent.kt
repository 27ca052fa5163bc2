/*
 * Composable column content that draws a row of two checklist-pack chips 8 dp apart, each with a
 * leading icon. A chip shows as selected when vm.pack matches its pack. Clicking passes that pack
 * to applySelection with the current engine kept, then sets packChosen to true and clears
 * lastRemoved. These are the same steps BasicPackSelected and ExtendedPackSelected take.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.brarafen.aptoolspro.reports.vm.ChecklistPack
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class PackChipsContent(
    private val vm: ReportViewModel,
    private val packChosen: MutableState<Boolean>,
    private val lastRemoved: MutableState<RemovedItem?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The "Lite" label stands for ChecklistPack.BASIC, so label text and enum name differ.
            SelectableChip(
                label = "Lite",
                selected = vm.pack == ChecklistPack.BASIC,
                onClick = {
                    vm.applySelection(newEngine = vm.engine, newPack = ChecklistPack.BASIC)
                    packChosen.value = true
                    lastRemoved.value = null
                }
            ) {
                // The icon is decorative, so contentDescription is null and accessibility services
                // skip it.
                Icon(Icons.Filled.Check, contentDescription = null)
            }
            // The "Pro" label stands for ChecklistPack.EXTENDED.
            SelectableChip(
                label = "Pro",
                selected = vm.pack == ChecklistPack.EXTENDED,
                onClick = {
                    vm.applySelection(newEngine = vm.engine, newPack = ChecklistPack.EXTENDED)
                    packChosen.value = true
                    lastRemoved.value = null
                }
            ) {
                // A star marks the extended pack, where the basic chip shows a check.
                Icon(Icons.Filled.Star, contentDescription = null)
            }
        }
    }

}
