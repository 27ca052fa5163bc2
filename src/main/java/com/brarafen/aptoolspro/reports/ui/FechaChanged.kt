/*
 * Text-change callback that stores each new value as-is in vm.form.fecha, without parsing or
 * checks.
 */
package com.brarafen.aptoolspro.reports.ui

import com.brarafen.aptoolspro.reports.vm.ReportViewModel

private class FechaChanged(
    private val vm: ReportViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        vm.form.fecha = value
    }
}
