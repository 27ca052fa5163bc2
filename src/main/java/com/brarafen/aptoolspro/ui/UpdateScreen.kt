package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

private val lambda1: @Composable RowScope.() -> Unit = {
    Text(
        "\u2B07\uFE0F Actualizar"
    )
}

/**
 * Identical text to the exit label in OfflineScreen, so changing one leaves them different.
 */
private val lambda2: @Composable RowScope.() -> Unit = {
    Text(
        "\u274C Salir"
    )
}
