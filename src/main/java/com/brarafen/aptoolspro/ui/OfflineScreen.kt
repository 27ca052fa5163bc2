package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Keep both leading escapes together: they form one UTF-16 surrogate pair.
 */
private val lambda1: @Composable RowScope.() -> Unit = {
    Text(
        "\uD83D\uDD01 Reintentar"
    )
}

private val lambda2: @Composable RowScope.() -> Unit = {
    Text(
        "\u274C Salir"
    )
}
