/*
 * Renders six full-width outlined text fields for a report, each showing one property of vm.form.
 * Every edit is written straight back to that same property, with no validation or trimming. Being
 * a ColumnScope extension, it can only be called inside a Column, which stacks the fields in the
 * order written here.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

@Composable
fun ColumnScope.ReportFormFields(
    vm: ReportViewModel
) {
    // remember(vm) keeps one lambda instance per field across recompositions and builds a new one
    // only when a different view model is passed in.
    OutlinedTextField(
        value = vm.form.cliente,
        onValueChange = remember(vm) { { value: String ->
            vm.form.cliente = value
        } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Cliente") }
    )
    OutlinedTextField(
        value = vm.form.fecha,
        onValueChange = remember(vm) { { value: String ->
            vm.form.fecha = value
        } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Fecha") }
    )
    // The number keyboard only changes which soft keyboard appears and filters nothing, so pasted
    // or hardware-typed letters still reach vm.form.modelo.
    OutlinedTextField(
        value = vm.form.modelo,
        onValueChange = remember(vm) { { value: String ->
            vm.form.modelo = value
        } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Modelo") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
    OutlinedTextField(
        value = vm.form.placa,
        onValueChange = remember(vm) { { value: String ->
            vm.form.placa = value
        } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Placa") }
    )
    // This field uses the same keyboard hint as Modelo, and CC input is likewise stored as a raw
    // String.
    OutlinedTextField(
        value = vm.form.cc,
        onValueChange = remember(vm) { { value: String ->
            vm.form.cc = value
        } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("CC") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
    // VIN keeps the default text keyboard and is stored exactly as typed, with no length or
    // character check.
    OutlinedTextField(
        value = vm.form.vin,
        onValueChange = remember(vm) { { value: String ->
            vm.form.vin = value
        } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("VIN") }
    )
}
