/*
 * Composable column content that draws two engine chips, Gasolina and Diésel, in a row spaced 8 dp
 * apart. Each chip shows as selected when vm.engine matches its type. A click passes that engine
 * to applySelection with the current pack kept, then sets engineChosen to true and clears
 * lastRemoved. The columnScope argument is not read.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.brarafen.aptoolspro.reports.vm.EngineType
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class EngineChipsContent(
    private val vm: ReportViewModel,
    private val engineChosen: MutableState<Boolean>,
    private val lastRemoved: MutableState<RemovedItem?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Motor
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SelectableChip(
                label = "Gasolina",
                selected = vm.engine == EngineType.GASOLINA,
                onClick = {
                    vm.applySelection(newEngine = EngineType.GASOLINA, newPack = vm.pack)
                    engineChosen.value = true
                    lastRemoved.value = null
                }
            )
            SelectableChip(
                label = "Diésel",
                selected = vm.engine == EngineType.DIESEL,
                onClick = {
                    vm.applySelection(newEngine = EngineType.DIESEL, newPack = vm.pack)
                    engineChosen.value = true
                    lastRemoved.value = null
                }
            )
        }
    }

}
