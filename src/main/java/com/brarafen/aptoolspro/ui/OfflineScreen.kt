/*
 * Shows a full-screen notice that the server cannot be reached, with retry and exit buttons
 * centred under the message. The screen holds no state and checks nothing itself: each button only
 * calls the lambda the caller supplied. Whatever decides connectivity must therefore replace or
 * recompose this screen after onRetry.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OfflineScreen(onRetry: () -> Unit, onExit: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Sin conexi\u00f3n con el servidor")
            Spacer(modifier = Modifier.height(16.dp))
            Row {
                // Button labels come from top-level lambdas with the RowScope receiver that Button
                // content expects, so each label is one shared object.
                Button(onClick = onRetry, content = retryButtonContent)
                Spacer(modifier = Modifier.width(8.dp))
                Button(onClick = onExit, content = exitButtonContent)
            }
        }
    }
}

private val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "\uD83D\uDD01 Reintentar"
    )
}

private val exitButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "\u274C Salir"
    )
}
