package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun FunctionsMenuScreen(onNavigate: (String) -> Unit) {
    MenuScreen(
        title = "FUNCIONES",
        onBack = null,
        entries = listOf(
            "Conversiones" to { onNavigate(NavRoute.ConversionsMenu.route) },
            "Diagnóstico" to { onNavigate(NavRoute.DiagnosticsMenu.route) },
            "Reportes" to { onNavigate(NavRoute.ReportsMenu.route) },
            "Solicitud de repuestos" to { onNavigate("parts_request") },
            "Chat IA" to { onNavigate(NavRoute.ChatIA.route) }
        )
    )
}

@Composable
fun ConversionsMenuScreen(
    onPressure: () -> Unit,
    onTorque: () -> Unit,
    onTemperature: () -> Unit,
    onLength: () -> Unit,
    onVolume: () -> Unit,
    onSpeed: () -> Unit,
    onBack: () -> Unit
) {
    MenuScreen(
        title = "CONVERSIONES",
        onBack = onBack,
        entries = listOf(
            "Presión" to onPressure,
            "Torque" to onTorque,
            "Temperatura" to onTemperature,
            "Longitud" to onLength,
            "Volumen" to onVolume,
            "Velocidad" to onSpeed
        )
    )
}

@Composable
fun ReportsMenuScreen(
    onBack: () -> Unit,
    onCreateInspection: () -> Unit,
    onWorkshopProfile: () -> Unit
) {
    MenuScreen(
        title = "REPORTES",
        onBack = onBack,
        entries = listOf(
            "Informe de inspección" to onCreateInspection,
            "Perfil del taller" to onWorkshopProfile
        )
    )
}

@Composable
fun PlaceholderScreen(title: String, onBack: () -> Unit) {
    MenuScreen(title = title, onBack = onBack, entries = emptyList()) {
        Text("Esta función estará disponible en una próxima actualización.")
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MenuScreen(
    title: String,
    onBack: (() -> Unit)?,
    entries: List<Pair<String, () -> Unit>>,
    footer: @Composable () -> Unit = {}
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Volver") }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            entries.forEach { (label, onClick) ->
                Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
                    Text(label, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
                }
            }
            footer()
        }
    }
}
