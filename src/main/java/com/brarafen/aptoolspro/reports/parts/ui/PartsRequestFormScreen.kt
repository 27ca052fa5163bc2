package com.brarafen.aptoolspro.reports.parts.ui

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brarafen.aptoolspro.reports.data.WorkshopProfileRepository
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.parts.model.Priority
import com.brarafen.aptoolspro.reports.parts.vm.PartsRequestViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PartsRequestFormScreen(onBack: () -> Unit) {
    val vm: PartsRequestViewModel = viewModel()
    val ui = vm.uiState.collectAsState()
    val context = LocalContext.current
    val profileFlow = remember { WorkshopProfileRepository(context.applicationContext).getProfileFlow() }
    val profile = profileFlow.collectAsState(initial = WorkshopProfile())
    val lastPdfUri = remember { mutableStateOf<Uri?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val sym = profile.value.currencySymbol.ifBlank { "Q" }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Solicitud de repuestos") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Volver") }
                },
                actions = {
                    TopBarActions(context, ui, profile, lastPdfUri, snackbarHostState, scope)
                    IconButton(onClick = ShareRequestClick(context, lastPdfUri, profile, ui, scope, snackbarHostState)) {
                        Icon(Icons.Filled.Share, contentDescription = "Compartir")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ClientAndVehicleFields(vm, ui)
            OutlinedTextField(ui.value.technician, vm::setTechnician, Modifier.fillMaxWidth(), label = { Text("Técnico") })
            OutlinedTextField(ui.value.vehicle.make, vm::setVehicleMake, Modifier.fillMaxWidth(), label = { Text("Marca") })
            OutlinedTextField(ui.value.vehicle.model, vm::setVehicleModel, Modifier.fillMaxWidth(), label = { Text("Línea") })
            OutlinedTextField(ui.value.vehicle.engine, vm::setVehicleEngine, Modifier.fillMaxWidth(), label = { Text("Motor") })
            OutlinedTextField(ui.value.vehicle.cylinders, vm::setVehicleCylinders, Modifier.fillMaxWidth(), label = { Text("Cilindros") })

            Text("Repuestos", style = MaterialTheme.typography.titleMedium)
            ui.value.items.forEachIndexed { index, item ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(item.name, { vm.setItemName(index, it) }, Modifier.weight(1f), label = { Text("Repuesto") })
                            IconButton(onClick = { vm.removeItem(index) }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Eliminar repuesto")
                            }
                        }
                        OutlinedTextField(
                            item.quantity, { vm.setItemQuantity(index, it) }, Modifier.fillMaxWidth(), label = { Text("Cantidad") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Priority.entries.forEach { p ->
                                FilterChip(
                                    selected = item.priority == p,
                                    onClick = { vm.setItemPriority(index, p) },
                                    label = { Text(p.name.lowercase().replaceFirstChar { c -> c.titlecase() }) }
                                )
                            }
                        }
                        OutlinedTextField(
                            item.approxPrice, { vm.setItemApproxPrice(index, it) }, Modifier.fillMaxWidth(), label = { Text("Precio aproximado") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                        OutlinedTextField(
                            item.finalPrice, { vm.setItemFinalPrice(index, it) }, Modifier.fillMaxWidth(), label = { Text("Precio final") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }
                }
            }
            AnimatedVisibility(visible = ui.value.removal != null) {
                PartsRequestChipsContent(vm)
            }
            Button(onClick = { vm.addItem() }) {
                Icon(Icons.Filled.Add, contentDescription = null)
                Text("Agregar repuesto")
            }

            Text("Total aproximado: $sym ${ui.value.totals.approxTotal}", style = MaterialTheme.typography.titleMedium)
            Text("Total final: $sym ${ui.value.totals.finalTotal}", style = MaterialTheme.typography.titleMedium)

            OutlinedTextField(
                ui.value.observations, vm::setObservations, Modifier.fillMaxWidth(),
                label = { Text("Observaciones") }, minLines = 3
            )
        }
    }
}
