/*
 * Draws the diagnostics menu inside a Scaffold: a top bar with a back arrow, a column of four
 * tappable cards and a full-width back button pinned to the bottom. Only the DTC Database card
 * hands control to the caller, through onDtcDatabase. The other three cards send taps to one local
 * helper that shows a snackbar. The snackbar state and a coroutine scope are created once at the
 * top, so that helper can start the suspending snackbar call from a plain click handler. Both the
 * top-bar arrow and the bottom button call onBack.
 */
package com.brarafen.aptoolspro.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Menú de Diagnóstico.
 *
 * Funcional: DTC Database.
 * Compresímetro, Sensor Tester y OBD Scanner solo muestran un aviso de próxima actualización.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiagnosticsMenuScreen(
    onBack: () -> Unit,
    onDtcDatabase: () -> Unit,
    onCompresimetro: () -> Unit,
    onSensorTester: () -> Unit,
    onObdScanner: () -> Unit,
) {
    // remember keeps the same state across recompositions. The host handed to the Scaffold and the
    // helper below therefore share one instance. A fresh instance on each recomposition would lose
    // a snackbar that is on screen.
    val snackbar = remember { SnackbarHostState() }
    // This scope is tied to the composition. Coroutines started from it are cancelled when the
    // screen leaves composition, and a pending snackbar is cancelled with them.
    val scope = rememberCoroutineScope()

    // The content lambda receives the space used by the top bar. The column applies it first, then
    // adds its own 16 dp margin.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("DIAGNÓSTICO") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // This uses the same callback as the bottom button, so both ways out
                        // behave the same.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Aviso para las funciones aún no disponibles
            fun showUnavailableMessage() {
                // showSnackbar suspends until the message is dismissed or times out, so it must
                // run in a coroutine and not directly in a click lambda. The host shows one
                // snackbar at a time, so quick repeated taps queue copies that appear one after
                // another.
                scope.launch { snackbar.showSnackbar("Esta función estará disponible en una próxima actualización.") }
            }

            // DTC Database — funcional
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onDtcDatabase() },
                colors = CardDefaults.cardColors(containerColor = Color(0xFFEDE7F6)),
            ) {
                // The inner padding keeps the text off the card edge. The texts stack with no gap
                // because this inner column sets no arrangement.
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("DTC Database", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Códigos SAE + Subaru MIL. Búsqueda offline.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // This is the status label of the only card whose tap leaves this screen.
                    Text(
                        "FUNCIONA HOY",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF43A047),
                    )
                }
            }

            // These colours are shared by the three pending cards so they look alike. Their
            // container and title tints set them apart from the DTC card above.
            val comingColor = Color(0xFFE0E0E0)
            val dimColor = Color(0xFF9E9E9E)

            // Compresimetro — próximamente
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showUnavailableMessage() },
                colors = CardDefaults.cardColors(containerColor = comingColor),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The title uses dimColor, while the description and requirement lines use
                    // their own fixed tint.
                    Text("Compresímetro", style = MaterialTheme.typography.titleMedium, color = dimColor)
                    Text(
                        "Análisis de compresión por cilindro durante crank",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF757575),
                    )
                    Text(
                        "Requiere OBD Scanner.",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF757575),
                    )
                    Text(
                        "PRÓXIMAMENTE",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFFFF6F00),
                    )
                }
            }

            // Same layout as the card above; a tap only shows the snackbar.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showUnavailableMessage() },
                colors = CardDefaults.cardColors(containerColor = comingColor),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Sensor Tester", style = MaterialTheme.typography.titleMedium, color = dimColor)
                    Text(
                        "Lectura en vivo de sensores OBD-II con gauges",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF757575),
                    )
                    Text(
                        "Requiere OBD Scanner.",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF757575),
                    )
                    Text(
                        "PRÓXIMAMENTE",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFFFF6F00),
                    )
                }
            }

            // A tap on this card only shows the snackbar. The compatibility line is display text
            // alone.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showUnavailableMessage() },
                colors = CardDefaults.cardColors(containerColor = comingColor),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("OBD Scanner", style = MaterialTheme.typography.titleMedium, color = dimColor)
                    Text(
                        "Conexión Bluetooth al ELM327 para ECU completa",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF757575),
                    )
                    Text(
                        "Compatible: Autel G25, ELM327 v1.5+.",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF757575),
                    )
                    Text(
                        "PRÓXIMAMENTE",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFFFF6F00),
                    )
                }
            }

            // In a Column, weight(1f) takes all height left after the cards, pushing the button to
            // the bottom of the full-size column. If the cards fill the height, the spacer shrinks
            // to zero. spacedBy still adds 16 dp on each side of it.
            Spacer(Modifier.weight(1f))
            // With a 48 dp height, the 24 dp corner radius (half of 48) rounds both ends fully
            // into a pill shape.
            Button(
                onClick = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
            ) { Text("VOLVER") }
        }
    }
}
