/*
 * Shows a fixed Spanish donation caption in white; its RowScope receiver limits it to row content.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.DonateButtonLabel() {
    Text("Donar con PayPal", color = Color.White)
}
