/*
 * Renders a horizontal row of two assist chips whose taps go straight to the parts request view
 * model, with no state held here. One chip calls restoreLastRemoved and the other calls
 * clearRemoval. As an extension on AnimatedVisibilityScope, it needs that receiver, so callers
 * place it inside AnimatedVisibility content.
 */
package com.brarafen.aptoolspro.reports.parts.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.reports.parts.vm.PartsRequestViewModel

// Chips to restore the last removed item or dismiss the removal
@Composable
internal fun AnimatedVisibilityScope.PartsRequestChipsContent(
    viewModel: PartsRequestViewModel
) {
    // The 48dp minimum height keeps the row at a touch-sized height even when the chips themselves
    // are shorter.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The undo icon has a null content description, so screen readers rely on the label text
        // alone.
        AssistChip(
            onClick = { viewModel.restoreLastRemoved() },
            label = { Text("Restaurar") },
            leadingIcon = {
                Icon(imageVector = Icons.Filled.Undo, contentDescription = null)
            }
        )
        // The dismiss chip has no icon, and nothing here stops clearRemoval from being called on
        // repeated taps.
        AssistChip(
            onClick = { viewModel.clearRemoval() },
            label = { Text("Limpiar") }
        )
    }
}
