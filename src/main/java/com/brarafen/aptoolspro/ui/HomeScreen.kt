package com.brarafen.aptoolspro.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNavigateToMenu: () -> Unit,
    onNavigateToDtcDatabase: () -> Unit,
    onSettingsClick: () -> Unit,
    onOpenLearningCenter: () -> Unit,
    feedbackDestination: String
) {
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("AP Tools PRO") },
                actions = {
                    IconButton(onClick = onOpenLearningCenter) { Icon(Icons.Filled.School, contentDescription = "Centro de aprendizaje") }
                    IconButton(onClick = { openUrl(context, feedbackDestination) }) { Icon(Icons.Filled.Feedback, contentDescription = "Enviar comentarios") }
                    IconButton(onClick = onSettingsClick) { Icon(Icons.Filled.Settings, contentDescription = "Ajustes") }
                }
            )
        },
        bottomBar = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Button(onClick = onNavigateToMenu, modifier = Modifier.weight(1f)) { Text("Funciones") }
                Button(onClick = onNavigateToDtcDatabase, modifier = Modifier.weight(1f)) { Text("Base DTC") }
            }
        }
    ) { paddingValues -> HomeContent(paddingValues) }
}

@Composable
internal fun DonationCard(url: String) {
    val context = LocalContext.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("¿Te gusta AP Tools PRO? Apoya su desarrollo con una donación.", style = MaterialTheme.typography.bodyMedium)
            Button(
                onClick = { openUrl(context, url) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF003087))
            ) { DonateButtonLabel() }
        }
    }
}

private fun openUrl(context: android.content.Context, url: String) =
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
