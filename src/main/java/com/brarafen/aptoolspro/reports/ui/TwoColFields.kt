/*
 * Lays out two caller-supplied contents side by side in a full-width row, each half the width, 8
 * dp apart, with 4 dp between items.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Two columns of equal width, side by side.
 */
@Composable
internal fun TwoColFields(
    first: @Composable ColumnScope.() -> Unit,
    second: @Composable ColumnScope.() -> Unit
) {
    // Full width lets the weights below divide the whole row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Weight 1f on both columns splits the width left after the gap evenly, e.g. a 300 dp row
        // gives 146 dp each.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), content = first)
        // Weight comes from RowScope, so it only works inside this Row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), content = second)
    }
}
