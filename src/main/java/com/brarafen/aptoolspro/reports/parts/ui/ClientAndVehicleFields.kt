/*
 * Renders the client and vehicle inputs of the parts request form as full-width outlined fields
 * inside the caller's column. Each field shows a value from the shared form state and sends every
 * edit to the matching view model setter. The text changes only after the view model updates that
 * state.
 */
package com.brarafen.aptoolspro.reports.parts.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestFormState
import com.brarafen.aptoolspro.reports.parts.vm.PartsRequestViewModel

@Composable
internal fun ColumnScope.ClientAndVehicleFields(vm: PartsRequestViewModel, ui: State<PartsRequestFormState>) {
    // Reading ui.value here ties recomposition to the form state, so any setter that rewrites or
    // refuses input is what the user sees.
    OutlinedTextField(
        value = ui.value.clientName,
        onValueChange = vm::setClientName,
        label = { Text("Cliente") },
        modifier = Modifier.fillMaxWidth(),
    )

    // The label names a format, but nothing checks it here; the raw text goes to setDate.
    OutlinedTextField(
        value = ui.value.date,
        onValueChange = vm::setDate,
        label = { Text("Fecha (YYYY-MM-DD)") },
        modifier = Modifier.fillMaxWidth(),
    )

    // The number keyboard only shapes the on-screen keys; pasted or hardware text still reaches
    // setVehicleYear unfiltered.
    OutlinedTextField(
        value = ui.value.vehicle.year,
        onValueChange = vm::setVehicleYear,
        label = { Text("Año") },
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )

    OutlinedTextField(
        value = ui.value.vehicle.plate,
        onValueChange = vm::setVehiclePlate,
        label = { Text("Matricula") },
        modifier = Modifier.fillMaxWidth(),
    )

    OutlinedTextField(
        value = ui.value.vehicle.cc,
        onValueChange = vm::setVehicleCc,
        label = { Text("CC") },
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )

    OutlinedTextField(
        value = ui.value.vehicle.vin,
        onValueChange = vm::setVehicleVin,
        label = { Text("VIN") },
        modifier = Modifier.fillMaxWidth(),
    )
}
