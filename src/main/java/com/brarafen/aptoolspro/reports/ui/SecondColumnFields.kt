/*
 * Renders five full-width outlined text fields for the technician, brand, line, engine and
 * cylinder values of the view model's form. Each field reads its text straight from vm.form and
 * passes every edit to an updater object built for the same vm.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brarafen.aptoolspro.R
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

/**
 * Holds only the view model; each field's value and its updater both come from it.
 */
internal class SecondColumnFields(
    private val vm: ReportViewModel,
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        // remember(vm) keeps one updater instance across recompositions and builds a new one only
        // when the vm changes, so the change callback keeps a stable identity.
        OutlinedTextField(
            value = vm.form.tecnico,
            onValueChange = remember(vm) { TecnicoUpdater(vm) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.report_form_technician)) },
        )

        OutlinedTextField(
            value = vm.form.marca,
            onValueChange = remember(vm) { MarcaUpdater(vm) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.report_form_brand)) },
        )
        OutlinedTextField(
            value = vm.form.linea,
            onValueChange = remember(vm) { LineaUpdater(vm) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.report_form_line)) },
        )
        OutlinedTextField(
            value = vm.form.motor,
            onValueChange = remember(vm) { MotorUpdater(vm) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.report_form_engine)) },
        )
        OutlinedTextField(
            value = vm.form.cilindros,
            onValueChange = remember(vm) { CilindrosUpdater(vm) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.report_form_cylinders)) },
        )
    }
}
